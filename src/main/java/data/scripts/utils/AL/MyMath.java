/*
 * Static numeric, random and geometry helpers, mostly thin wrappers over the game's Misc and
 * LazyLib's MathUtils and VectorUtils. RANDOM is the game's shared generator, so every random
 * helper here draws from one sequence. toRelative and toAbsolute are inverses: an offset stored
 * once in the ship's frame can be mapped back to world space each frame as the ship moves and
 * turns.
 */
package data.scripts.utils.AL;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.Misc;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

import java.util.Random;

/**
 * Math and random helpers shared by the mod's combat and campaign code.
 */
public final class MyMath {
    /**
     * This is the same instance as Misc.random, not a copy, so reseeding either one affects both.
     */
    public static final Random RANDOM = Misc.random;
    /**
     * Shared zero vector, e.g. "no velocity"; callers must not modify it.
     */
    public static final Vector2f ZERO = Misc.ZERO;
    /**
     * Gap below which lerpAndStopWhileClose snaps to its target.
     */
    private static final float STOP_DISTANCE = 0.01f;

    /**
     * Note the order: the bounds come first, the value last.
     */
    public static float clamp(float min, float max, float value) {
        return MathUtils.clamp(value, min, max);
    }

    public static float clamp01(float value) {
        return clamp(0f, 1f, value);
    }

    public static float lerp(float from, float to, float t) {
        return Misc.interpolate(from, to, t);
    }

    /**
     * Like lerp, but snaps to {@code to} once the result is closer than STOP_DISTANCE, so a decay
     * reaches its target exactly.
     */
    public static float lerpAndStopWhileClose(float from, float to, float t) {
        float value = lerp(from, to, t);
        // Example: from 1, to 0, t 0.995 gives 0.005, which is under 0.01, so exactly 0 is
        // returned.
        return Math.abs(to - value) < STOP_DISTANCE ? to : value;
    }

    /**
     * Rises 0 to 1 over chargeUpTime, holds 1 for activeTime, falls to 0 over chargeDownTime, and
     * is 0 before and after.
     */
    public static float getEffectLevel(float elapsed, float chargeUpTime, float activeTime, float chargeDownTime) {
        if (elapsed < 0f) return 0f;
        // The strict comparisons skip empty phases: with chargeUpTime 0 this branch never runs, so
        // it never divides by zero.
        if (elapsed < chargeUpTime) return elapsed / chargeUpTime;
        elapsed -= chargeUpTime;
        // With <=, the end of the active phase still counts as full, and activeTime 0 still yields
        // 1 at the moment charge-up ends. Example: with up 1, active 2, down 1, elapsed 3.5 leaves
        // 0.5 after both subtractions.
        if (elapsed <= activeTime) return 1f;
        elapsed -= activeTime;
        // Continuing the example, 0.5 is less than 1, so the result is 1 - 0.5 = 0.5;
        // chargeDownTime 0 skips this branch and returns 0.
        if (elapsed < chargeDownTime) return 1f - elapsed / chargeDownTime;
        return 0f;
    }

    /**
     * A standard normal sample: mean 0, deviation 1.
     */
    public static float getNormalizedGaussian() {
        return (float) RANDOM.nextGaussian();
    }

    /**
     * In degrees, 0 to 360.
     */
    public static float getRandomAngle() {
        return MathUtils.getRandomNumberInRange(0f, 360f);
    }

    /**
     * A point between radius1 and radius2 (either may be larger) from center, within fanAngle
     * degrees centred on facing.
     */
    public static Vector2f getRandomPointInFan(Vector2f center, float radius1, float radius2, float facing, float fanAngle) {
        // The offset spans half the fan on each side: facing 90 with fanAngle 60 picks an angle
        // from 60 to 120 degrees.
        float angle = facing + MathUtils.getRandomNumberInRange(-fanAngle * 0.5f, fanAngle * 0.5f);
        // The distance is drawn uniformly rather than by area, so points are denser near the inner
        // radius than an even fill of the ring would be.
        return MathUtils.getPointOnCircumference(center, MathUtils.getRandomNumberInRange(radius1, radius2), angle);
    }

    /**
     * A 50/50 coin flip.
     */
    public static boolean roll() {
        return RANDOM.nextBoolean();
    }

    /**
     * True with probability chance; 1 or more is always true.
     */
    public static boolean rollChance(float chance) {
        // nextFloat lies in [0, 1), so a chance of 0 or below is always false and 0.25 is true
        // about a quarter of the time.
        return RANDOM.nextFloat() < chance;
    }

    public static double sqrt(float x) {
        return Math.sqrt(x);
    }

    public static double pow(float base, float exponent) {
        return Math.pow(base, exponent);
    }

    public static double toRadians(float degrees) {
        return Math.toRadians(degrees);
    }

    public static double toDegrees(double radians) {
        return Math.toDegrees(radians);
    }

    /**
     * A world point as a new offset in the ship's own frame, so it follows the ship as it moves
     * and turns.
     */
    public static Vector2f toRelative(ShipAPI ship, Vector2f absolutePoint) {
        // Passing null as the destination makes Vector2f.sub allocate the result, so absolutePoint
        // is left unchanged.
        Vector2f offset = Vector2f.sub(absolutePoint, ship.getLocation(), null);
        // Rotating by minus the facing undoes the ship's turn: a point straight ahead of a ship
        // facing 90 ends up on the +x axis.
        VectorUtils.rotate(offset, -ship.getFacing());
        return offset;
    }

    /**
     * The inverse of toRelative: a new world point.
     */
    public static Vector2f toAbsolute(ShipAPI ship, Vector2f relativePoint) {
        // The copy keeps the caller's offset from being rotated in place.
        Vector2f point = new Vector2f(relativePoint);
        VectorUtils.rotate(point, ship.getFacing());
        // The sum is written into the copy, so each call returns a fresh vector and the ship's
        // location is untouched.
        return Vector2f.add(ship.getLocation(), point, point);
    }
}
