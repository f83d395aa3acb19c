/*
 * Ship system script that, while active, fades the ship, jitters it, spawns afterimages and
 * occasional lens flares, and phases it, all driven by one intensity value derived from
 * effectLevel on each apply call. The same intensity scales turning, speed, flux dissipation,
 * shield unfold rate and time flow. Colors are picked once per script instance from the hull's
 * base id suffix. The shield is switched off when phasing starts and, if this script switched it
 * off, back on when phasing ends, tracked in toggledShieldBefore. The trigger sound plays once per
 * activation, and unapply re-arms it.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;

import data.scripts.util.MagicAnim;
import data.scripts.util.MagicLensFlare;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;

public class AL_LapDriftStats extends BaseShipSystemScript {
	private static final Color JITTER_COLOR = new Color(100, 50, 255);
	private static final Color AFTER_IMAGE_COLOR = new Color(150, 80, 255, 64);
	private static final Color FLARE_COLOR = new Color(150, 50, 255);

	private static final Color JITTER_COLOR_ETHER = new Color(50, 166, 255);
	private static final Color AFTER_IMAGE_COLOR_ETHER = new Color(80, 255, 249, 64);
	private static final Color FLARE_COLOR_ETHER = new Color(50, 255, 197);

	private boolean sound = false;
	private boolean init = false;
	private boolean isEther = false;
	private boolean toggledShieldBefore = false;

	@Override
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
		// Three curves, each halved, are summed and clamped to 0..1, because the sum of the halves
		// can go above 1. The later terms take effectLevel times 1.5 and times 2, so they move
		// through their input range sooner.
		float intensity = Math.min(1, Math.max(0,
				MagicAnim.smoothReturnNormalizeRange(effectLevel, 0, 1) / 2
						+ MagicAnim.RSO(effectLevel * 1.5f, 0, 1) / 2
						+ MagicAnim.smoothReturnNormalizeRange(effectLevel * 2, 0, 1) / 2));


		ShipAPI ship = (ShipAPI) stats.getEntity();
		if (ship != null) {
			// The hull check runs once per script instance, on the first apply call that has a
			// ship.
			if (!init) {
				init = true;
				isEther = ship.getHullSpec().getBaseHullId().endsWith("ether");
			}
			Color jc = isEther ? JITTER_COLOR_ETHER : JITTER_COLOR;
			Color ic = isEther ? AFTER_IMAGE_COLOR_ETHER : AFTER_IMAGE_COLOR;
			Color fc = isEther ? FLARE_COLOR_ETHER : FLARE_COLOR;

			// At full intensity the alpha multiplier is 1 - 0.8 = 0.2, and engines fade with the
			// hull.
			ship.setExtraAlphaMult(1f - intensity * 0.8f);
			ship.setApplyExtraAlphaToEngines(true);
			ship.setJitterUnder(ship, jc, intensity * 0.5f, 5, 5f + intensity * 5, 5 + intensity * 10);
			// An afterimage is added only when this random roll passes. It is given the negated
			// ship velocity, and its duration grows with intensity.
			if (MyMath.rollChance(0.8f)) {
				ship.addAfterimage(ic, 0, 0, -ship.getVelocity().x, -ship.getVelocity().y,
						5 + intensity * 50, 0, 0, intensity * 2, false, false, false);
			}

			// The flare chance is scaled by intensity, so a roll at intensity 0 uses a chance of
			// 0.
			if (MyMath.rollChance(0.1f * intensity)) {
				float range = MathUtils.getRandomNumberInRange(120, 200);
				MagicLensFlare.createSharpFlare(Global.getCombatEngine(), ship,
						MathUtils.getRandomPointInCircle(ship.getLocation(), ship.getCollisionRadius() * 0.8f),
						5, range, 0, fc, Color.white);
			}

			ShieldAPI shield = ship.getShield();
			// Phasing happens only on the frame the ship crosses above 0.3 while unphased, so the
			// shield handling runs once per transition. The shield/phase command is blocked for
			// that frame.
			if (intensity > 0.3f) {
				if (!ship.isPhased()) {
					ship.setPhased(true);
					if (shield != null && shield.isOn()) {
						toggledShieldBefore = true;
						shield.toggleOff();
					}
					ship.blockCommandForOneFrame(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK);
				}
			} else if (ship.isPhased()) {
				ship.setPhased(false);
				if (toggledShieldBefore) {
					shield.toggleOn();
					toggledShieldBefore = false;
				}
			}

			if (!sound) {
				Global.getSoundPlayer().playSound("AL_laplace_trigger", 1, 1.33f, ship.getLocation(), ship.getVelocity());
				sound = true;
			}
		}

		// At intensity 1 this gives turn acceleration +1000%, max turn +500%, max speed +600%,
		// dissipation ×0.75, unfold ×4 and time +500%. Acceleration +600 flat and deceleration
		// +200% do not depend on intensity.
		stats.getTurnAcceleration().modifyPercent(id, 1000 * intensity);
		stats.getMaxTurnRate().modifyPercent(id, 500 * intensity);
		stats.getMaxSpeed().modifyPercent(id, 600 * intensity);
		stats.getAcceleration().modifyFlat(id, 600);
		stats.getDeceleration().modifyPercent(id, 200);
		stats.getFluxDissipation().modifyMult(id, 1 - 0.25f * intensity);
		stats.getShieldUnfoldRateMult().modifyMult(id, 1 + 3f * intensity);
		stats.getTimeMult().modifyPercent(id, 500 * intensity);
	}

	@Override
	public void unapply(MutableShipStatsAPI stats, String id) {
		// Removes every stat change keyed by id and clears the sound flag so the next activation
		// plays it again.
		stats.getMaxTurnRate().unmodify(id);
		stats.getTurnAcceleration().unmodify(id);
		stats.getMaxSpeed().unmodify(id);
		stats.getAcceleration().unmodify(id);
		stats.getDeceleration().unmodify(id);
		stats.getFluxDissipation().unmodify(id);
		stats.getShieldUnfoldRateMult().unmodify(id);
		stats.getTimeMult().unmodify(id);

		sound = false;
	}

	@Override
	public StatusData getStatusData(int index, State state, float effectLevel) {
		if (index == 0) {
			// The system reports a single status line, at index 0.
			return new StatusData(Constants.sys_i18n.get("lap0"), false);
		}
		return null;
	}
}
