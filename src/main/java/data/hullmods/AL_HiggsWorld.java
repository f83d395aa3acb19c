/*
 * A hull modification whose only stat effect is a flat +0.15 on the ship's hard flux dissipation
 * fraction, applied before ship creation. The after-creation hook does nothing and every ship is
 * accepted. The tooltip values are fixed strings; only index 6, "15%", corresponds to a stat
 * change in this class.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import data.scripts.utils.AL.Constants;

public class AL_HiggsWorld extends BaseHullMod {
    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
    }

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String slotId) {
        stats.getHardFluxDissipationFraction().modifyFlat(slotId, 0.15f);
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        if (index == 0) {
            return "3";
        } else if (index == 1) {
            return "20%";
        } else if (index == 2) {
            return "6%";
        } else if (index == 3) {
            return Constants.hullMod_i18n.get("hw_desc_token0");
        } else if (index == 4) {
            return "3";
        } else if (index == 5) {
            return "50%";
        } else if (index == 6) {
            // Shows the 0.15 fraction added in applyEffectsBeforeShipCreation as a percentage.
            return "15%";
        } else {
            return null;
        }
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        return true;
    }
}
