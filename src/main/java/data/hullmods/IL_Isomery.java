/*
 * Trades higher upkeep for resistances. Before creation it raises monthly and recovery supplies by
 * 50%, doubles crew losses, and cuts EMP and energy damage taken. During combat, ships not owned
 * by the player also get a one-time random reduction of up to 25% each to shield, hull and armor
 * damage taken, and a flag saved through DataUtils keeps this to one application. The tooltip adds
 * a negative-effects heading with an image and the 25% figure.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.OwnerUtils;

import java.awt.Color;
import java.util.Random;

public class IL_Isomery extends BaseHullMod {

    private static final float SUPPLY_COST = 50;
    private static final float CREW_LOSS = 100;
    private static final float EMP_REDUCTION = 25;
    private static final float ENERGY_REDUCTION = 10;
    private static final float ATTR_FLOATING_PERCENT = 25;

    private static final String ID = "IL_isomery";
    private static final String KEY = "IL_IsomeryDataKey";


    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getSuppliesPerMonth().modifyPercent(id, SUPPLY_COST);
        stats.getSuppliesToRecover().modifyPercent(id, SUPPLY_COST);
        // 1 + 100 × 0.01 = 2, so crew losses double.
        stats.getCrewLossMult().modifyMult(id, 1 + CREW_LOSS * 0.01f);


        stats.getEmpDamageTakenMult().modifyMult(id, 1 - EMP_REDUCTION * 0.01f);

        stats.getEnergyDamageTakenMult().modifyMult(id, 1 - ENERGY_REDUCTION * 0.01f);
        stats.getEnergyShieldDamageTakenMult().modifyMult(id, 1 - ENERGY_REDUCTION * 0.01f);
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        if (!ship.isAlive()) return;
        if (OwnerUtils.isShipOwnedByPlayer(ship)) return;
        // The saved flag means the reductions were already applied to this ship, so this check
        // stops them being applied again every frame.
        if (DataUtils.getData(KEY, ship) != null) return;
        // Seeded from the hash of the ship id, so the same id always yields the same three rolls.
        Random random = new Random(ship.getId().hashCode());
        MutableShipStatsAPI stats = ship.getMutableStats();
        // E.g. a roll of 0.4 gives 1 − 0.25 × 0.4 = 0.9, a 10% reduction; each multiplier falls
        // between 0.75 and 1.
        stats.getShieldDamageTakenMult().modifyMult(ID, 1 - ATTR_FLOATING_PERCENT * 0.01f * random.nextFloat());
        stats.getHullDamageTakenMult().modifyMult(ID, 1 - ATTR_FLOATING_PERCENT * 0.01f * random.nextFloat());
        stats.getArmorDamageTakenMult().modifyMult(ID, 1 - ATTR_FLOATING_PERCENT * 0.01f * random.nextFloat());

        DataUtils.saveData(KEY, ship, true);
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        if (!isForModSpec) {
            float opad = 5f;           // 上一段距离
            final Color h = Misc.getNegativeHighlightColor();
            final Color gray = Misc.getHighlightColor();
            final Color gold = Misc.getDarkPlayerColor();
            tooltip.addSectionHeading(
                    Constants.hullMod_i18n.get("negative_title"),
                    h, gold, Alignment.MID, opad * 2f);

            String path = "graphics/portraits/portraits_immortallight.png";
            tooltip.beginImageWithText(path, 32f)
                    .addPara(Constants.hullMod_i18n.get("il_isomery_1"), 16f, gray, "25%");
            tooltip.addImageWithText(0);
        }
    }

    @Override
    public String getDescriptionParam(int index, HullSize hullSize) {
        // Indices 0 to 3 give the crew loss, the supply cost, the random range and the energy
        // reduction; any other index returns null.
        if (index == 0) return (int) CREW_LOSS + "%";
        if (index == 1) return (int) SUPPLY_COST + "%";
        if (index == 2) return (int) ATTR_FLOATING_PERCENT + "%";
        if (index == 3) return (int) ENERGY_REDUCTION + "%";
        return null;
    }

}
