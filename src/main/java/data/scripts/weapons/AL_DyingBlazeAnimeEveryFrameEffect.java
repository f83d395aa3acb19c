/*
 * Ties a weapon animation's frame to charge while firing and rewinds it at 24 frames per second
 * once firing stops.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

public class AL_DyingBlazeAnimeEveryFrameEffect implements EveryFrameWeaponEffectPlugin {
    private static final float FRAME_RATE = -24f;
    /**
     * Fractional frame position used for the rewind; synced to the shown frame while firing so the
     * rewind starts from there.
     */
    private float curFrame = 0f;
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine.isPaused()) return;
        if(weapon.getAnimation() == null) return;

        AnimationAPI anim = weapon.getAnimation();
        float charge = weapon.getChargeLevel();
        if(!weapon.isFiring()){
            if(anim.getFrame() <= 0){
                return;
            }
            curFrame += amount * FRAME_RATE;
            if(curFrame < 0) curFrame = 0;
            anim.setFrame(Math.round(curFrame));
            return;
        }
        int maxFrame = anim.getNumFrames();
        // Maps charge onto frames 0 to maxFrame - 1; with 10 frames, charge 0.5 gives round(4.5) =
        // 5.
        int F = Math.max(0, Math.min(maxFrame, Math.round(charge * (maxFrame - 1))));
        curFrame = F;
        anim.setFrame(F);
    }
}
