/*
 * Drives a weapon's animation from its charge level: while firing, the frame follows the charge;
 * otherwise playback runs while the frame is above 0 and pauses at frame 0.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

public class AL_BaseWeaponFireEveryFrameEffect implements EveryFrameWeaponEffectPlugin {
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine.isPaused()) return;
        if (weapon.getAnimation() == null) return;

        AnimationAPI anim = weapon.getAnimation();
        float level = weapon.getChargeLevel();

        if (!weapon.isFiring()) {
            if (anim.getFrame() > 0) {
                anim.play();
            } else {
                anim.pause();
            }
            return;
        }

        int num = anim.getNumFrames();
        // Charge maps linearly onto frames 0 to num - 1: with 5 frames and level 0.5, round(0.5 *
        // 4) = 2.
        anim.setFrame(Math.max(0, Math.min(num, Math.round(level * (num - 1)))));
    }
}
