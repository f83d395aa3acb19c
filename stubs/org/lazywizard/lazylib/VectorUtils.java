// Stand-in for LazyLib's type, holding only what the mod calls.
package org.lazywizard.lazylib;

import org.lwjgl.util.vector.Vector2f;

public class VectorUtils {
    /** Angle in degrees, in [0, 360), of the line from {@code from} to {@code to}. */
    public static float getAngle(Vector2f from, Vector2f to) {
        return getFacing(Vector2f.sub(to, from, null));
    }

    /** Angle in degrees, in [0, 360), the vector points to. */
    public static float getFacing(Vector2f vector) {
        return MathUtils.clampAngle((float) Math.toDegrees(Math.atan2(vector.y, vector.x)));
    }

    /** Unit vector from {@code from} towards {@code to} (zero if they meet). */
    public static Vector2f getDirectionalVector(Vector2f from, Vector2f to) {
        Vector2f dir = Vector2f.sub(to, from, null);
        return isZeroVector(dir) ? dir : (Vector2f) dir.normalise();
    }

    public static boolean isZeroVector(Vector2f vector) {
        return vector.x == 0f && vector.y == 0f;
    }

    /** Scales the vector in place to the given length (a zero vector stays zero). */
    public static Vector2f resize(Vector2f vector, float length) {
        return isZeroVector(vector) ? vector : (Vector2f) vector.normalise().scale(length);
    }

    /** Rotates the vector in place by the angle in degrees. */
    public static Vector2f rotate(Vector2f vector, float angle) {
        return rotate(vector, angle, vector);
    }

    /** Writes the vector rotated by the angle in degrees to {@code dest} (may be the vector). */
    public static Vector2f rotate(Vector2f vector, float angle, Vector2f dest) {
        double rad = Math.toRadians(angle);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        dest.set(vector.x * cos - vector.y * sin, vector.x * sin + vector.y * cos);
        return dest;
    }
}
