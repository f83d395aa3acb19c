/*
 * Gives a hull hit on a ship a guaranteed fiery corrosion. Every hit then sprays a ring of violet
 * fiery particles and plays an impact sound. The ring and sound do not depend on shields or target
 * type, so they also appear on shield hits and on non-ship targets.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.plugins.AL_FieryCorrosionPlugin;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.SoundUtils;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_LighterOnHit implements OnHitEffectPlugin {

    private static final Color EXPLOSION_COLOR = new Color(120, 20, 255);
    /**
     * Length of each ring particle's vector, which is passed as the second argument of
     * addParticle.
     */
    private static final float EXPLOSION_RATE = 200f;

    @Override
    public void onHit(DamagingProjectileAPI projectile,
                      CombatEntityAPI target,
                      Vector2f point,
                      boolean shieldHit,
                      ApplyDamageResultAPI damageResult,
                      CombatEngineAPI engine
    ) {
        if (!shieldHit && target instanceof ShipAPI) {
            interactWithTarget((ShipAPI) target, projectile, point);
        }

        float angle = 0f;
        // Steps of 12 degrees from 0 up to 348 make 30 particles, each with its own random size
        // between 80 and 110.
        while (angle < 360f) {
            Vector2f loc = MathUtils.getPointOnCircumference(null, EXPLOSION_RATE, angle);
            float size = MathUtils.getRandomNumberInRange(80f, 110f);
            ParticleSystems.FIERY.addParticle(point, loc, size, size, MyMath.getRandomAngle(),
                    0f, 1f, 0.1f, 0.3f, 0.4f, EXPLOSION_COLOR, true);

            angle += 12f;
        }

        SoundUtils.playSoundOnce("AL_lighter_impact", point);
    }

    /**
     * Fixed values: chance 1, fuel 1000, duration 4 and a last argument of 80.
     */
    private void interactWithTarget(ShipAPI hitShip, DamagingProjectileAPI projectile, Vector2f point) {
        float chance = 1f, duration = 4f, fuel = 1000f;
        // Uses the seven-argument overload and ignores its result, so nothing else in this effect
        // depends on whether corrosion took hold.
        AL_FieryCorrosionPlugin.addCorrosion(chance, projectile.getSource(), hitShip, fuel, duration, point, 80f);
    }

}
