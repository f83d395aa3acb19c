/*
 * Gives a railgun its visuals and applies no damage or status. A hit bursts violet sparks,
 * lightning streaks, a light blue flash and an explosion at the impact point. Firing draws a
 * muzzle flash that moves with the ship.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_RailGunOnHit implements OnHitEffectPlugin, OnFireEffectPlugin {
    /**
     * Number of violet sparks in each hit burst.
     */
    private static final int NUM_PARTICLES = 15;
    private static final Color PARTICLE_COLOR = new Color(100, 50, 250, 150);
    private static final Color MUZZLE_FLASH_COLOR = new Color(100, 152, 255);
    private static final Color SMOOTH_FLASH_COLOR = new Color(0, 150, 255, 125);
    private static final float MUZZLE_FLASH_DURATION = 0.15f;
    private static final float MUZZLE_FLASH_SIZE = 70f;

    @Override
    public void onHit(DamagingProjectileAPI projectile,
                      CombatEntityAPI target,
                      Vector2f point,
                      boolean shieldHit,
                      ApplyDamageResultAPI damageResult,
                      CombatEngineAPI engine) {
        // Both values must be present, since the point anchors every effect and the target's
        // velocity carries the explosion.
        if(point != null && target != null) {
            float vel = projectile.getVelocity().length();
            for(int i = 0; i < NUM_PARTICLES; i++) {
                // Spark speeds are 5 to 10 percent of the projectile's speed, so a shot at 1000
                // throws sparks at 50 to 100 in random directions.
                engine.addHitParticle(point, MathUtils.getPointOnCircumference(null,
                        MathUtils.getRandomNumberInRange(vel * 0.05f, vel * 0.1f), MyMath.RANDOM.nextFloat() * 360f),
                        6f, 1f, MathUtils.getRandomNumberInRange(0.3f, 1f), PARTICLE_COLOR);
            }
            for(int i = 0; i < 3; i++) ParticleSystems.LIGHTNING_SPARK.addParticle(
                    point, new Vector2f(), MathUtils.getRandomNumberInRange(150f, 300f),
                    0f, MyMath.getRandomAngle(), 0f, MathUtils.getRandomNumberInRange(0.8f, 1f),
                    MathUtils.getRandomNumberInRange(0f, 0.05f), 0f, MathUtils.getRandomNumberInRange(0.1f, 0.3f), PARTICLE_COLOR, true
            );
            engine.addHitParticle(point, Misc.ZERO, MathUtils.getRandomNumberInRange(125f, 175f), 1f, 0.1f, MathUtils.getRandomNumberInRange(0.3f, 0.4f), Constants.SOLID_LIGHT_BLUE_0);
            // Moving with the target keeps the explosion on the hit spot of a moving ship.
            engine.spawnExplosion(point, target.getVelocity(), PARTICLE_COLOR, MathUtils.getRandomNumberInRange(120f, 150f), MathUtils.getRandomNumberInRange(0.3f, 0.6f));
        }
    }

    @Override
    public void onFire(
            DamagingProjectileAPI projectile,
            WeaponAPI weapon,
            CombatEngineAPI engine
    ) {
        Vector2f shipVelocity = weapon.getShip().getVelocity();
        // Only the first barrel's fire point is used, so a weapon with several barrels flashes at
        // barrel 0 on every shot.
        Vector2f location = weapon.getFirePoint(0);
        engine.spawnExplosion(
                location, shipVelocity, MUZZLE_FLASH_COLOR, 35f, MUZZLE_FLASH_DURATION
        );
        // The glow is 140 across, double MUZZLE_FLASH_SIZE and four times the 35 explosion. It
        // lasts 0.3 and also moves with the ship.
        engine.addSmoothParticle(
                location, shipVelocity, MUZZLE_FLASH_SIZE * 2f,
                1f, 0.3f, SMOOTH_FLASH_COLOR
        );
    }
}
