/*
 * Holds the mod ID and a 0.8 damage-multiplier constant, and turns that multiplier into the first
 * tooltip value.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.ShipAPI;

import data.scripts.utils.AL.advanced.MyBaseHullMod;
import data.scripts.utils.AL.string.DescriptionParams;

public class AL_PenetrationArms extends MyBaseHullMod {
    public static final String MOD_ID = "AL_penetrationarms";

    public static final float FC_DAMAGE_MULTIPLIER = 0.8F;

    @Override
    public DescriptionParams createDescriptionsParams(int index, ShipAPI.HullSize hullSize) {
        // (1 - 0.8) * 100 gives 20, shown as a percentage; any other index goes to the base class.
        if (index == 0) return DescriptionParams.build((1F - FC_DAMAGE_MULTIPLIER) * 100F).setPercentage();

        return super.createDescriptionsParams(index, hullSize);
    }
}
