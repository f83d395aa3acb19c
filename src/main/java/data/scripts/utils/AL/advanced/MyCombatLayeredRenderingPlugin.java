/*
 * A layered render plugin that can be tied to a combat entity. Each frame it moves its own entity
 * to the linked entity's location, then calls advanceImpl, the empty hook for subclasses. Setting
 * expired ends it early.
 */
package data.scripts.utils.AL.advanced;

import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEntityAPI;

public class MyCombatLayeredRenderingPlugin<T extends CombatEntityAPI> extends BaseCombatLayeredRenderingPlugin {

    protected T linked;

    protected boolean expired;

    protected void setLinked(T linked) {
        this.linked = linked;
    }

    @Override
    public void advance(float amount) {
        if (linked != null) {
            entity.getLocation().set(linked.getLocation());
        }
        advanceImpl(amount);
    }

    protected void advanceImpl(float amount) {
    }

    @Override
    public float getRenderRadius() {
        // The radius tracks the linked entity: a collision radius of 50 gives 150.
        return linked.getCollisionRadius() + 100f;
    }

    @Override
    public boolean isExpired() {
        return expired || super.isExpired();
    }
}
