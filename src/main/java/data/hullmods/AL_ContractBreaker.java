/*
 * Each combat frame, lets every carrier wing hold one fighter beyond its spec size by granting an
 * extra deployment when exactly one is missing, and clearing it once the wing is full. The
 * replacement duration grows with the spec's fighter count, and the description params show the
 * same numbers.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.FighterLaunchBayAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;

public class AL_ContractBreaker extends BaseHullMod {
    private static final int EXTRA_FIGHTER_NUMBER = 1;

    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Indices 1–3 are the same durations as the switch below and must be kept in step with it.
        if (index == 0) return "" + EXTRA_FIGHTER_NUMBER;

        if (index == 1) return "15";
        if (index == 2) return "30";
        if (index == 3) return "45";

        return null;
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        for (FighterLaunchBayAPI bay : ship.getLaunchBaysCopy()) {
            if (bay.getWing() != null) {
                FighterWingSpecAPI spec = bay.getWing().getSpec();
                int wingAmount = spec.getNumFighters() + EXTRA_FIGHTER_NUMBER;

                // At the enlarged size the extra deployment is cleared so no more are granted.
                if (bay.getWing().getWingMembers().size() == wingAmount) {
                    bay.setExtraDeployments(0);
                } else if (wingAmount - bay.getWing().getWingMembers().size() == EXTRA_FIGHTER_NUMBER) {
                    float extraDuration;

                    // One fighter gives 15, two give 30, and any other count, including zero,
                    // gives 45.
                    switch (spec.getNumFighters()) {
                        case 1:
                            extraDuration = 15f;
                            break;
                        case 2:
                            extraDuration = 30f;
                            break;
                        default:
                            extraDuration = 45f;
                    }

                    bay.setExtraDeployments(EXTRA_FIGHTER_NUMBER);
                    // The limit is the spec size plus one, so the extra deployment never goes past
                    // the enlarged wing.
                    bay.setExtraDeploymentLimit(wingAmount);
                    bay.setExtraDuration(extraDuration);
                }
            }
        }
    }
}
