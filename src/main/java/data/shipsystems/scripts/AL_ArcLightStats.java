/*
 * Speed burst system that, outside the OUT state, adds top speed, acceleration and braking scaled
 * by effectLevel, adds fixed turn bonuses, zeroes energy damage taken and draws cosmetic EMP arcs
 * behind active engines. In every state it adds a trailing afterimage and sometimes a jitter.
 * Speed and acceleration bonuses are dropped as soon as OUT begins; the rest stays until unapply
 * clears everything under id.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class AL_ArcLightStats extends BaseShipSystemScript {

	private static final Color AFTER_COLOR = new Color(100, 100, 200, 80);
	private static final float MAX_SPEED_BONUS = 550f;

	@Override
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {

		CombatEngineAPI engine = Global.getCombatEngine();
		// Seconds in the last frame, used to turn per-second rates into per-frame chances.
		float amount = engine.getElapsedInLastFrame();

		ShipAPI ship = (ShipAPI) stats.getEntity();
		if (state == State.OUT) {
			stats.getMaxSpeed().unmodify(id);
			stats.getAcceleration().unmodify(id);
		} else {
			stats.getMaxSpeed().modifyFlat(id, MAX_SPEED_BONUS * effectLevel);
			stats.getMaxTurnRate().modifyFlat(id, 20f);
			stats.getTurnAcceleration().modifyFlat(id, 10f);

			stats.getAcceleration().modifyFlat(id, 825f * effectLevel);
			stats.getDeceleration().modifyFlat(id, 825f * effectLevel);

			// A multiplier of 0 removes all energy damage to the ship while the system is outside
			// OUT.
			stats.getEnergyDamageTakenMult().modifyMult(id, 0f);

			if (ship != null) {
				for (ShipEngineControllerAPI.ShipEngineAPI engineSlot : ship.getEngineController().getShipEngines()) {
					// The chance per engine per frame is amount times effectLevel, about
					// effectLevel arcs per second per active engine; e.g. 60 fps at full level
					// gives about 1.7% per frame.
					if (engineSlot.isActive() && MyMath.RANDOM.nextFloat() < amount * effectLevel * 1f) {
						//draw arcing
						float r = MathUtils.getRandomNumberInRange(30f, 90f);
						float wt = MathUtils.getRandomNumberInRange(4f, 8f);
						// The arc ends 30 to 90 units straight behind the engine; with zero damage
						// and zero EMP it is visual only.
						Vector2f loc = MathUtils.getPointOnCircumference(engineSlot.getLocation(), r, ship.getFacing() - 180f);
						engine.spawnEmpArc(ship, engineSlot.getLocation(), null, new SimpleEntity(loc),
								DamageType.OTHER,
								0f,
								0f,
								1000f,
								null,
								wt,
								engineSlot.getContrailColor(),
								engineSlot.getEngineColor());
					}
				}
			}
		}

		if (ship != null) {
			// At 60 fps this is about a 17% chance per frame.
			if (MyMath.RANDOM.nextFloat() < amount * 10f)
				ship.setJitter(id, AFTER_COLOR, effectLevel, 1, ship.getCollisionRadius() * 1.5f);

			// The afterimage drifts backward at 80% of ship velocity and lasts 30 frames' worth of
			// time, e.g. 0.5 s at 60 fps.
			ship.addAfterimage(AFTER_COLOR,
					0f, 0f,
					-ship.getVelocity().x * 0.8f,
					-ship.getVelocity().y * 0.8f,
					effectLevel,
					0,
					effectLevel * 0.4f,
					amount * 30f,
					false,
					false,
					false);
		}

	}

	@Override
	public void unapply(MutableShipStatsAPI stats, String id) {
		stats.getMaxSpeed().unmodify(id);
		stats.getMaxTurnRate().unmodify(id);
		stats.getTurnAcceleration().unmodify(id);

		stats.getAcceleration().unmodify(id);
		stats.getDeceleration().unmodify(id);
		stats.getEnergyDamageTakenMult().unmodify(id);
	}

	@Override
	public StatusData getStatusData(int index, State state, float effectLevel) {
		if (index == 0) {
			return new StatusData(Constants.sys_i18n.format("tl0"), false);
		} else if (index == 1) {
			// Shows the full 550 bonus, not the value scaled by effectLevel.
			return new StatusData(Constants.sys_i18n.get("max_speed") + "+" + (int) MAX_SPEED_BONUS, false);
		}
		return null;
	}
}
