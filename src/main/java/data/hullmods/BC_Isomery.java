/*
 * Before ship creation, cuts EMP damage taken to 0.75 and energy damage taken to 0.9, on hull and
 * shields alike, and supplies both percentages to the description.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;

public class BC_Isomery extends BaseHullMod {
    private static final float EMP_REDUCTION = 25;
    private static final float ENERGY_REDUCTION = 10;

    public BC_Isomery() {

    }

    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // 1 − 25 × 0.01 gives a 0.75 multiplier; the energy lines below give 1 − 10 × 0.01 = 0.9.
        stats.getEmpDamageTakenMult().modifyMult(id, 1 - EMP_REDUCTION * 0.01f);

        stats.getEnergyDamageTakenMult().modifyMult(id, 1 - ENERGY_REDUCTION * 0.01f);
        stats.getEnergyShieldDamageTakenMult().modifyMult(id, 1 - ENERGY_REDUCTION * 0.01f);
    }

    @Override
    public String getDescriptionParam(int index, HullSize hullSize) {
        if (index == 0) return (int) EMP_REDUCTION + "%";
        if (index == 1) return (int) ENERGY_REDUCTION + "%";
        return null;
    }
}
