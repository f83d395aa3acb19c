/*
 * Side and control checks for combat entities, each made by comparing owner ids or the engine's
 * player ship. The player checks build on one another: isOnPlayerSide tests the owner,
 * isShipOwnedByPlayer also excludes allies, and isTotallyControlledByPlayer adds the autopilot
 * check to isPlayerCurrentShip.
 */
package data.scripts.utils.AL;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;

/**
 * Which side an entity fights on. Owner 0 is the player's side.
 */
public final class OwnerUtils {
    private static final int PLAYER_OWNER = 0;

    public static boolean isSameOwner(CombatEntityAPI a, CombatEntityAPI b) {
        // Any equal owner ids match, not only the player's, so two enemy ships also count as the
        // same owner.
        return a.getOwner() == b.getOwner();
    }

    /**
     * The player's own ships; allies fight on the player's side but are not owned by the player.
     */
    public static boolean isShipOwnedByPlayer(ShipAPI ship) {
        return isOnPlayerSide(ship) && !ship.isAlly();
    }

    /**
     * Allies included.
     */
    public static boolean isOnPlayerSide(ShipAPI ship) {
        return ship.getOwner() == PLAYER_OWNER;
    }

    public static boolean isPlayerCurrentShip(CombatEngineAPI engine, ShipAPI ship) {
        // Compares references, so it is true only for the very ship instance the engine reports.
        return engine.getPlayerShip() == ship;
    }

    /**
     * The player's current ship, flown by hand rather than on autopilot.
     */
    public static boolean isTotallyControlledByPlayer(CombatEngineAPI engine, ShipAPI ship) {
        return isPlayerCurrentShip(engine, ship) && !engine.isUIAutopilotOn();
    }
}
