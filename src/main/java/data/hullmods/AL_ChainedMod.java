/*
 * Makes a ship "chained": small 2.5% gains in flux capacity, dissipation and armor, 2.5% less
 * shield and armor damage taken, plus flat +0.2 and −0.2 shifts on the two chain dynamic stats.
 * Other mods read those stats through AL_BaseHullMod.getChainFactor to scale their own values and
 * tooltips.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import data.scripts.utils.AL.string.DescriptionParams;

public class AL_ChainedMod extends AL_BaseHullMod {
    private static final float CHAINED_FACTOR = 0.2f;
    private static final float GENERAL_FACTOR = 0.025f;

    @Override
    public void init(HullModSpecAPI spec) {
        // Kept as a pass-through so the base init still registers this mod's type.
        super.init(spec);
    }

    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getFluxCapacity().modifyMult(id, 1 + GENERAL_FACTOR);
        stats.getFluxDissipation().modifyMult(id, 1 + GENERAL_FACTOR);

        stats.getShieldDamageTakenMult().modifyMult(id, 1 - GENERAL_FACTOR);
        stats.getArmorDamageTakenMult().modifyMult(id, 1 - GENERAL_FACTOR);

        stats.getArmorBonus().modifyMult(id, 1 + GENERAL_FACTOR);

        // These two shifts reach other mods only through getChainFactor.
        stats.getDynamic().getStat(CHAIN_POSITIVE_MULT).modifyFlat(id, CHAINED_FACTOR);

        stats.getDynamic().getStat(CHAIN_NEGATIVE_MULT).modifyFlat(id, -CHAINED_FACTOR);
    }

    @Override
    public DescriptionParams createDescriptionsParams(int index, ShipAPI.HullSize size) {
        if (index == 0) return DescriptionParams.build(GENERAL_FACTOR * 100).setPercentage();

        if (index == 1) return DescriptionParams.build(i18n_get("chain01"));

        // The 20% text is written out literally and must match CHAINED_FACTOR by hand.
        if (index == 2) return DescriptionParams.build(i18n_get("chain02") + "20%");

        if (index == 3) return DescriptionParams.build(i18n_get("chain03") + "20%");

        return super.createDescriptionsParams(index, size);
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float pad, boolean expanded) {
        // Passes false, so this mod's own tooltip does not add the chain note.
        addSupposedDescriptionSection(tooltip, ship, false);
    }
}
