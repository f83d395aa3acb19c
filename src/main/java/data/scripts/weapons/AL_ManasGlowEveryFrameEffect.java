/*
 * Drives a weapon sprite's pulsing glow each combat frame. A target alpha follows a sine of total
 * combat time unless a caller pins it with lockLevel, and the current alpha eases toward that
 * target. The result is pushed into the ship's mana data and turned into the tint for the next
 * frame. Once the ship is dead, the sprite is painted black and nothing else updates.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.Misc;

import data.hullmods.AL_Manarupya;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.MyMath;

import java.awt.Color;

import org.lazywizard.lazylib.FastTrig;

public class AL_ManasGlowEveryFrameEffect implements EveryFrameWeaponEffectPlugin {

    private float curAlphaLevel;
    private float targetAlphaLevel;
    private boolean targetAlphaLevelLocked = false;

    private Color curColor = Color.white;

    public Color getTargetColor(){
        return Constants.SOLID_PURPLE_2;
    }

    public float getCurAlphaLevel() {
        return curAlphaLevel;
    }

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        ShipAPI ship = weapon.getShip();

        // The colour from the previous frame is applied before any update, so the tint lags one
        // frame; it stays white until mana data has been found once.
        weapon.getSprite().setColor(curColor);
        if(!ship.isAlive()){
            weapon.getSprite().setColor(Color.black);
            return;
        }

        // Maps the sine's -1..1 range onto 0..1: at an elapsed time of pi/2 seconds the target is
        // 1, and at 3pi/2 seconds it is 0.
        if(!targetAlphaLevelLocked) targetAlphaLevel = 0.5f + 0.5f * (float)FastTrig.sin(Global.getCombatEngine().getTotalElapsedTime(false));

        // The step is scaled by 5*amount, which keeps the easing tied to frame time. The clamp
        // bounds the alpha to 0..1 even when lockLevel was given a value outside that range.
        curAlphaLevel = MyMath.clamp01(MyMath.lerpAndStopWhileClose(curAlphaLevel, targetAlphaLevel ,5f*amount));

        AL_Manarupya.ManaData data = DataUtils.getDataWithNull(AL_Manarupya.ManaData.CREATOR, ship);

        // A ship without mana data keeps its last colour and publishes no alpha.
        if(data != null){
            data.setWingDecoGlowAlpha(curAlphaLevel);
            curColor = Misc.scaleColorOnly(ALMisc.colorBlend(data.getGlowColor(), Color.white, 0.8f), curAlphaLevel);
        }
    }

    /**
     * Pins the target until unlockLevel is called; the current alpha still eases toward it rather
     * than jumping.
     */
    public void lockLevel(float targetAlphaLevel){
        this.targetAlphaLevel = targetAlphaLevel;
        this.targetAlphaLevelLocked = true;
    }

    public void unlockLevel(){
        targetAlphaLevelLocked = false;
    }
}
