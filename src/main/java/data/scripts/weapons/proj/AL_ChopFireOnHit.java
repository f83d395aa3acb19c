/*
 * Adds a large blue impact burst when a projectile hits anything other than a missile. It layers a
 * central explosion and glow, forty outward-flying square particles, an anamorphic flare and a
 * ring of fast explosions, then nudges the target along the projectile's travel and plays an
 * impact sound. Missile hits get none of this.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.SoundUtils;
import data.scripts.utils.AL.visual.LensFlare;
import data.scripts.utils.AL.visual.particles.ParticleGlow;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_ChopFireOnHit implements OnHitEffectPlugin {

    private static final Color EXPLOSION_COLOR = new Color(100, 155, 255, 255);
    private static final int NUM_PARTICLES = 10;
    private static final Color PARTICLE_COLOR = new Color(50, 155, 255, 255);
    private static final Vector2f ZERO = new Vector2f();

    @Override
    public void onHit(DamagingProjectileAPI proj, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        // Missile targets are skipped entirely: no visuals, no push and no sound.
        if (!(target instanceof MissileAPI)) {
            
            engine.spawnExplosion(point, ZERO, EXPLOSION_COLOR, 320f, 0.6f);
            engine.addSmoothParticle(point, ZERO, 150f, 1f, 0.4f, EXPLOSION_COLOR);

            for (int i = 0; i < 40; i++) {
                // Each particle is given a random heading and a speed of 200–300, so together they
                // scatter in a rough circle.
                ParticleSystems.SMOOTH_SQ.addParticle(point, MathUtils.getPointOnCircumference(null,
                        MathUtils.getRandomNumberInRange(200f, 300f), MyMath.getRandomAngle()),
                        MathUtils.getRandomNumberInRange(8f, 16f), -20f, 0f, 0f, 1f, 0, 0, MathUtils.getRandomNumberInRange(0.5f, 0.8f),
                        PARTICLE_COLOR, true).setGlow(ParticleGlow.DEFAULT);
            }

            // Ring settings: count sets the spacing (2π/40, i.e. 9° between explosions) and range
            // is the outward speed given to each one.
            int count = 40;
            float range = 640f;
            float radius = 48f;
            float duration = 0.25f;

            LensFlare.addAnamorphicFlare(point, 24f, 320f, 0f, PARTICLE_COLOR, EXPLOSION_COLOR);

            float theta;
            // ring of explosions flying outward, evenly spaced around the impact
            for (theta = 0.0F; theta < 2 * Math.PI; theta += Math.PI * 2 / count) {
                engine.spawnExplosion(point,
                        new Vector2f((float) Math.cos(theta) * range, (float) Math.sin(theta) * range),
                        EXPLOSION_COLOR, radius, duration);
            }
            // The push follows the projectile's velocity with strength 100, so the target is
            // shoved along the shot's path.
            CombatUtils.applyForce(target, proj.getVelocity(), 100f);

            SoundUtils.playSoundOnceWithWiggle("AL_chopfire_impact", point);
        }
    }
}
