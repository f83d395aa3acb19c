// Stand-in for LazyLib's type, holding only what the mod calls.
package org.lazywizard.lazylib;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import org.lwjgl.util.vector.Vector2f;

/** Entity bounds are taken as the entity's collision circle (the stand-in ships carry no hull outline). */
public class CollisionUtils {
    /** Whether the segment passes through or touches the circle. */
    public static boolean getCollides(Vector2f lineStart, Vector2f lineEnd, Vector2f center, float radius) {
        float dx = lineEnd.x - lineStart.x, dy = lineEnd.y - lineStart.y;
        float lenSq = dx * dx + dy * dy;
        float t = lenSq == 0f ? 0f : MathUtils.clamp(((center.x - lineStart.x) * dx + (center.y - lineStart.y) * dy) / lenSq, 0f, 1f);
        return MathUtils.isWithinRange(new Vector2f(lineStart.x + dx * t, lineStart.y + dy * t), center, radius);
    }

    /**
     * Where the line from {@code lineStart} to {@code lineEnd} enters the entity's circle, if the segment meets the circle (from a
     * start already inside, the point where its path crossed the edge); null if none.
     */
    public static Vector2f getCollisionPoint(Vector2f lineStart, Vector2f lineEnd, CombatEntityAPI target) {
        Vector2f center = target.getLocation();
        float r = target.getCollisionRadius();
        float dx = lineEnd.x - lineStart.x, dy = lineEnd.y - lineStart.y;
        float fx = lineStart.x - center.x, fy = lineStart.y - center.y;
        float a = dx * dx + dy * dy;
        float b = 2f * (fx * dx + fy * dy);
        float c = fx * fx + fy * fy - r * r;
        float disc = b * b - 4f * a * c;
        if (a == 0f || disc < 0f) return null;
        float root = (float) Math.sqrt(disc);
        float t = (-b - root) / (2f * a);
        if ((-b + root) / (2f * a) < 0f || t > 1f) return null;
        return new Vector2f(lineStart.x + dx * t, lineStart.y + dy * t);
    }

    public static boolean isPointWithinBounds(Vector2f point, CombatEntityAPI target) {
        return MathUtils.isWithinRange(point, target.getLocation(), target.getCollisionRadius());
    }
}
