// Stand-in for LazyLib's type, holding only what the mod calls.
package org.lazywizard.lazylib.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import java.util.ArrayList;
import java.util.List;
import org.lazywizard.lazylib.MathUtils;

/** Queries over the current combat engine's lists; an enemy is anything with another owner. */
public class AIUtils {
    /** Living, non-hulk ships of another owner than the entity's. */
    public static List<ShipAPI> getEnemiesOnMap(CombatEntityAPI entity) {
        List<ShipAPI> result = new ArrayList<>();
        for (ShipAPI ship : Global.getCombatEngine().getShips()) {
            if (ship.getOwner() != entity.getOwner() && ship.isAlive() && !ship.isHulk()) result.add(ship);
        }
        return result;
    }

    /** Enemies whose collision circle is within range of the entity's. */
    public static List<ShipAPI> getNearbyEnemies(CombatEntityAPI entity, float range) {
        List<ShipAPI> result = new ArrayList<>();
        for (ShipAPI ship : getEnemiesOnMap(entity)) {
            if (MathUtils.isWithinRange(entity, ship, range)) result.add(ship);
        }
        return result;
    }

    /** Missiles of another owner whose collision circle is within range of the entity's. */
    public static List<MissileAPI> getNearbyEnemyMissiles(CombatEntityAPI entity, float range) {
        List<MissileAPI> result = new ArrayList<>();
        for (MissileAPI missile : Global.getCombatEngine().getMissiles()) {
            if (missile.getOwner() != entity.getOwner() && MathUtils.isWithinRange(entity, missile, range)) result.add(missile);
        }
        return result;
    }

    /** The system can be used or toggled: it is neither winding down, cooling down nor out of ammo, and the ship is neither overloaded nor venting. */
    public static boolean canUseSystemThisFrame(ShipAPI ship) {
        ShipSystemAPI system = ship.getSystem();
        return system != null && !system.isChargedown() && !system.isCoolingDown() && !system.isOutOfAmmo()
                && !ship.getFluxTracker().isOverloadedOrVenting();
    }
}
