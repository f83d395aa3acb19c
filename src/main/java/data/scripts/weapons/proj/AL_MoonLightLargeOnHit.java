/*
 * Handles both firing and hitting for one weapon. A hull hit on a ship adds a chance of fiery
 * corrosion. Every hit queues a ripple distortion and, with a one-in-two chance, spawns one to
 * four flare projectiles just outside the target. It then scatters fifteen lilac flicker
 * particles. Firing draws a purple and white flash that follows the ship, plus a short cone of
 * sparks along the projectile's facing.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.plugins.AL_FieryCorrosionPlugin;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.ParticleGlow;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_MoonLightLargeOnHit implements OnHitEffectPlugin, OnFireEffectPlugin {

    @Override
    public void onHit(DamagingProjectileAPI proj, CombatEntityAPI target, Vector2f impactPoint, boolean shieldHit,
                    ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {

        if (!shieldHit && target instanceof ShipAPI) {
            AL_FieryCorrosionPlugin.addCorrosion(0.2f, proj.getSource(), (ShipAPI) target,
                    400f, 3f, impactPoint, 60f);
        }

        RippleDistortion ripple = new RippleDistortion(impactPoint, MyMath.ZERO);
        ripple.setSize(150f);
        ripple.setIntensity(15f);
        ripple.setFrameRate(180f);
        ripple.fadeInSize(0.5f);
        ripple.fadeOutIntensity(0.5f);
        DistortionShader.addDistortion(ripple);

        if (MyMath.RANDOM.nextFloat() < 0.5f) {
            // Angle from the target's centre to the impact point, so each step along it moves
            // further away from the target.
            float angle = VectorUtils.getAngle(target.getLocation(), impactPoint);
            // the bound is re-rolled on every iteration
            for (int i = 0; i < MathUtils.getRandomNumberInRange(1, 4); i++) {
                int offset = 20;
                Vector2f loc;
                // step outwards until the spawn point leaves the target's bounds
                while (true) {
                    loc = MathUtils.getPointOnCircumference(impactPoint, offset, angle);
                    if (!CollisionUtils.isPointWithinBounds(loc, target)) {
                        break;
                    }
                    offset += 20;
                    // Checks 20, 40, 60 and 80. If all four points lie inside the target, the
                    // flare falls back to spawning at the impact point itself.
                    if (offset >= 100) {
                        loc = impactPoint;
                        break;
                    }
                }
                // Each flare gets its own random facing within 90 degrees of the outward angle,
                // clamped into the 0 to 360 range.
                engine.spawnProjectile(
                        proj.getSource(), null,
                        "AL_moonflarelauncher", loc,
                        MathUtils.clampAngle(angle + MathUtils.getRandomNumberInRange(-90f, 90f)),
                        null
                );
            }
        }

        // Comparing the int counter with 15f still runs fifteen times. Each particle takes a
        // vector of length 180 at a random angle.
        for (int i = 0; i < 15f; i++) {
            ParticleSystems.SMOOTH_SQ.addFlickerParticle(impactPoint, MathUtils.getPointOnCircumference(null, 180f, MyMath.getRandomAngle()),
                    MathUtils.getRandomNumberInRange(8f, 16f), 0f, 0f, 0f, MathUtils.getRandomNumberInRange(0.6f, 1f), 2f, Constants.SOLID_BRIGHT_LILAC, true)
                    .setGlow(ParticleGlow.DEFAULT);
        }
    }

    @Override
    public void onFire(DamagingProjectileAPI proj, WeaponAPI weapon, CombatEngineAPI engine) {
        // Both flashes use the firing ship's velocity so they stay on the muzzle as the ship
        // moves.
        engine.addHitParticle(proj.getLocation(), weapon.getShip().getVelocity(), 200f, 0.5f, 0.33f, Constants.SOLID_PURPLE_0);
        engine.addHitParticle(proj.getLocation(), weapon.getShip().getVelocity(), 75f, 2f, 0.1f, Color.WHITE);

        // Fifteen sparks in a cone five degrees either side of the facing. The cone radius grows
        // by 2 per step while the size bound shrinks. For example, i = 14 gives a radius of 28, a
        // size of 10 to 22 and a duration of 0.38.
        for (int i = 0; i < 15f; i++) {
            engine.addHitParticle(MathUtils.getRandomPointInCone(proj.getLocation(), i * 2, proj.getFacing() - 5f, proj.getFacing() + 5f),
                    proj.getSource().getVelocity(), MathUtils.getRandomNumberInRange(10, 50 - (2 * i)), 1f, 0.1f + (0.02f * i), Constants.SOLID_PURPLE_0);
        }
    }
}
