/*
 * Static ship queries for combat scripts: picking an enemy target, how long a flux lockout lasts,
 * and random points on a hull, plus one variant edit for hull mods. Sides are tested through
 * OwnerUtils, and point sampling uses LazyLib's bounds check.
 */
package data.scripts.utils.AL;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.FluxTrackerAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.util.Misc;
import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Ship queries and variant edits.
 */
public final class ShipUtils {
    private static final int MAX_POINT_TRIES = 10;

    /**
     * The ship's own target while it is a living enemy within maxRange, otherwise the closest
     * enemy within nearRange, or null.
     */
    public static ShipAPI findEnemyTarget(ShipAPI ship, float nearRange, float maxRange) {
        ShipAPI target = ship.getShipTarget();
        // The ship's chosen target takes priority over proximity, but only while it is alive,
        // hostile and within maxRange by LazyLib's range test.
        if (target != null && target.isAlive() && !OwnerUtils.isSameOwner(target, ship)
                && MathUtils.isWithinRange(ship, target, maxRange)) {
            return target;
        }
        // Otherwise Misc's closest-enemy search runs within nearRange, with FIGHTER as the hull
        // size argument; when maxRange exceeds nearRange, a kept target can be farther away than a
        // newly picked one.
        return Misc.findClosestShipEnemyOf(ship, ship.getLocation(), ShipAPI.HullSize.FIGHTER, nearRange, true);
    }

    /**
     * Seconds left of an overload or a vent, else 0.
     */
    public static float getOverloadOrVentingWeakTime(ShipAPI ship) {
        FluxTrackerAPI tracker = ship.getFluxTracker();
        // Overload is checked first, so a ship that reports both overload and venting returns its
        // overload time.
        if (tracker.isOverloaded()) return tracker.getOverloadTimeRemaining();
        if (tracker.isVenting()) return tracker.getTimeToVent();
        return 0f;
    }

    /**
     * A random point inside the entity's bounds; the entity's location when a few tries miss.
     */
    public static Vector2f getRandomPointInBoundsOnEntity(CombatEntityAPI entity) {
        for (int i = 0; i < MAX_POINT_TRIES; i++) {
            // A sample from the collision circle can fall outside an irregular hull, so each try
            // is checked against the hull bounds.
            Vector2f point = MathUtils.getRandomPointInCircle(entity.getLocation(), entity.getCollisionRadius());
            if (CollisionUtils.isPointWithinBounds(point, entity)) return point;
        }
        // After MAX_POINT_TRIES misses, a copy of the location is returned, so changing it does
        // not move the entity.
        return new Vector2f(entity.getLocation());
    }

    /**
     * Removed as both a normal and a permanent mod, so neither copy remains.
     */
    public static void removePermaMod(ShipVariantAPI variant, String hullModId) {
        variant.removeMod(hullModId);
        variant.removePermaMod(hullModId);
    }
}
