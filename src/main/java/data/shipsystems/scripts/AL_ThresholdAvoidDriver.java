/*
 * Ship system script that boosts speed by up to 20%, and acceleration, deceleration and turning by
 * up to 100%, in proportion to the effect level. It cuts hull, armor and EMP damage taken by half
 * at any effect level. unapply removes all of these.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import data.scripts.utils.AL.Constants;

public class AL_ThresholdAvoidDriver extends BaseShipSystemScript {
    private static final float DAMAGE_REDUCTION_FACTOR = 0.5f;
    private static final float MANEUVERABILITY_BONUS = 100f;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        stats.getMaxSpeed().modifyPercent(id, 20f * effectLevel);
        stats.getAcceleration().modifyPercent(id, MANEUVERABILITY_BONUS * effectLevel);
        stats.getDeceleration().modifyPercent(id, MANEUVERABILITY_BONUS * effectLevel);
        stats.getTurnAcceleration().modifyPercent(id, MANEUVERABILITY_BONUS * effectLevel);
        stats.getMaxTurnRate().modifyPercent(id, MANEUVERABILITY_BONUS * effectLevel);
        // Overwriting effectLevel makes the damage cut a fixed 50% from the first frame instead of
        // ramping with the speed bonus.
        effectLevel = 1f;
        stats.getHullDamageTakenMult().modifyMult(id, 1f - DAMAGE_REDUCTION_FACTOR * effectLevel);
        stats.getArmorDamageTakenMult().modifyMult(id, 1f - DAMAGE_REDUCTION_FACTOR * effectLevel);
        stats.getEmpDamageTakenMult().modifyMult(id, 1f - DAMAGE_REDUCTION_FACTOR * effectLevel);
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        stats.getMaxSpeed().unmodify(id);
        stats.getAcceleration().unmodify(id);
        stats.getDeceleration().unmodify(id);
        stats.getTurnAcceleration().unmodify(id);
        stats.getHullDamageTakenMult().unmodify(id);
        stats.getArmorDamageTakenMult().unmodify(id);
        stats.getEmpDamageTakenMult().unmodify(id);
        stats.getMaxTurnRate().unmodify(id);
    }

    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        if (index == 0) {
            // Row 0 shows the fixed 50% cut; row 1 shows the scaled bonus, e.g. +50% at effect
            // level 0.5.
            return new StatusData("-" + (int) (DAMAGE_REDUCTION_FACTOR * 100f) + "%" + Constants.sys_i18n.get("tad0"), false);
        } else if (index == 1) {
            return new StatusData(Constants.sys_i18n.get("maneuver") + " + " + (int) (MANEUVERABILITY_BONUS * effectLevel) + "%", false);
        }
        // Other rows fall back to the base class.
        return super.getStatusData(index, state, effectLevel);
    }
}
