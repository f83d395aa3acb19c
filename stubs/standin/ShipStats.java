// Stand-in for the game engine's ship stats: a real MutableStat or StatBonus per stat (multipliers and damage-to factors start at 1, others at 0).
package standin;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DynamicStatsAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates one MutableStat or StatBonus per name on first request and reuses it afterwards. Every
 * getter for a name therefore returns the same object, and modifiers added through it persist.
 * Ship sets the entity and the flux capacity and dissipation bases. damageTakenMult builds names
 * that match the typed getters, so both reach the same stat.
 */
public class ShipStats implements MutableShipStatsAPI {
    public final Map<String, MutableStat> stats = new HashMap<>();
    public final Map<String, StatBonus> bonuses = new HashMap<>();
    public final DynamicStats dynamic = new DynamicStats();
    public CombatEntityAPI entity;

    private MutableStat stat(String name) {
        // Picks the base value from the name alone: 1 if the name contains "Mult" or starts with
        // "DamageTo", else 0. Speeds, turn rates, accelerations and the like therefore start at 0
        // until set, where the game starts them from the hull's values.
        return stats.computeIfAbsent(name, k -> new MutableStat(k.contains("Mult") || k.startsWith("DamageTo") ? 1f : 0f));
    }

    private StatBonus bonus(String name) {
        return bonuses.computeIfAbsent(name, k -> new StatBonus());
    }

    /** The damage-taken mult of the damage type the host reads, on armor and hull or on shields: e.g. KineticDamageTakenMult, EnergyShieldDamageTakenMult. */
    public MutableStat damageTakenMult(DamageType type, boolean shield) {
        StringBuilder name = new StringBuilder();
        for (String part : type.name().split("_")) name.append(part.charAt(0)).append(part.substring(1).toLowerCase());
        return stat(name + (shield ? "Shield" : "") + "DamageTakenMult");
    }

    @Override public MutableStat getAcceleration() { return stat("Acceleration"); }
    @Override public MutableStat getAllowZeroFluxAtAnyLevel() { return stat("AllowZeroFluxAtAnyLevel"); }
    @Override public StatBonus getArmorBonus() { return bonus("ArmorBonus"); }
    @Override public MutableStat getArmorDamageTakenMult() { return stat("ArmorDamageTakenMult"); }
    @Override public StatBonus getBallisticAmmoBonus() { return bonus("BallisticAmmoBonus"); }
    @Override public MutableStat getBallisticAmmoRegenMult() { return stat("BallisticAmmoRegenMult"); }
    @Override public MutableStat getBallisticRoFMult() { return stat("BallisticRoFMult"); }
    @Override public MutableStat getBallisticWeaponDamageMult() { return stat("BallisticWeaponDamageMult"); }
    @Override public StatBonus getBallisticWeaponRangeBonus() { return bonus("BallisticWeaponRangeBonus"); }
    @Override public MutableStat getBaseCRRecoveryRatePercentPerDay() { return stat("BaseCRRecoveryRatePercentPerDay"); }
    @Override public MutableStat getBeamDamageTakenMult() { return stat("BeamDamageTakenMult"); }
    @Override public MutableStat getCRPerDeploymentPercent() { return stat("CRPerDeploymentPercent"); }
    @Override public StatBonus getCargoMod() { return bonus("CargoMod"); }
    @Override public MutableStat getCombatEngineRepairTimeMult() { return stat("CombatEngineRepairTimeMult"); }
    @Override public MutableStat getCombatWeaponRepairTimeMult() { return stat("CombatWeaponRepairTimeMult"); }
    @Override public MutableStat getCrewLossMult() { return stat("CrewLossMult"); }
    @Override public MutableStat getDamageToCapital() { return stat("DamageToCapital"); }
    @Override public MutableStat getDamageToCruisers() { return stat("DamageToCruisers"); }
    @Override public MutableStat getDamageToDestroyers() { return stat("DamageToDestroyers"); }
    @Override public MutableStat getDamageToFighters() { return stat("DamageToFighters"); }
    @Override public MutableStat getDamageToFrigates() { return stat("DamageToFrigates"); }
    @Override public MutableStat getDamageToMissiles() { return stat("DamageToMissiles"); }
    @Override public MutableStat getDeceleration() { return stat("Deceleration"); }
    @Override public DynamicStatsAPI getDynamic() { return dynamic; }
    @Override public StatBonus getEffectiveArmorBonus() { return bonus("EffectiveArmorBonus"); }
    @Override public MutableStat getEmpDamageTakenMult() { return stat("EmpDamageTakenMult"); }
    @Override public StatBonus getEnergyAmmoBonus() { return bonus("EnergyAmmoBonus"); }
    @Override public MutableStat getEnergyAmmoRegenMult() { return stat("EnergyAmmoRegenMult"); }
    @Override public MutableStat getEnergyDamageTakenMult() { return stat("EnergyDamageTakenMult"); }
    @Override public MutableStat getEnergyRoFMult() { return stat("EnergyRoFMult"); }
    @Override public MutableStat getEnergyShieldDamageTakenMult() { return stat("EnergyShieldDamageTakenMult"); }
    @Override public MutableStat getEnergyWeaponDamageMult() { return stat("EnergyWeaponDamageMult"); }
    @Override public StatBonus getEnergyWeaponRangeBonus() { return bonus("EnergyWeaponRangeBonus"); }
    @Override public CombatEntityAPI getEntity() { return entity; }
    @Override public MutableStat getFluxCapacity() { return stat("FluxCapacity"); }
    @Override public MutableStat getFluxDissipation() { return stat("FluxDissipation"); }
    @Override public StatBonus getFuelMod() { return bonus("FuelMod"); }
    @Override public MutableStat getHardFluxDissipationFraction() { return stat("HardFluxDissipationFraction"); }
    @Override public StatBonus getHullBonus() { return bonus("HullBonus"); }
    @Override public MutableStat getHullCombatRepairRatePercentPerSecond() { return stat("HullCombatRepairRatePercentPerSecond"); }
    @Override public MutableStat getHullDamageTakenMult() { return stat("HullDamageTakenMult"); }
    /**
     * Starts at 0 because the name has no "Mult", where the game allows armor to reduce damage by
     * up to 85% by default.
     */
    @Override public MutableStat getMaxArmorDamageReduction() { return stat("MaxArmorDamageReduction"); }
    @Override public MutableStat getMaxBurnLevel() { return stat("MaxBurnLevel"); }
    @Override public MutableStat getMaxSpeed() { return stat("MaxSpeed"); }
    @Override public MutableStat getMaxTurnRate() { return stat("MaxTurnRate"); }
    @Override public StatBonus getMissileAmmoBonus() { return bonus("MissileAmmoBonus"); }
    @Override public MutableStat getMissileAmmoRegenMult() { return stat("MissileAmmoRegenMult"); }
    @Override public MutableStat getMissileDamageTakenMult() { return stat("MissileDamageTakenMult"); }
    @Override public MutableStat getMissileRoFMult() { return stat("MissileRoFMult"); }
    @Override public MutableStat getMissileWeaponDamageMult() { return stat("MissileWeaponDamageMult"); }
    @Override public MutableStat getRepairRatePercentPerDay() { return stat("RepairRatePercentPerDay"); }
    @Override public MutableStat getShieldAbsorptionMult() { return stat("ShieldAbsorptionMult"); }
    @Override public StatBonus getShieldArcBonus() { return bonus("ShieldArcBonus"); }
    @Override public MutableStat getShieldDamageTakenMult() { return stat("ShieldDamageTakenMult"); }
    @Override public MutableStat getShieldTurnRateMult() { return stat("ShieldTurnRateMult"); }
    @Override public MutableStat getShieldUnfoldRateMult() { return stat("ShieldUnfoldRateMult"); }
    @Override public MutableStat getShieldUpkeepMult() { return stat("ShieldUpkeepMult"); }
    @Override public MutableStat getSuppliesPerMonth() { return stat("SuppliesPerMonth"); }
    @Override public MutableStat getSuppliesToRecover() { return stat("SuppliesToRecover"); }
    @Override public MutableStat getTimeMult() { return stat("TimeMult"); }
    @Override public MutableStat getTurnAcceleration() { return stat("TurnAcceleration"); }
    @Override public MutableStat getVentRateMult() { return stat("VentRateMult"); }
    @Override public MutableStat getWeaponRangeMultPastThreshold() { return stat("WeaponRangeMultPastThreshold"); }
    @Override public MutableStat getWeaponRangeThreshold() { return stat("WeaponRangeThreshold"); }
    @Override public MutableStat getZeroFluxMinimumFluxLevel() { return stat("ZeroFluxMinimumFluxLevel"); }
    @Override public MutableStat getZeroFluxSpeedBoost() { return stat("ZeroFluxSpeedBoost"); }
}
