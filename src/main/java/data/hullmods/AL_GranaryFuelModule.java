/*
 * The mirror of the granary cargo module: it removes 1000 cargo capacity, adds 1000 fuel capacity
 * and switches the ship to its "_fuel" sprite variant through the shared changeSprite helper,
 * which leaves the sprite alone if no such variant exists. It applies only to the AL_granary base
 * hull.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;

public class AL_GranaryFuelModule extends BaseHullMod {
    private static final float FUEL_CARGO_MODIFICATION = 1000;

    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String slotId) {
        stats.getCargoMod().modifyFlat(slotId, -FUEL_CARGO_MODIFICATION);
        stats.getFuelMod().modifyFlat(slotId, FUEL_CARGO_MODIFICATION);
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        AL_GranaryCargoModule.changeSprite(ship, ship.getHullSpec().getBaseHullId() + "_fuel");
    }

    @Override
    public String getDescriptionParam(int index, HullSize hullSize) {
        // Both values are the literal "1000", matching FUEL_CARGO_MODIFICATION.
        if (index == 0 || index == 1) {
            return "1000";
        } else {
            return null;
        }
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        return ship.getHullSpec().getBaseHullId().equals("AL_granary");
    }
}
