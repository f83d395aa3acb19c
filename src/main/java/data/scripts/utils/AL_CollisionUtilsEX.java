/*
 * Finds where a line segment first meets a ship whose shield may be raised. A raised shield is
 * tested as a circle with the quadratic solver below, and that hit is kept only inside the
 * shield's arc; otherwise LazyLib's hull-bounds test decides.
 */
package data.scripts.utils;

import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import org.lazywizard.lazylib.CollisionUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Collision tests that count a ship's raised shield.
 */
public final class AL_CollisionUtilsEX {

    /**
     * The first point where the segment hits the ship: on its shield circle when that point lies
     * within the raised shield's arc, otherwise on its hull bounds. Null when it misses.
     */
    public static Vector2f getShipCollisionPoint(Vector2f segStart, Vector2f segEnd, ShipAPI ship) {
        ShieldAPI shield = ship.getShield();
        if (shield != null && shield.isOn()) {
            Vector2f point = getCollisionPointOnCircle(segStart, segEnd, shield.getLocation(), shield.getRadius());
            // A circle hit outside the arc falls through to the hull test, so a segment that comes
            // in behind a forward shield hits the hull.
            if (point != null && shield.isWithinArc(point)) return point;
        }
        return CollisionUtils.getCollisionPoint(segStart, segEnd, ship);
    }

    /**
     * The first point of the segment on the circle's edge, or null.
     */
    private static Vector2f getCollisionPointOnCircle(Vector2f segStart, Vector2f segEnd, Vector2f center, float radius) {
        // Solves |segStart + t * (segEnd - segStart) - center| = radius for t in 0..1.
        float dx = segEnd.x - segStart.x, dy = segEnd.y - segStart.y;
        float fx = segStart.x - center.x, fy = segStart.y - center.y;
        float a = dx * dx + dy * dy;
        float b = 2f * (fx * dx + fy * dy);
        float c = fx * fx + fy * fy - radius * radius;
        float disc = b * b - 4f * a * c;
        // a is zero for a zero-length segment, and a negative discriminant means the line misses
        // the circle.
        if (a == 0f || disc < 0f) return null;
        float root = (float) Math.sqrt(disc);
        // The smaller root is the entry point; if it is behind segStart, the start lies inside the
        // circle, and the larger root, the exit, is used instead.
        float t = (-b - root) / (2f * a);
        if (t < 0f) t = (-b + root) / (2f * a);
        // Example: start (0,0), end (10,0), centre (5,0), radius 2 give t 0.3, the point (3,0).
        if (t < 0f || t > 1f) return null;
        return new Vector2f(segStart.x + t * dx, segStart.y + t * dy);
    }
}
