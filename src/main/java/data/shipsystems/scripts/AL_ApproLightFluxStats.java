/*
 * Boosts turning and braking while the system runs and, at 0.2 effect level or above outside the
 * OUT state, pushes the ship toward the pilot's steering input while slots facing away from that
 * push spray nebula particles. Each apply call rescales the three stat modifiers by effectLevel,
 * adds a small velocity impulse and spawns particles, so the effect builds frame by frame. unapply
 * removes the modifiers under the same id. When ModConfig reports shaders off, apply also draws
 * fiery particles and an afterimage itself.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.ModConfig;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_ApproLightFluxStats extends BaseShipSystemScript {

	@Override
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {

		ShipAPI ship = (ShipAPI) stats.getEntity();
		CombatEngineAPI engine = Global.getCombatEngine();
		if (engine.isPaused() || ship == null) return;

		// The fallback visuals are drawn only when the shader setting is off; the stat changes
		// below run either way.
		if (!ModConfig.isShaderEnabled()) {
			// Fiery sparks appear only above 0.4 effect level, two per call, within half the
			// collision radius of the ship centre.
			if (effectLevel > .4f) {
				Vector2f pos = ship.getLocation();
				for (int i = 0; i < 2; i++) {
					Vector2f loc = MathUtils.getRandomPointInCircle(pos, ship.getCollisionRadius() * 0.5f);
					Vector2f vel = MathUtils.getRandomPointInCircle(null, 400f);

					float size = MathUtils.getRandomNumberInRange(8f, 24f);
					int dVal = MathUtils.getRandomNumberInRange(20, 120);
					Color color = new Color(dVal, dVal, MathUtils.getRandomNumberInRange(150, 255));
					float size2 = MathUtils.getRandomNumberInRange(80f, 120f);
					float growth = MathUtils.getRandomNumberInRange(15f, 60f);
					float lifetime = 0.2f + MyMath.RANDOM.nextFloat() * 0.3f;
					float fadeIn = lifetime * 0.2f;
					float fullTime = lifetime * 0.4f;
					// The lifetime splits 20/40/40 into fade-in, full and fade-out, e.g. 0.5 gives 0.1,
					// 0.2 and 0.2.
					float fadeOut = lifetime - fadeIn - fullTime;
					float rotation = 10f * MyMath.RANDOM.nextFloat() - 5f;
					float angle = VectorUtils.getAngle(pos, loc);
					// Each particle is angled up to 90 degrees either side of the line from the
					// ship centre to its spawn point.
					float angleOffset = MathUtils.getRandomNumberInRange(-90f, 90f);
					angle = angle + angleOffset;

					ParticleSystems.FIERY.addParticle(loc, vel, size2, growth, angle, rotation, 1f, fadeIn, fullTime, fadeOut, color, true);
				}
			}

			//add afterimage
			int dVal = MathUtils.getRandomNumberInRange(20, 120);
			Color aftingColor = new Color(dVal, dVal, MathUtils.getRandomNumberInRange(150, 255),
					MathUtils.getRandomNumberInRange(40, 120));
			// The afterimage's velocity points the same way as its random offset and is 3 to 6
			// times as long, so it drifts outward from where it starts.
			Vector2f afOfs = MathUtils.getRandomPointInCircle(null, 20f);
			Vector2f afVel = new Vector2f(afOfs);
			afVel.scale(MathUtils.getRandomNumberInRange(3f, 6f));
			ship.addAfterimage(aftingColor,
					afOfs.x, afOfs.y,
					afVel.x, afVel.y,
					10f,
					.1f,
					0f, .3f,
					true, true, false);
		}

		//stats modify
		stats.getTurnAcceleration().modifyPercent(id, 200f * effectLevel);
		stats.getMaxTurnRate().modifyFlat(id, 60f * effectLevel);
		stats.getDeceleration().modifyFlat(id, 500f * effectLevel);

		// The stat modifiers above keep scaling with effectLevel during the fade-out; thrust and
		// exhaust stop once the level drops under 0.2 or the system enters OUT.
		if (effectLevel < 0.2f || state == State.OUT) return;


		//get all weapon slots of the hull, system slots are used as thrusters
		List<WeaponSlotAPI> allThrustersSlot = ship.getHullSpec().getAllWeaponSlotsCopy();
		// Built from engine input in ship-relative terms: y is forward or back, x is right or
		// left, each at most one unit.
		Vector2f logicalDirection = new Vector2f();

		ShipEngineControllerAPI engControl = ship.getEngineController();
		if (engControl.isAccelerating()) {//forward
			logicalDirection.y += 1f;
		} else if (engControl.isAcceleratingBackwards() || engControl.isDecelerating()) {//backward
			logicalDirection.y -= 1f;
		}

		if (engControl.isStrafingLeft()) {//Left pressed
			logicalDirection.x -= 1f;
		} else if (engControl.isStrafingRight()) {//Right pressed
			logicalDirection.x += 1f;
		}

		// With no input the push goes straight ahead.
		if (logicalDirection.length() <= 0) {//default forward
			logicalDirection.y = 1;
		}

		// The input direction turned into world terms, like the slot angles it is compared with.
		float logicalFacing = VectorUtils.getFacing(logicalDirection) + ship.getFacing() - 90f;

		// Normalising keeps a diagonal push as strong as a straight one; the rotation then turns
		// forward (+y) onto the ship's facing, matching logicalFacing.
		Misc.normalise(logicalDirection);
		VectorUtils.rotate(logicalDirection, ship.getFacing() - 90f, logicalDirection);

		//add force
		logicalDirection.scale(2f * effectLevel);
		Vector2f.add(ship.getVelocity(), logicalDirection, ship.getVelocity());


		//add particle
		for (WeaponSlotAPI slot : allThrustersSlot) {
			// Only system slots are used as exhaust points; all other hull slots are skipped.
			if (!slot.isSystemSlot()) continue;

			float slotFacing = slot.computeMidArcAngle(ship);
			float diff = MathUtils.getShortestRotation(slotFacing, logicalFacing);

			// fit is 0 for a slot aimed along the push and 1 for one aimed straight against it.
			// Slots within 54 degrees of the push (fit under 0.3) emit nothing. A slot at 90
			// degrees gives fit 0.5, which halves its puff's speed and duration.
			float fit = Math.abs(diff) / 180;//angle fit check
			if (fit < 0.3f) continue;

			Vector2f slotLoc = slot.computePosition(ship);
			float arc = slot.getArc() * 0.5f;
			float randA = MathUtils.getRandomNumberInRange(-arc, arc);
			float finalAngle = slotFacing + randA;
			float speed = MathUtils.getRandomNumberInRange(150f, 250f) * effectLevel;
			// Speed has a floor of 20 before fit scales it, e.g. level 0.25 and a roll of 200 give
			// 50, then times fit.
			speed = Math.max(20f, speed) * fit;

			float duration = MathUtils.getRandomNumberInRange(0.6f, 1f) * fit;

			float size = MathUtils.getRandomNumberInRange(30f, 40f) * (effectLevel);

			Vector2f vel = MathUtils.getPointOnCircumference(null, speed, finalAngle);

			// MyMath.roll() chooses between a light-blue nebula puff and a cyan smoke puff.
			if (MyMath.roll()) {
				Color color = Misc.scaleAlpha(Constants.SOLID_LIGHT_BLUE_0, MathUtils.getRandomNumberInRange(0.3f, 0.6f));
				engine.addNebulaParticle(slotLoc, vel, size, MathUtils.getRandomNumberInRange(1.5f, 3.0f), 0.5f,
						0.0f, duration, color);
			} else {
				Color color = Misc.scaleAlpha(Constants.TRANSPARENT_CYAN_0, MathUtils.getRandomNumberInRange(0.3f, 0.6f));

				engine.addNebulaSmokeParticle(slotLoc, vel, size, MathUtils.getRandomNumberInRange(1.5f, 3.0f), 0.5f,
						0.0f, duration, color);
			}
		}
	}

	@Override
	public void unapply(MutableShipStatsAPI stats, String id) {
		stats.getDeceleration().unmodify(id);
		stats.getTurnAcceleration().unmodify(id);
		stats.getMaxTurnRate().unmodify(id);
	}

	@Override
	public StatusData getStatusData(int index, State state, float effectLevel) {
		// Only index 0 has a status line.
		if (index == 0) {
			return new ShipSystemStatsScript.StatusData(Constants.sys_i18n.format("alf0"), false);
		}
		return null;
	}
}
