/*
 * While the weapon's charge is rising, spawns streaks on a ring around the weapon that converge on
 * it. The streaks are bound to the weapon's position so they follow it as it moves. As charge
 * grows, the ring tightens and the streaks live shorter.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.BindingLocTracker;
import data.scripts.utils.AL.visual.particles.ParticleData;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_RespectorEveryFrameEffect implements EveryFrameWeaponEffectPlugin {

    private float lastChargeLevel = 0f;
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        float chargeLevel = weapon.getChargeLevel();
        // Particles spawn only while charge is increasing. lastChargeLevel is updated at the end
        // of every frame, so the comparison is against the previous frame.
        if(weapon.isFiring() && chargeLevel > lastChargeLevel){
            // The rate is 150 per second. At 60 fps this gives 2.5, and the loop runs i = 0, 1, 2,
            // so a fractional count rounds up.
            float particleAmount = 150f*amount;

            // One colour is picked per frame and shared by that frame's particles.
            Color color = ALMisc.getRandomBlendColor(Constants.SOLID_RED_0, Color.PINK);

            for(int i = 0; i < particleAmount; ++i){
                // Duration is 0.45 s at zero charge and 0.15 s at full, split 40% fade-in and 60%
                // fade-out.
                float duration = 0.15f + 0.3f*(1f-chargeLevel);
                float fadeInDuration = duration*0.4f;
                float fadeOutDuration = duration*0.6f;

                // Ring radius is 30–50 times (1.5 - charge): 45–75 units at zero charge and 15–25
                // at full.
                Vector2f loc = MathUtils.getPointOnCircumference(
                        weapon.getLocation(),
                        MathUtils.getRandomNumberInRange(30f, 50f)*(1.5f - chargeLevel),
                        MyMath.getRandomAngle()
                );

                // Velocity points from the spawn point to the weapon, scaled by 1/duration, so
                // each particle reaches the centre as it ends.
                Vector2f vel = Vector2f.sub(weapon.getLocation(), loc, null);
                vel.scale(1f/duration);

                Vector2f size = new Vector2f(MathUtils.getRandomNumberInRange(12f, 24f), MathUtils.getRandomNumberInRange(4f, 8f));
                // Both growth values are negative or zero, so streaks shrink over their life.
                Vector2f growth = new Vector2f(MathUtils.getRandomNumberInRange(-4f, -8f), MathUtils.getRandomNumberInRange(-2f, 0f));
                float angle = VectorUtils.getFacing(vel);

                ParticleData p = ParticleSystems.SMOOTH_SQ.addParticle(
                    loc,
                    vel,
                    size,
                    growth,
                    angle,
                    0f,
                    MathUtils.getRandomNumberInRange(0.8f, 1f),
                    fadeInDuration,
                    0f,
                    fadeOutDuration,
                    color,
                        true
                );

                // Binding to the weapon keeps the convergence point on the weapon even as the ship
                // moves or turns.
                p.bindLoc(new BindingLocTracker.WeaponLocTracker(weapon, weapon.getLocation()));
                p.setAffectedByGravityField(false);
            }
        }
        lastChargeLevel = chargeLevel;
    }
}
