/*
 * A hull mod for carriers. Every fighter the ship launches gets 10% more damage against each ship
 * size. It also gets more flux capacity and dissipation, scaled by how many capacitors and vents
 * the carrier has fitted. In combat, each fighter close enough to the carrier also deals more
 * damage to fighters and missiles. The flux bonus uses one formula for both the tooltip table and
 * the fighters: the capacitor or vent fill ratio raised to 1.5, times a hull-size percentage and a
 * chain factor. advanceInCombat rechecks fighter distances every unpaused frame, and for the
 * player's ship it shows the average in-range bonus as a status line.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.SkillsChangeRemoveVentsCapsEffect;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.string.DescriptionParams;

import java.awt.Color;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;

/**
 近空制导设备
 */
public class AL_AirRightEquipment extends AL_BaseHullMod {

    /**
     * Percent per hull size; getFluxBonusMultiplier divides it by 100 and multiplies by the chain
     * factor. Only the four listed hull sizes have entries.
     */
    private static final Map<HullSize, Float> FlUX_MULTIPLIER_MAP = new EnumMap<>(HullSize.class);
    /**
     * Fraction of the wing's range that marks the edge of the proximity buff: at 0.6, a wing range
     * of 3000 gives an 1800-unit radius.
     */
    private final static float WING_RANGE_THRESHOLD_FACTOR = 0.6f;
    /**
     * Largest extra damage to fighters and missiles, reached at zero distance; also scales the
     * average shown on the status line.
     */
    private final static float FIGHTER_DAMAGE_BONUS = 0.25f;
    /**
     * Extra multiplier against frigates through capital ships, given to every spawned fighter.
     */
    private final static float SHIP_DAMAGE_BONUS = 0.10f;
    static {
        FlUX_MULTIPLIER_MAP.put(HullSize.FRIGATE, 20f);
        FlUX_MULTIPLIER_MAP.put(HullSize.DESTROYER, 30f);
        FlUX_MULTIPLIER_MAP.put(HullSize.CRUISER, 40f);
        FlUX_MULTIPLIER_MAP.put(HullSize.CAPITAL_SHIP, 50f);
    }



    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        if (ship != null) {
            List<String> wings = ship.getVariant().getWings();
            if (!wings.isEmpty()) {
                // Worked example: 25 of 50 allowed capacitors gives 0.5^1.5 ≈ 0.354. A cruiser
                // with chain factor 1 then multiplies that by 0.4, so its fighters show about 14%
                // more capacity.
                float bonus1 = getCapacitorBonus(ship);
                float bonus2 = getVentBonus(ship);
                //算上链式系数
                float mult = getFluxBonusMultiplier(ship);
                bonus1 *= mult;
                bonus2 *= mult;
                // Gray marks a zero bonus, such as no vents fitted, so that column reads as
                // inactive.
                Color color1 = bonus1 == 0 ? Misc.getGrayColor() : Misc.getPositiveHighlightColor();
                Color color2 = bonus2 == 0 ? Misc.getGrayColor() : Misc.getPositiveHighlightColor();
                tooltip.beginTable(Misc.getBasePlayerColor(), Misc.getDarkPlayerColor(), Misc.getBrightPlayerColor(), 20,
                        i18n_get("are_mod_LPC_optimization_detail_wing"), width * 0.3f,
                        i18n_format("are_mod_LPC_optimization_detail_capacity", DescriptionParams.build(bonus1 * 100).setPercentage().toString()), width * 0.35f,
                        i18n_format("are_mod_LPC_optimization_detail_dissipation", DescriptionParams.build(bonus2 * 100).setPercentage().toString()), width * 0.35f
                );
                // Rows follow wing slot order, and a slot whose wing spec or hull spec is null
                // adds no row. With capacity 200 and bonus 0.141 a row reads 228(+28), since the
                // int casts truncate both values.
                for (int i = 0; i < wings.size(); i++) {
                    FighterWingSpecAPI wingSpec = ship.getVariant().getWing(i);
                    if (wingSpec != null) {
                        ShipHullSpecAPI spec = wingSpec.getVariant().getHullSpec();
                        if (spec != null) {
                            tooltip.addRow(Misc.getBasePlayerColor(), wingSpec.getWingName(), color1,
                                    (int) (spec.getFluxCapacity() * (1 + bonus1)) + "(+" + (int) (spec.getFluxCapacity() * bonus1) + ")", color2,
                                    (int) (spec.getFluxDissipation() * (1 + bonus2)) + "(+" + (int) (spec.getFluxDissipation() * bonus2) + ")");
                        }
                    }
                }
                // The first argument is the text the table shows when no rows were added.
                tooltip.addTable("N/A", 0, 10);
            }
        }
        // Added whether or not a ship or any wings exist.
        addSupposedDescriptionSection(tooltip, ship, true);
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        CombatEngineAPI engine = Global.getCombatEngine();
        // Skipped while paused, so modifiers and glow keep their last values; a dead or removed
        // carrier stops updating its fighters.
        if (engine != null && engine.isEntityInPlay(ship) && !engine.isPaused() && ship.isAlive()) {
            float range;
            FighterWingAPI wing;
            ShipAPI fighting;
            // bonusSum sums the in-range bonuses and count tallies the in-range fighters; together
            // they give the average shown to the player.
            float bonus, value, bonusSum = 0.0f;
            int count = 0;
            List<FighterWingAPI> wings = ship.getAllWings();
            for (FighterWingAPI aWing : wings) {
                List<ShipAPI> fs = aWing.getWingMembers();
                wing = aWing;
                range = wing.getRange();
                for (ShipAPI fighting1 : fs) {
                    fighting = fighting1;
                    // Ratio of distance to the buff radius: 0 at the carrier, 1 at the edge, above
                    // 1 outside.
                    bonus = MathUtils.getDistance(ship.getLocation(), fighting.getLocation()) / (range * WING_RANGE_THRESHOLD_FACTOR);
                    // Outside the radius both multipliers are removed by their ID, which leaves
                    // other modifiers on the fighter in place; such fighters are not counted in
                    // the average.
                    if (bonus > 1f) {
                        //超过范围，去除buff
                        fighting.getMutableStats().getDamageToFighters().unmodify("AL_air_right_buff");
                        fighting.getMutableStats().getDamageToMissiles().unmodify("AL_air_right_buff");
                    } else {
                        //亮度逻辑
                        bonus = 1f - bonus;
                        // After inversion, closer fighters get more: one at half the radius gets
                        // bonus 0.5, value 1.125 (12.5% more damage) and glow strength 0.5.
                        value = 1f + bonus * FIGHTER_DAMAGE_BONUS;
                        // Reapplied every frame under one fixed ID, so the multiplier is replaced
                        // as distance changes rather than stacked.
                        fighting.getMutableStats().getDamageToFighters().modifyMult("AL_air_right_buff", value);
                        fighting.getMutableStats().getDamageToMissiles().modifyMult("AL_air_right_buff", value);
                        fighting.setWeaponGlow(bonus, Constants.SOLID_PURPLE_1, EnumSet.of(WeaponAPI.WeaponType.MISSILE, WeaponAPI.WeaponType.BALLISTIC, WeaponAPI.WeaponType.ENERGY));
                        count++;
                        bonusSum += bonus;
                    }
                }
            }
            // bonusSum / count × 25 gives the average percentage: two fighters at 0.5 and 1.0
            // average 0.75, shown as 18%. With no fighter in range, 0/0 is NaN, which the int cast
            // turns into 0.
            if (ship == engine.getPlayerShip() && !wings.isEmpty()) {
                engine.maintainStatusForPlayerShip(this, "graphics/icons/hullsys/targeting_feed.png",
                        i18n_get("are_mod_near_air_control_name"),
                        i18n_get("averageBonusLevel") + ":" + ((int) (bonusSum / count * 100f * FIGHTER_DAMAGE_BONUS)) + "%", false);
            }
        }
    }

    @Override
    public DescriptionParams createDescriptionsParams(int index, HullSize hullSize) {
        // Each index fills one placeholder in the mod description; any index past 5 falls back to
        // the base class.
        if (index == 0) {
            return DescriptionParams.build(i18n_get("are_mod_near_air_control_name"));
        }
        else if (index == 1) {
            return DescriptionParams.build(SHIP_DAMAGE_BONUS * 100f).setPercentage();
        }else if(index == 2){
            return DescriptionParams.build(FIGHTER_DAMAGE_BONUS*100f).setPercentage();
        }else if(index == 3){
            return DescriptionParams.build(WING_RANGE_THRESHOLD_FACTOR * 100f).setPercentage();
        }else if(index == 4){
            return DescriptionParams.build(i18n_get("are_mod_LPC_optimization_name"));
        }else if(index == 5){
            return DescriptionParams.build(FlUX_MULTIPLIER_MAP).setPercentage();
        }
        return super.createDescriptionsParams(index, hullSize);
    }

    @Override
    public String getDescriptionParam(int index, HullSize hullSize, ShipAPI ship) {
        // Without a ship, the hull-size-only placeholder is used. With one, only index 5, the flux
        // multiplier map, is adjusted by the chain factor, using the same true flag as
        // getFluxBonusMultiplier.
        if (ship == null) return getDescriptionParam(index, hullSize);
        if(index == 5) return modifiedParamsByChainFactor(index,hullSize,ship,true); else
            return super.getDescriptionParam(index, hullSize, ship);
    }

    @Override
    public void applyEffectsToFighterSpawnedByShip(ShipAPI fighter, ShipAPI ship, String id) {
        // Same bonus and multiplier calculation as the tooltip table, so the numbers shown there
        // match what the fighters receive.
        float bonus1 = getCapacitorBonus(ship);
        float bonus2 = getVentBonus(ship);
        float mult = getFluxBonusMultiplier(ship);
        MutableShipStatsAPI stats = fighter.getMutableStats();
        stats.getDamageToFrigates().modifyMult(id,1f+SHIP_DAMAGE_BONUS);
        stats.getDamageToDestroyers().modifyMult(id,1f+SHIP_DAMAGE_BONUS);
        stats.getDamageToCruisers().modifyMult(id,1f+SHIP_DAMAGE_BONUS);
        stats.getDamageToCapital().modifyMult(id,1f+SHIP_DAMAGE_BONUS);
        stats.getFluxCapacity().modifyMult(id, 1f + bonus1 * mult);
        stats.getFluxDissipation().modifyMult(id, 1f + bonus2 * mult);
    }

    /**链式增益系数*/
    private float getFluxBonusMultiplier(ShipAPI ship){
        // A destroyer (30) with chain factor 1 yields 0.3.
        return  FlUX_MULTIPLIER_MAP.get(ship.getHullSize()) * getChainFactor(ship,true) / 100f;
    }

    private float getCapacitorBonus(ShipAPI ship) {
        // Fill ratio of capacitors against the maximum allowed for this hull size and the
        // captain's fleet-commander stats, raised to 1.5 so that partial fills count for less:
        // half full gives about 0.354, full gives 1.
        return (float) Math.pow(((float) ship.getVariant().getNumFluxCapacitors()
                        / SkillsChangeRemoveVentsCapsEffect.getMaxCaps(ship.getHullSize(), ship.getCaptain().getFleetCommanderStats())),
                1.5);
    }

    private float getVentBonus(ShipAPI ship) {
        // Same curve as getCapacitorBonus, applied to vents and the vent maximum.
        return (float) Math.pow(((float) ship.getVariant().getNumFluxVents()
                        / SkillsChangeRemoveVentsCapsEffect.getMaxVents(ship.getHullSize(), ship.getCaptain().getFleetCommanderStats())),
                1.5);
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        // A ship with no fighter bays gets its own reason; otherwise the base class decides.
        return ship.getNumFighterBays() <= 0 ? i18n_get("hasNoFighterBays") : super.getUnapplicableReason(ship);
    }
}
