// Stand-in for LazyLib's type, holding only what the mod calls.
package org.lazywizard.lazylib.combat.entities;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/** A point fixed to an anchor entity: it moves and turns with the anchor. */
public class AnchoredEntity extends SimpleEntity {
    private final CombatEntityAPI anchor;
    /** The point's offset from the anchor, in the anchor's frame (facing 0). */
    private final Vector2f relativeLocation;

    /** The location is in world coordinates at the time of the call. */
    public AnchoredEntity(CombatEntityAPI anchor, Vector2f location) {
        super(new Vector2f(location));
        this.anchor = anchor;
        relativeLocation = VectorUtils.rotate(Vector2f.sub(location, anchor.getLocation(), null), -anchor.getFacing());
    }

    /** Recomputed from the anchor on each call. */
    @Override
    public Vector2f getLocation() {
        Vector2f location = super.getLocation();
        Vector2f.add(anchor.getLocation(), VectorUtils.rotate(relativeLocation, anchor.getFacing(), location), location);
        return location;
    }

    @Override
    public Vector2f getVelocity() {
        return anchor.getVelocity();
    }

    @Override
    public float getFacing() {
        return anchor.getFacing();
    }
}
