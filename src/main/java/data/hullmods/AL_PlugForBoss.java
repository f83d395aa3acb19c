/*
 * Stat package for boss ships: cheaper upkeep, much faster CR recovery, and roughly ten percent
 * better weapons, defense, flux and range. On every campaign tick, any ship carrying it in the
 * player's fleet has it removed from its variant.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

public class AL_PlugForBoss extends BaseHullMod {

    @Override
    public void advanceInCampaign(FleetMemberAPI member, float amount) {
        if (member.getFleetData() != null) {
            if (member.getFleetData().getFleet().isPlayerFleet()){
                // Removing the mod by this ID means its bonuses stay only on ships outside the
                // player's fleet.
                member.getVariant().removeMod("AL_plugforboss");
            }
        }
    }

    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {

        stats.getSuppliesPerMonth().modifyPercent(id, -30.0f);
        stats.getSuppliesToRecover().modifyPercent(id, -15f);
        stats.getCRPerDeploymentPercent().modifyPercent(id, -50.0f);
        // A ten-thousand-fold multiplier means a 5 percent per day base rate would become 50000
        // percent per day.
        stats.getBaseCRRecoveryRatePercentPerDay().modifyMult(id, 10000.0f);

        stats.getBallisticWeaponDamageMult().modifyMult(id, 1.1f);
        stats.getEnergyWeaponDamageMult().modifyMult(id, 1.1f);
        stats.getMissileWeaponDamageMult().modifyMult(id, 1.1f);

        stats.getHullBonus().modifyPercent(id, 10f);
        // Multipliers below 1 on damage taken: 0.9 means 10 percent less armor damage and 10
        // percent less shield flux per hit.
        stats.getArmorDamageTakenMult().modifyMult(id, 0.9f);
        stats.getShieldAbsorptionMult().modifyMult(id, 0.9f);

        stats.getArmorBonus().modifyPercent(id, 10.0F);
        stats.getFluxCapacity().modifyPercent(id, 10.0F);
        stats.getFluxDissipation().modifyPercent(id, 10.0F);
        stats.getBallisticWeaponRangeBonus().modifyPercent(id, 10.0F);
        stats.getEnergyWeaponRangeBonus().modifyPercent(id, 10.0F);
        stats.getBallisticRoFMult().modifyPercent(id, 10.0F);
        stats.getEnergyRoFMult().modifyPercent(id, 10.0F);
        stats.getMissileRoFMult().modifyPercent(id, 10.0F);
    }

}
