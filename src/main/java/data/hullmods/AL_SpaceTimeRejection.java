/*
 * Applies a flat −100 modifier to the ship's dynamic "electronic_warfare_flat" stat after ship
 * creation, and only for player-owned ships; the description shows the value as 100%.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.StatBonus;

import data.scripts.utils.AL.OwnerUtils;

public class AL_SpaceTimeRejection extends BaseHullMod {
    private static final float ECM_REJECTION = 100;

    public AL_SpaceTimeRejection() {
    }

    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {

    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // A null ship and any ship not owned by the player get no change.
        if (ship == null || !OwnerUtils.isShipOwnedByPlayer(ship)) return;

        StatBonus electronic_warfare_flat =
                ship.getMutableStats().getDynamic().getMod("electronic_warfare_flat");
        // The modifier is keyed by the hullmod id, so applying it again replaces the entry and
        // does not stack.
        electronic_warfare_flat.modifyFlat(id, -ECM_REJECTION);
    }

    @Override
    public String getDescriptionParam(int index, HullSize hullSize) {
        if (index == 0) return (int) ECM_REJECTION + "%";
        return null;
    }
}
