/*
 * Combat visual and damage helpers. ChargeUpParticle spawns particles around a weapon's muzzle
 * that drift in to it once a charge passes a threshold. particleExploder and
 * ParticleParams.explode both emit a burst of particles around a point, either flying outward or
 * converging inward, with size, lifetime, brightness and distance each drawn from a min–max range.
 * The two differ only in how a fractional density becomes a particle count. DamageMethod arcs EMP
 * damage from a point to hostile ships and missiles within a radius.
 */
package data.scripts.utils;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.utils.AL.MyMath;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_WeaponMethods {
    /**
     * Single-radius form: it passes the same value as min and max, so the spawn area is a full
     * circle instead of a fan.
     */
    public static void ChargeUpParticle(CombatEngineAPI engine, WeaponAPI weapon,
                                        float progress, float chargeThreshold, float chargeProgress,
                                        float brightness, Color color, float particlePerCharge,
                                        float radius, float fan, float duration,
                                        float maxSize, float minSize, float muzzleOffset, float hpOffset,
                                        boolean smooth) {
        ChargeUpParticle(engine, weapon, progress, chargeThreshold, chargeProgress, brightness, color, particlePerCharge, radius, radius, fan, duration, maxSize, minSize, muzzleOffset, hpOffset, smooth);
    }

    public static void ChargeUpParticle(CombatEngineAPI engine, WeaponAPI weapon,
                                        float progress, float chargeThreshold, float chargeProgress,
                                        float brightness, Color color, float particlePerCharge,
                                        float radiusMin, float radiusMax, float fan, float duration,
                                        float maxSize, float minSize,
                                        float muzzleOffset, float hpOffset,
                                        boolean smooth) {
        if (progress > chargeThreshold) {
            Vector2f center = weapon.getLocation();
            ShipAPI ship = weapon.getShip();
            float aim = weapon.getCurrAngle();
            Vector2f shipVel = ship.getVelocity();
            // Hardpoint slots use hpOffset and turrets use muzzleOffset, each measured along the
            // current aim.
            Vector2f origin = MathUtils.getPointOnCircumference(center, weapon.getSlot().isHardpoint() ? hpOffset : muzzleOffset, aim);
            // The count grows with progress and is truncated: particlePerCharge 20 at progress
            // 0.55 gives 11 particles.
            int particleCount = (int) (particlePerCharge * progress);

            for (int i = 0; i < particleCount; i++) {
                float size = MathUtils.getRandomNumberInRange(minSize, maxSize);
                // Equal radii sample a circle of that radius; otherwise a fan between radiusMin
                // and radiusMax around the aim is used.
                Vector2f spawnPoint = radiusMin != radiusMax ?
                        MyMath.getRandomPointInFan(origin, radiusMin, radiusMax, aim,  fan) :
                        MathUtils.getRandomPointInCircle(origin, radiusMin);
                // Speed is distance over duration, aimed from the spawn point toward the origin
                // and added to the ship's velocity. Relative to the ship, each particle therefore
                // reaches the muzzle as it expires: 50 units away with duration 0.5 gives 100
                // units per second.
                Vector2f velocity = MathUtils.getPointOnCircumference(shipVel, MathUtils.getDistance(spawnPoint, origin) / duration, VectorUtils.getAngle(spawnPoint, origin));
                if (smooth) engine.addSmoothParticle(spawnPoint, velocity, size, brightness, duration, color);
                else engine.addHitParticle(spawnPoint, velocity, size, brightness, duration, color);
            }
        }
    }

    public static void particleExploder(ParticleParams params, float density) {
        particleExploder(Global.getCombatEngine(), params, density);
    }

    public static void particleExploder(CombatEngineAPI engine, ParticleParams params, float density) {
        // Below 1, density is the chance to emit a single particle. At 1 or more the float loop
        // runs ceil(density) times, so 2.3 yields 3 particles and 2.0 yields 2.
        if (density < 1 && MyMath.RANDOM.nextFloat() >= density) return;
        for (int i = 0; i < density; i++) {
            float size = compareAndRandom(params.minSize, params.maxSize);
            float lifetime = compareAndRandom(params.minDuration, params.maxDuration);
            float brightness = compareAndRandom(params.minBrightness, params.maxBrightness);
            float distance = compareAndRandom(params.minDistance, params.maxDistance);
            float direction = MyMath.RANDOM.nextFloat() * 360f;

            Vector2f loc;
            Vector2f vel;
            // Unflipped particles start at point and travel the chosen distance outward over their
            // lifetime; flipped ones start that distance away and travel back toward point.
            if (!params.isFlipped) {
                loc = params.point;
                vel = MathUtils.getPointOnCircumference(params.shipVel, distance / lifetime, direction);
            } else {
                loc = MathUtils.getPointOnCircumference(params.point, distance, direction);
                vel = MathUtils.getPointOnCircumference(params.shipVel, distance / lifetime, direction - 180f);
            }

            // Hit particles ignore rampUpFraction; smooth particles use it only when it is
            // positive.
            if (!params.isSmooth) engine.addHitParticle(loc, vel, size, brightness, lifetime, params.color);
            else if (params.rampUpFraction > 0f)
                engine.addSmoothParticle(loc, vel, size, brightness, params.rampUpFraction, lifetime, params.color);
            else engine.addSmoothParticle(loc, vel, size, brightness, lifetime, params.color);
        }
    }

    /**
     * Skips the random call when the range is empty and returns the fixed value.
     */
    private static float compareAndRandom(float min, float max) {
        return min == max ? min : MathUtils.getRandomNumberInRange(min, max);
    }

    public static class ParticleParams {

        public Vector2f point = new Vector2f();
        public Vector2f shipVel = new Vector2f();

        /**
         * Distances default to 0, which gives motionless particles at point unless they are set.
         */
        public float minDistance;
        public float maxDistance;

        public float minSize = 10f;
        public float maxSize = 10f;
        /**
         * Durations divide distance to get speed, so they must stay non-zero.
         */
        public float minDuration = 1f;
        public float maxDuration = 1f;
        public float minBrightness = 1f;
        public float maxBrightness = 1f;
        public Color color = Color.WHITE;

        public boolean isSmooth = false;
        public boolean isFlipped = false;
        public float rampUpFraction = 0f;

        public ParticleParams() {
        }

        /**
         * Takes the whole part of density as a guaranteed count and adds one more when
         * MyMath.rollChance passes for the fractional part. Density 2.3 gives 2 particles plus a
         * possible third, where particleExploder would give 3.
         */
        public void explode(CombatEngineAPI engine, float density) {
            int iterVal = (int) density;
            if (density > iterVal)
                if (MyMath.rollChance(density - iterVal)) iterVal += 1;

            if (iterVal == 0) return;

            for (int i = 0; i < iterVal; i++) {
                float size = compareAndRandom(minSize, maxSize);
                float lifetime = compareAndRandom(minDuration, maxDuration);
                float brightness = compareAndRandom(minBrightness, maxBrightness);
                float distance = compareAndRandom(minDistance, maxDistance);
                float direction = MyMath.RANDOM.nextFloat() * 360f;

                Vector2f loc;
                Vector2f vel;
                if (!isFlipped) {
                    loc = point;
                    vel = MathUtils.getPointOnCircumference(shipVel, distance / lifetime, direction);
                } else {
                    loc = MathUtils.getPointOnCircumference(point, distance, direction);
                    vel = MathUtils.getPointOnCircumference(shipVel, distance / lifetime, direction - 180f);
                }

                if (!isSmooth) engine.addHitParticle(loc, vel, size, brightness, lifetime, color);
                else if (rampUpFraction > 0f)
                    engine.addSmoothParticle(loc, vel, size, brightness, rampUpFraction, lifetime, color);
                else engine.addSmoothParticle(loc, vel, size, brightness, lifetime, color);
            }
        }
    }

    public final static class DamageMethod {
        /**
         * Each arc runs from point straight to a target found within radius. Its maximum range is
         * ten times the radius, well beyond the search area, and the same damage and EMP hit every
         * target.
         */
        public static void AL_AoeEmpArc(Vector2f point, ShipAPI source, float radius, float damage, float emp, DamageType damageType, Color fringeColor, Color coreColor, CombatEngineAPI engine) {
            // arc to enemy ships and missiles in range
            for (CombatEntityAPI target : CombatUtils.getEntitiesWithinRange(point, radius)) {
                if (target instanceof ShipAPI) {
                    // Ships must belong to a different owner and not be allies; missiles need only
                    // a different owner. Other entity types in range are ignored.
                    if (target.getOwner() != source.getOwner() && !((ShipAPI) target).isAlly()) {
                        engine.spawnEmpArc(source, point, null, target, damageType,
                                damage, emp, radius * 10f, null, 0f, fringeColor, coreColor);
                    }
                } else if (target instanceof MissileAPI) {
                    if (target.getOwner() != source.getOwner()) {
                        engine.spawnEmpArc(source, point, null, target, damageType,
                                damage, emp, radius * 10f, null, 0f, fringeColor, coreColor);
                    }
                }
            }
        }
    }
}
