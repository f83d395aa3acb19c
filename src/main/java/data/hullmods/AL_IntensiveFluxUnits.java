/*
 * A hull modification that, every combat frame while the ship is alive, turns two modifiers under
 * the id AL_ifu on or off. Flux dissipation gets +10% while hard flux is below 33%, and shield
 * upkeep gets +25% while total flux is above 66%. Reapplying the same id replaces the earlier
 * value instead of stacking it, and unmodify removes it once the condition fails. Example: hard
 * flux 0.2 with total flux 0.7 turns on both.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.FluxTrackerAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;

public class AL_IntensiveFluxUnits extends BaseHullMod {
    private static final String BUFF_ID = "AL_ifu";
    /**
     * HARD_THRESHOLD is compared with the hard flux level and SOFT_THRESHOLD with the total flux
     * level.
     */
    private static final float HARD_THRESHOLD = 0.33f, SOFT_THRESHOLD = 0.66f;
    private static final float DISSIPATION_BONUS = 10;
    private static final float KEEP_ADDON = 25;

    @Override
    public String getDescriptionParam(int index, HullSize hullSize) {
        // The description strings are literals that repeat the threshold and bonus constants.
        if (index == 0) {
            return "33%";
        } else if (index == 1) {
            return "10%";
        } else if (index == 2) {
            return "66%";
        } else if (index == 3) {
            return "25%";
        } else {
            return null;
        }
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        if (ship.isAlive()) {
            FluxTrackerAPI tracker = ship.getFluxTracker();
            MutableShipStatsAPI stats = ship.getMutableStats();

            if (ship.getHardFluxLevel() < HARD_THRESHOLD) {
                stats.getFluxDissipation().modifyPercent(BUFF_ID, DISSIPATION_BONUS);
            } else {
                stats.getFluxDissipation().unmodify(BUFF_ID);
            }

            if (tracker.getFluxLevel() > SOFT_THRESHOLD) {
                stats.getShieldUpkeepMult().modifyPercent(BUFF_ID, KEEP_ADDON);
            } else {
                stats.getShieldUpkeepMult().unmodify(BUFF_ID);
            }
        }
    }
}
