/*
 * Fixed trade-off mode: while active the ship takes 30% more armor and shield damage and gains 15%
 * speed, acceleration, braking, turning and damage for energy, ballistic and missile weapons. The
 * bonuses ignore effectLevel, so they apply in full from the first apply call until unapply
 * removes all of them under id.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import data.scripts.utils.AL.Constants;

public class AL_BattleMode extends BaseShipSystemScript {

	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
		// The status texts below repeat these numbers as literals, so change both together.
		float incomingBonus = 30f;
		float bonus = 15f;

		stats.getArmorDamageTakenMult().modifyPercent(id, incomingBonus);
		stats.getShieldDamageTakenMult().modifyPercent(id, incomingBonus);

		stats.getMaxSpeed().modifyPercent(id, bonus);
		stats.getAcceleration().modifyPercent(id, bonus);
		stats.getDeceleration().modifyPercent(id, bonus);
		stats.getMaxTurnRate().modifyPercent(id, bonus);
		stats.getTurnAcceleration().modifyPercent(id, bonus);

		stats.getEnergyWeaponDamageMult().modifyPercent(id, bonus);
		stats.getBallisticWeaponDamageMult().modifyPercent(id, bonus);
		stats.getMissileWeaponDamageMult().modifyPercent(id, bonus);
	}

	public void unapply(MutableShipStatsAPI stats, String id) {
		stats.getArmorDamageTakenMult().unmodify(id);
		stats.getShieldDamageTakenMult().unmodify(id);

		stats.getMaxSpeed().unmodify(id);
		stats.getAcceleration().unmodify(id);
		stats.getDeceleration().unmodify(id);
		stats.getMaxTurnRate().unmodify(id);
		stats.getTurnAcceleration().unmodify(id);

		stats.getEnergyWeaponDamageMult().unmodify(id);
		stats.getBallisticWeaponDamageMult().unmodify(id);
		stats.getMissileWeaponDamageMult().unmodify(id);
	}

	@Override
	public StatusData getStatusData(int index, State state, float effectLevel) {
		if (index == 0) {
			return new StatusData(Constants.sys_i18n.get("all_weapon_damage") + " + 15%", false);
		} else if (index == 1) {
			return new StatusData(Constants.sys_i18n.get("maneuver") + " + 15%", false);
		} else if (index == 2) {
			// The two damage-taken lines pass true, which marks them as drawbacks.
			return new StatusData(Constants.sys_i18n.get("shield_damage_taken") + " + 30%", true);
		} else if (index == 3) {
			return new StatusData(Constants.sys_i18n.get("armor_damage_taken") + " + 30%", true);
		}

		return null;
	}
}
