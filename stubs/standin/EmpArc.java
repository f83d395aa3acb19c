// Stand-in for the game engine's EMP arc: from a point to a target location; drawing values dropped.
package standin;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.EmpArcEntityAPI;
import org.lwjgl.util.vector.Vector2f;

public class EmpArc extends CombatEntity implements EmpArcEntityAPI {
    public final Vector2f targetLocation;
    public final CombatEntityAPI target;
    public boolean singleFlicker;
    /** What the arc dealt to its target (0 for a visual arc). */
    public float damage, emp;

    public EmpArc(Vector2f from, CombatEntityAPI target, Vector2f targetLocation) {
        location = new Vector2f(from);
        this.target = target;
        this.targetLocation = new Vector2f(targetLocation);
    }

    @Override public Vector2f getTargetLocation() { return targetLocation; }
    @Override public void setSingleFlickerMode() { singleFlicker = true; }
}
