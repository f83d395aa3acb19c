// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

public interface MutableShipStatsAPI {
    MutableStat getAcceleration();

    MutableStat getAllowZeroFluxAtAnyLevel();

    StatBonus getArmorBonus();

    MutableStat getArmorDamageTakenMult();

    StatBonus getBallisticAmmoBonus();

    MutableStat getBallisticAmmoRegenMult();

    MutableStat getBallisticRoFMult();

    MutableStat getBallisticWeaponDamageMult();

    StatBonus getBallisticWeaponRangeBonus();

    MutableStat getBaseCRRecoveryRatePercentPerDay();

    MutableStat getBeamDamageTakenMult();

    MutableStat getCRPerDeploymentPercent();

    StatBonus getCargoMod();

    MutableStat getCombatEngineRepairTimeMult();

    MutableStat getCombatWeaponRepairTimeMult();

    MutableStat getCrewLossMult();

    MutableStat getDamageToCapital();

    MutableStat getDamageToCruisers();

    MutableStat getDamageToDestroyers();

    MutableStat getDamageToFighters();

    MutableStat getDamageToFrigates();

    MutableStat getDamageToMissiles();

    MutableStat getDeceleration();

    DynamicStatsAPI getDynamic();

    StatBonus getEffectiveArmorBonus();

    MutableStat getEmpDamageTakenMult();

    StatBonus getEnergyAmmoBonus();

    MutableStat getEnergyAmmoRegenMult();

    MutableStat getEnergyDamageTakenMult();

    MutableStat getEnergyRoFMult();

    MutableStat getEnergyShieldDamageTakenMult();

    MutableStat getEnergyWeaponDamageMult();

    StatBonus getEnergyWeaponRangeBonus();

    CombatEntityAPI getEntity();

    MutableStat getFluxCapacity();

    MutableStat getFluxDissipation();

    StatBonus getFuelMod();

    MutableStat getHardFluxDissipationFraction();

    StatBonus getHullBonus();

    MutableStat getHullCombatRepairRatePercentPerSecond();

    MutableStat getHullDamageTakenMult();

    MutableStat getMaxArmorDamageReduction();

    MutableStat getMaxBurnLevel();

    MutableStat getMaxSpeed();

    MutableStat getMaxTurnRate();

    StatBonus getMissileAmmoBonus();

    MutableStat getMissileAmmoRegenMult();

    MutableStat getMissileDamageTakenMult();

    MutableStat getMissileRoFMult();

    MutableStat getMissileWeaponDamageMult();

    MutableStat getRepairRatePercentPerDay();

    MutableStat getShieldAbsorptionMult();

    StatBonus getShieldArcBonus();

    MutableStat getShieldDamageTakenMult();

    MutableStat getShieldTurnRateMult();

    MutableStat getShieldUnfoldRateMult();

    MutableStat getShieldUpkeepMult();

    MutableStat getSuppliesPerMonth();

    MutableStat getSuppliesToRecover();

    MutableStat getTimeMult();

    MutableStat getTurnAcceleration();

    MutableStat getVentRateMult();

    MutableStat getWeaponRangeMultPastThreshold();

    MutableStat getWeaponRangeThreshold();

    MutableStat getZeroFluxMinimumFluxLevel();

    MutableStat getZeroFluxSpeedBoost();
}
