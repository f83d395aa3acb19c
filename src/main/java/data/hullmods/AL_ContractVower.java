/*
 * Puts a ship in combat through repeating boosts of fixed length that raise manoeuvring and flux
 * dissipation and add sound, sparks, particles, engine flame and weapon glow. The hull mod passes
 * each combat frame to a per-ship VowerData looked up through DataUtils with CREATOR, and that
 * object keeps the timer and the state between frames. VowerData switches between waiting on an
 * interval and running the boost. Each activation shortens the next wait down to a floor, and a
 * status line is shown while the ship is the player's.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import data.scripts.util.MagicAnim;
import data.scripts.util.MagicLensFlare;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;
import java.util.EnumSet;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_ContractVower extends AL_BaseHullMod {

	private static final String ID = "AL_contractvower";

	/**
	 * The floor for the wait between boosts and the first wait, in seconds of combat time passed
	 * to advance.
	 */
	private static final float ENHANCE_MIN_INTERVAL = 6.0f;
	private static final float ENHANCE_MAX_INTERVAL = 12f;
	/**
	 * Seconds taken off the wait for each activation so far.
	 */
	private static final float ENHANCE_INTERVAL_REDUCTION = 0.2f;
	private static final float ENHANCE_DURATION = 3f;
	private static final float ENHANCE_MANU_PERCENT = 75f;
	private static final float ENHANCE_FLUX_PERCENT = 50f;

	@Override
	public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
		if (index == 0) return i18n_get("cvs_systemTitle");
		// These are literal strings that follow the order of the interval, reduction, minimum,
		// duration and percent constants, so changing a constant leaves the tooltip text as it
		// was.
		if (index == 1) return "12";
		if (index == 2) return "0.2";
		if (index == 3) return "6";
		if (index == 4) return "3";
		if (index == 5) return "75%";
		if (index == 6) return "50%";
		return null;
	}

	@Override
	public void advanceInCombat(ShipAPI ship, float amount) {
		// Dead ships are skipped, so any modifiers still applied when the ship died are not
		// removed here.
		if (ship == null || !ship.isAlive()) return;
		VowerData vd = DataUtils.getData(VowerData.CREATOR, ship);
		vd.advance(ship, amount);
	}

	@Override
	public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
		tooltip.addPara(i18n_get("cv_italic_desc"), Misc.getGrayColor(), 10f).italicize();

		addNoInteractionWithALModsTip(tooltip,0);
	}

	public static class VowerData {
		public static final DataUtils.BaseCustomDataCreator<VowerData> CREATOR = new DataUtils.BaseCustomDataCreator<VowerData>() {

			@Override
			public VowerData create(ShipAPI ship) {
				return new VowerData(ship);
			}
		};

		Color jitterColor;
		Color newColor;

		// Track
		float enhanceElapsed;
		boolean isEnhanced = false;
		int enhancedTimes = 0;

		/**
		 * Both bounds equal 12, so the first boost fires after a fixed 12 seconds rather than a
		 * random delay.
		 */
		IntervalUtil enhanceInter = new IntervalUtil(ENHANCE_MAX_INTERVAL, ENHANCE_MAX_INTERVAL);

		public VowerData(ShipAPI ship) {
			// The sprite's average colour is used to turn the weapon glow back off and to tint the
			// explosions.
			jitterColor = ship.getSpriteAPI().getAverageColor();
			newColor = new Color(20, 125, 200, 200);
		}

		public void advance(ShipAPI ship, float amount) {
			MutableShipStatsAPI mutableStats = ship.getMutableStats();
			CombatEngineAPI engine = Global.getCombatEngine();

			if (isEnhanced) {
				// Ending a boost removes all six modifiers by ID and resets the timer, and no time
				// is added on that frame.
				if (enhanceElapsed >= ENHANCE_DURATION) {
					mutableStats.getMaxSpeed().unmodify(ID);
					mutableStats.getAcceleration().unmodify(ID);
					mutableStats.getDeceleration().unmodify(ID);
					mutableStats.getMaxTurnRate().unmodify(ID);
					mutableStats.getTurnAcceleration().unmodify(ID);
					mutableStats.getFluxDissipation().unmodify(ID);
					isEnhanced = false;
					enhanceElapsed = 0f;

					ship.setWeaponGlow(0f, jitterColor, EnumSet.allOf(WeaponAPI.WeaponType.class));
				} else {
					enhanceElapsed += amount;

					// The curve value is doubled and capped at 1, so power stays full wherever the
					// curve is at 0.5 or above; power scales the sound, every modifier and the
					// effects below.
					float power = Math.min(1f, MagicAnim.smoothReturnNormalizeRange(enhanceElapsed / ENHANCE_DURATION, 0f, 1f) * 2f);

					Global.getSoundPlayer().playLoop("AL_contractvower_loop", ship, 1f, power, ship.getLocation(), ship.getVelocity());

					// At power 1, max speed and deceleration gain 37.5%, while acceleration and
					// both turn stats gain 75%.
					mutableStats.getMaxSpeed().modifyPercent(ID, ENHANCE_MANU_PERCENT * 0.5f * power);
					mutableStats.getAcceleration().modifyPercent(ID, ENHANCE_MANU_PERCENT * power);
					mutableStats.getDeceleration().modifyPercent(ID, ENHANCE_MANU_PERCENT * 0.5f * power);
					mutableStats.getMaxTurnRate().modifyPercent(ID, ENHANCE_MANU_PERCENT * power);
					mutableStats.getTurnAcceleration().modifyPercent(ID, ENHANCE_MANU_PERCENT * power);

					mutableStats.getFluxDissipation().modifyPercent(ID, ENHANCE_FLUX_PERCENT * power);

					// The spark chance grows with power and with the frame time.
					if (MyMath.rollChance(15f * power * amount)) {
						ParticleSystems.LIGHTNING_SPARK.addFlickerParticle(
								MathUtils.getRandomPointInCircle(ship.getLocation(), ship.getCollisionRadius()),
								new Vector2f(), MathUtils.getRandomNumberInRange(150f, 200f), 0f, MyMath.getRandomAngle(),
								0f, MathUtils.getRandomNumberInRange(0.2f, 1f), 1f, Constants.SOLID_LIGHT_BLUE_0, true);
					}

					ship.getEngineController().extendFlame(ID, power, power * 0.5f, power * 0.5f);
					ship.setWeaponGlow(power, newColor, EnumSet.allOf(WeaponAPI.WeaponType.class));

					// The chance of spawning the particle burst on this frame equals power.
					if (MyMath.RANDOM.nextFloat() < power) {
						Vector2f att = null;
						// Up to 20 random points in the collision circle are tried to find one on
						// the hull; if none falls inside, the last point is used anyway.
						int tryCount = 20;
						while (tryCount > 0) {
							tryCount--;
							att = MathUtils.getRandomPointInCircle(ship.getLocation(), ship.getCollisionRadius());
							if (CollisionUtils.isPointWithinBounds(att, ship)) break;
						}
						// endLoc is a random point on a 60-unit segment that runs outward from the
						// ship centre through att.
						Vector2f endLoc = MathUtils.getRandomPointOnLine(att, MathUtils.getPointOnCircumference(att, 60f, VectorUtils.getAngle(ship.getLocation(), att)));

						float size = MathUtils.getRandomNumberInRange(6f, 18f);
						float brightness = MathUtils.getRandomNumberInRange(0.4f, 0.9f);
						float duration = MathUtils.getRandomNumberInRange(0.5f, 1.5f);
						engine.addSmoothParticle(endLoc, MyMath.ZERO, size, brightness, duration, newColor);

						boolean left = MyMath.RANDOM.nextBoolean();
						// att2 lies 56 units from the centre, 24.3 degrees to one side of facing,
						// and endLoc2 lies up to 75 units straight behind it.
						Vector2f att2 = MathUtils.getPointOnCircumference(ship.getLocation(), 56f, ship.getFacing() + (left ? 24.3f : -24.3f));
						Vector2f endLoc2 = MathUtils.getRandomPointOnLine(att2, MathUtils.getPointOnCircumference(att2, 75f, ship.getFacing() + 180f));

						float vel2 = MathUtils.getRandomNumberInRange(80f, 150f);
						// The velocity is the ship's velocity plus a sideways push of 80 to 150
						// units scaled by power; at power 0.5 and 100 that push is 50 toward the
						// chosen side.
						Vector2f vec2 = MathUtils.getPointOnCircumference(ship.getVelocity(), vel2 * power, ship.getFacing() + (left ? 90f : -90f));

						float size2 = MathUtils.getRandomNumberInRange(15f, 20f);
						engine.addSmoothParticle(endLoc2, vec2, size2*2.5f*power, 0.1f, duration, newColor);
						engine.spawnExplosion(endLoc2, vec2, jitterColor, size2*2f*power, duration);
						// A sharp flare is added on about one in ten bursts.
						if (MyMath.RANDOM.nextFloat() < 0.1f) {
							MagicLensFlare.createSharpFlare(engine, ship, endLoc2, 3f,
									MathUtils.getRandomNumberInRange(150f, 300f), 0f,
									newColor, jitterColor);
						}
					}

				}

			} else {
				// The wait timer only runs while not boosted, so the 3 active seconds are not
				// counted in the wait.
				enhanceInter.advance(amount);
				if (enhanceInter.intervalElapsed()) {
					isEnhanced = true;
					enhancedTimes++;
					// After the first activation the wait is 12 - 0.2 × 1 = 11.8. After the 30th
					// it reaches 6, and it stays clamped at 6 after that.
					float interval = Math.max(ENHANCE_MAX_INTERVAL - ENHANCE_INTERVAL_REDUCTION * enhancedTimes, ENHANCE_MIN_INTERVAL);
					enhanceInter.setInterval(interval, interval);
				}
			}

			// Status
			if (engine.getPlayerShip() == ship) {
				// The status shows the boost time left while active and the wait left otherwise;
				// its final flag is true only while waiting.
				engine.maintainStatusForPlayerShip(ID,
						"graphics/icons/hullsys/high_energy_focus.png",
						Constants.hullMod_i18n.format("cvs_systemTitle"),
						isEnhanced ? Constants.hullMod_i18n.format("cvs_systemActive", "" + ALMisc.getDigitValueForce(ENHANCE_DURATION - enhanceElapsed)) :
								Constants.hullMod_i18n.format("cvs_systemRestore", "" + ALMisc.getDigitValue(enhanceInter.getIntervalDuration() - enhanceInter.getElapsed())),
						!isEnhanced);
			}
		}
	}

}
