/*
 * Holds a weapon sprite on a fixed frame and pulses its alpha while the ship is alive, switching
 * to frame 0 once the ship is a hulk.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

public class AL_DoctorAEveryFrameEffect implements EveryFrameWeaponEffectPlugin {
    /**
     * Set after the one-time animation setup on the first live frame.
     */
    private boolean turnon = false;
    private boolean fadingIn = true;
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null||engine.isPaused()) {
            return;
        }
        ShipAPI ship = weapon.getShip();
        if (ship!=null&&ship.isAlive()) {
            AnimationAPI anim = weapon.getAnimation();
            if (!turnon) {
                //初始化
                anim.setFrameRate(0);
                anim.setFrame(1); //初始帧
                anim.setAlphaMult(0.5f);
                turnon = true;
            }


            float currAlpha = anim.getAlphaMult();
            // Alpha moves by 1/3 per second between 0.5 and 1, so each half of the pulse takes 1.5
            // s and a full cycle 3 s; reaching either bound flips the direction.
            if(fadingIn){
                float nextAlpha = Math.min(1, currAlpha + (amount / 3f));

                if(nextAlpha>=1)fadingIn=false;

                anim.setAlphaMult(nextAlpha);
            }
            else {
                float nextAlpha = Math.max(0.5f, currAlpha - (amount / 3f));

                if(nextAlpha<=0.5)fadingIn=true;
                anim.setAlphaMult(nextAlpha);
            }


        }
        else if (ship != null && ship.isHulk()) {
            weapon.getAnimation().setFrame(0);
        }
    }
}
