// Stand-in for LazyLib's type, holding only what the mod calls.
package org.lazywizard.lazylib;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import java.util.Random;
import org.lwjgl.util.vector.Vector2f;

public class MathUtils {
    private static final Random RANDOM = new Random();

    public static Random getRandom() {
        return RANDOM;
    }

    public static float getRandomNumberInRange(float min, float max) {
        return min + (max - min) * RANDOM.nextFloat();
    }

    /** Both ends inclusive. */
    public static int getRandomNumberInRange(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Angle in degrees brought into [0, 360). */
    public static float clampAngle(float angle) {
        angle %= 360f;
        return angle < 0f ? angle + 360f : angle;
    }

    /** Signed rotation in degrees, in [-180, 180), that turns {@code from} onto {@code to}. */
    public static float getShortestRotation(float from, float to) {
        float diff = clampAngle(to - from);
        return diff >= 180f ? diff - 360f : diff;
    }

    public static float getDistance(Vector2f a, Vector2f b) {
        return Vector2f.sub(a, b, null).length();
    }

    /** Distance from the entity's collision circle to the point, 0 inside it. */
    public static float getDistance(CombatEntityAPI entity, Vector2f point) {
        return Math.max(0f, getDistance(entity.getLocation(), point) - entity.getCollisionRadius());
    }

    /** Distance between the two collision circles, 0 where they overlap. */
    public static float getDistance(CombatEntityAPI a, CombatEntityAPI b) {
        return Math.max(0f, getDistance(a.getLocation(), b.getLocation()) - a.getCollisionRadius() - b.getCollisionRadius());
    }

    public static boolean isWithinRange(Vector2f a, Vector2f b, float range) {
        return getDistance(a, b) <= range;
    }

    public static boolean isWithinRange(CombatEntityAPI a, CombatEntityAPI b, float range) {
        return getDistance(a, b) <= range;
    }

    public static Vector2f getMidpoint(Vector2f a, Vector2f b) {
        return new Vector2f((a.x + b.x) / 2f, (a.y + b.y) / 2f);
    }

    /** A null centre means the origin. Angle in degrees. */
    public static Vector2f getPointOnCircumference(Vector2f center, float radius, float angle) {
        double rad = Math.toRadians(angle);
        Vector2f point = new Vector2f((float) Math.cos(rad) * radius, (float) Math.sin(rad) * radius);
        return center == null ? point : Vector2f.add(point, center, point);
    }

    public static Vector2f getRandomPointOnCircumference(Vector2f center, float radius) {
        return getPointOnCircumference(center, radius, RANDOM.nextFloat() * 360f);
    }

    /** Uniform over the disc's area. */
    public static Vector2f getRandomPointInCircle(Vector2f center, float radius) {
        return getPointOnCircumference(center, radius * (float) Math.sqrt(RANDOM.nextFloat()), RANDOM.nextFloat() * 360f);
    }

    /** Uniform over the sector between the two angles (degrees). */
    public static Vector2f getRandomPointInCone(Vector2f center, float radius, float minAngle, float maxAngle) {
        return getPointOnCircumference(center, radius * (float) Math.sqrt(RANDOM.nextFloat()),
                getRandomNumberInRange(minAngle, maxAngle));
    }

    public static Vector2f getRandomPointOnLine(Vector2f start, Vector2f end) {
        float t = RANDOM.nextFloat();
        return new Vector2f(start.x + (end.x - start.x) * t, start.y + (end.y - start.y) * t);
    }
}
