/*
 * Ship system that adds flat max speed and acceleration scaled by effectLevel. The base is 120,
 * minus 50 for each child module that is not alive. Living modules get extended engine flames.
 * When the lost side modules leave one side uncancelled, the ship is yawed each frame. For
 * example, one dead _left module gives 70 speed and adds 2 × frame time to angular velocity.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

import data.scripts.utils.AL.Constants;

public class AL_PressurizedDriverStats extends BaseShipSystemScript {
	/**
	 * Holds the last computed speed bonus for the status text. It starts at 120 before any apply.
	 */
	private float shownMaxSpeed = 120f;

	@Override
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
		ShipAPI ship = (ShipAPI) stats.getEntity();
		if (ship != null) {
			float max_speed = 120f;
			int lrIndex = 0;
			for (ShipAPI module : ship.getChildModulesCopy()) {
				if (!module.isAlive()) {
					max_speed -= 50f;
					String id2 = module.getHullSpec().getBaseHullId();
					if (id2.endsWith("_left")) {
						lrIndex -= 1;
					} else if (id2.endsWith("_right")) {
						lrIndex += 1;
					}
				} else {
					module.getEngineController().extendFlame(id, 4f * effectLevel, 0.5f * effectLevel, 0.2f * effectLevel);
				}
			}

			// A single lost side module makes the ship turn.
			float amount = Global.getCombatEngine().getElapsedInLastFrame();
			// A lost left module counts -1 and a lost right one +1, so losing one of each cancels
			// to 0 and adds no turn.
			if (lrIndex == -1) {
				ship.setAngularVelocity(ship.getAngularVelocity() + 2 * amount);
			} else if (lrIndex == 1) {
				ship.setAngularVelocity(ship.getAngularVelocity() - 2 * amount);
			}

			shownMaxSpeed = max_speed;
			// With two dead modules at effectLevel 0.5, this gives (120 - 100) × 0.5 = +10. Three
			// or more dead modules make it negative, for example -30 at full effect.
			stats.getMaxSpeed().modifyFlat(id, max_speed * effectLevel);
			stats.getAcceleration().modifyFlat(id, max_speed * effectLevel);
		}
	}

	@Override
	public void unapply(MutableShipStatsAPI stats, String id) {
		stats.getMaxSpeed().unmodify(id);
		stats.getAcceleration().unmodify(id);

		ShipAPI ship = (ShipAPI) stats.getEntity();
		if (ship != null) {
			for (ShipAPI module : ship.getChildModulesCopy()) {
				if (module.isAlive()) {
					// Flames are reset only on living modules, matching apply, which extends only
					// those.
					module.getEngineController().extendFlame(id, 0f, 0f, 0f);
				}
			}
		}
	}

	@Override
	public StatusData getStatusData(int index, State state, float effectLevel) {
		if (index == 0) {
			// The value shown is truncated to an integer, after a plus sign.
			return new StatusData(Constants.sys_i18n.get("max_speed") + "+" + (int) shownMaxSpeed, false);
		}
		return null;
	}
}
