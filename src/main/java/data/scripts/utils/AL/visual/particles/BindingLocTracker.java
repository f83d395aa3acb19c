/*
 * Lets something follow a moving anchor. Each advance compares the anchor's current location with
 * the one from the previous call and keeps the difference as an offset, which callers add to their
 * own position. Subclasses define the anchor: either an entity's location, or a point on a circle
 * around a weapon that turns with it. When the anchor is gone, getCurrentBoundLoc returns the last
 * known location, so the offset becomes zero and following stops.
 */
package data.scripts.utils.AL.visual.particles;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.utils.AL.MyMath;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public abstract class BindingLocTracker<T> {
    protected T bound;
    protected Vector2f lastBoundLoc = null;
    protected Vector2f currentOffset = null;

    public BindingLocTracker() {
    }

    public BindingLocTracker(T bound) {
        this.bound = bound;
        this.lastBoundLoc = getCurrentBoundLoc();
    }

    /**
     * For example, if the anchor moves from (100,50) to (110,50), the offset becomes (10,0). If
     * either location is null, the previous offset stays unchanged.
     */
    public void advance(float amount) {
        Vector2f currentBoundLoc = getCurrentBoundLoc(); // calculate absolute loc.
        if (currentBoundLoc != null && lastBoundLoc != null) {
            currentOffset = Vector2f.sub(currentBoundLoc, lastBoundLoc, null);
            lastBoundLoc = currentBoundLoc;
        }
    }

    /**
     * Returns MyMath.ZERO until the first offset has been computed.
     */
    protected Vector2f getCurrentOffset() {
        return currentOffset == null ? MyMath.ZERO : currentOffset;
    }

    // Method that gets overriden.
    protected abstract Vector2f getCurrentBoundLoc();

    public static class EntityLocTracker extends BindingLocTracker<CombatEntityAPI> {
        public EntityLocTracker(CombatEntityAPI bound) {
            super(bound);
        }

        @Override
        protected Vector2f getCurrentBoundLoc() {
            if (bound == null || bound.isExpired()) return lastBoundLoc;
            return new Vector2f(bound.getLocation());
        }
    }

    public static class WeaponLocTracker extends BindingLocTracker<WeaponAPI> {
        public float angleOffset;
        public float distance;

        // Bind to absolute angle.
        public WeaponLocTracker(WeaponAPI bound, float angleOffset, float distance) {
            this.bound = bound;
            this.angleOffset = angleOffset;
            this.distance = distance;
            this.lastBoundLoc = getCurrentBoundLoc();
        }

        // Set loc: angle to target loc
        public WeaponLocTracker(WeaponAPI bound, Vector2f targetLoc) {
            this.bound = bound;
            this.angleOffset = MathUtils.getShortestRotation(bound.getCurrAngle(), VectorUtils.getAngle(
                    bound.getLocation(), targetLoc
            ));
            this.distance = MathUtils.getDistance(bound.getLocation(), targetLoc);
            this.lastBoundLoc = getCurrentBoundLoc();
        }

        @Override
        protected Vector2f getCurrentBoundLoc() {
            if (bound == null || bound.getShip() == null || !bound.getShip().isAlive()) return lastBoundLoc;
            return MathUtils.getPointOnCircumference(bound.getLocation(), distance, bound.getCurrAngle() + angleOffset);
        }
    }
}
