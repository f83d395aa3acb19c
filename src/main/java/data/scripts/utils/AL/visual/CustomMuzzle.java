/*
 * Builds a muzzle flash at a projectile's spawn point purely from engine particles, keeping no
 * state between shots. onFire is a single static call that lays particles along evenly fanned
 * rays, pairing a fringe glow with a core particle at each position.
 */
package data.scripts.utils.AL.visual;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Muzzle flash made of particle rays from the shot's spawn point.
 */
public final class CustomMuzzle {

    /**
     * Private, since the class only holds the static onFire.
     */
    private CustomMuzzle() {
    }

    /**
     * Spawns rays fanned evenly over spread degrees around the weapon's aim. Each ray has
     * particlesPerRay particles up to rayLength from the muzzle; farther ones are smaller (down to
     * half of size) and faster (up to a random minSpeed..maxSpeed), and all drift with the ship.
     * Each particle is a fringe glow with a core half its size.
     */
    public static void onFire(DamagingProjectileAPI proj, WeaponAPI weapon, CombatEngineAPI engine, int rays, int particlesPerRay,
                              float rayLength, float size, float minSpeed, float maxSpeed, float duration, float spread,
                              float brightness, Color core, Color fringe) {
        Vector2f loc = proj.getLocation();
        Vector2f shipVel = weapon.getShip().getVelocity();
        float aim = weapon.getCurrAngle();

        for (int i = 0; i < rays; i++) {
            // With one ray, or no spread, every ray runs along the aim.
            float angle = rays > 1 ? aim - spread * 0.5f + spread * i / (rays - 1) : aim;
            for (int j = 1; j <= particlesPerRay; j++) {
                // f runs from 1/particlesPerRay to 1, so no particle sits at the muzzle itself; 4
                // particles give 0.25, 0.5, 0.75 and 1.
                float f = j / (float) particlesPerRay;
                Vector2f pos = MathUtils.getPointOnCircumference(loc, rayLength * f, angle);
                // Each velocity is the ship's velocity plus a push along the ray scaled by f, so
                // the outermost particle moves fastest; a new speed is drawn for every particle.
                Vector2f vel = MathUtils.getPointOnCircumference(shipVel, MathUtils.getRandomNumberInRange(minSpeed, maxSpeed) * f, angle);
                // Size falls linearly toward half at the tip: f 0.5 gives 0.75 of size.
                float particleSize = size * (1f - 0.5f * f);
                engine.addSmoothParticle(pos, vel, particleSize, brightness, duration, fringe);
                engine.addHitParticle(pos, vel, particleSize * 0.5f, brightness, duration, core);
            }
        }
    }
}
