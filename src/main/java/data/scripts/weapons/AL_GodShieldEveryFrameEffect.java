/*
 * Drives a decorative spinning shield sprite. On the first frame with a live ship it is hidden on
 * frame 1 at zero alpha. After that it rotates 30 degrees per second and fades in or out at 1.2
 * per second depending on whether the ship system is on. Its sprite is resized to 520 by 520 every
 * frame. Once the ship becomes a hulk the animation is reset to frame 0.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

public class AL_GodShieldEveryFrameEffect implements EveryFrameWeaponEffectPlugin {

    /**
     * turnon is set on the first live frame. angle then accumulates from 0.
     */
    private boolean turnon;
    private float angle;
    private static final float SHIELD_RADIUS = 260;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused()) {
            return;
        }

        ShipAPI ship = weapon.getShip();

        if (ship == null || !ship.isAlive()) {
            if (ship != null && ship.isHulk()) {
                AnimationAPI anim = weapon.getAnimation();
                anim.setFrame(0);
            }
            return;

        }
        AnimationAPI anim = weapon.getAnimation();
        if (!turnon) {
            anim.setFrameRate(0f);
            anim.setFrame(1);
            anim.setAlphaMult(0f);
            turnon = true;
            angle = 0;
        } else {
            // The angle is set directly with no ship facing added and grows without wrapping.
            angle += amount * 30;
            weapon.setCurrAngle(angle);

        }

        float curralpha = anim.getAlphaMult();
        float newalpha;
        if (ship.getSystem().isOn()) {
            // A full fade in or out takes about 0.83 s, which is 1/1.2.
            newalpha = Math.min(1f, curralpha + amount * 1.2f);
        } else {
            newalpha = Math.max(0f, curralpha - amount * 1.2f);
        }
        newalpha = Math.max(0f, newalpha);
        // At zero alpha the animation drops to frame 0 instead of drawing frame 1 invisibly.
        if (newalpha != 0f) {
            anim.setFrame(1);
            anim.setAlphaMult(newalpha);
        } else {
            anim.setFrame(0);
        }
        float diameter = SHIELD_RADIUS * 2;
        weapon.getSprite().setWidth(diameter);
        weapon.getSprite().setHeight(diameter);
    }
}
