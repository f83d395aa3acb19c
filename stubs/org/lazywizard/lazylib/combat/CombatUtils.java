// Stand-in for LazyLib's type, holding only what the mod calls.
package org.lazywizard.lazylib.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import java.util.ArrayList;
import java.util.List;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/** Queries over the current combat engine's lists; ranges are measured to the entities' collision circles. */
public class CombatUtils {
    public static List<ShipAPI> getShipsWithinRange(Vector2f location, float range) {
        return withinRange(Global.getCombatEngine().getShips(), location, range);
    }

    public static List<MissileAPI> getMissilesWithinRange(Vector2f location, float range) {
        return withinRange(Global.getCombatEngine().getMissiles(), location, range);
    }

    /** Ships, projectiles (missiles among them) and asteroids. */
    public static List<CombatEntityAPI> getEntitiesWithinRange(Vector2f location, float range) {
        CombatEngineAPI engine = Global.getCombatEngine();
        List<CombatEntityAPI> result = new ArrayList<>(withinRange(engine.getShips(), location, range));
        result.addAll(withinRange(engine.getProjectiles(), location, range));
        result.addAll(withinRange(engine.getAsteroids(), location, range));
        return result;
    }

    private static <T extends CombatEntityAPI> List<T> withinRange(List<T> entities, Vector2f location, float range) {
        List<T> result = new ArrayList<>();
        for (T entity : entities) {
            if (MathUtils.getDistance(entity, location) <= range) result.add(entity);
        }
        return result;
    }

    /** Pushes the entity along the direction: its velocity changes by force / mass (mass taken as at least 1). */
    public static void applyForce(CombatEntityAPI entity, Vector2f direction, float force) {
        applyForce(entity, VectorUtils.getFacing(direction), force);
    }

    /** Pushes the entity towards the angle (degrees): its velocity changes by force / mass (mass taken as at least 1). */
    public static void applyForce(CombatEntityAPI entity, float angle, float force) {
        Vector2f change = MathUtils.getPointOnCircumference(null, force / Math.max(1f, entity.getMass()), angle);
        Vector2f.add(entity.getVelocity(), change, entity.getVelocity());
    }
}
