/*
 * Each frame, sprays brightness-scaled particles from the beam's origin. When the beam hits a live
 * ship's hull rather than its shield, it also applies fiery corrosion on damage frames, throws
 * sparks and spawns small periodic explosions at the hit point. Last, it eases the beam's fringe
 * color toward a goal color: light blue by default, purple when a shielded target carries the
 * explode-beam buff. Frames that hit a non-ship target return early and skip the color blend.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.buff.AL_CombatBuffManager;
import data.scripts.buff.AL_CombatBuffSettle;
import data.scripts.plugins.AL_FieryCorrosionPlugin;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_ExplodeBeamEffect implements BeamEffectPlugin {
	private static final Color PARTICLE_COLOR = new Color(155, 155, 255, 255);
	private static final Color EXPLOSION_COLOR = new Color(62, 62, 97, 255);

	/**
	 * A fixed 0.1 s timer allows about ten explosions per second. It advances only on hull-hit
	 * frames with brightness of at least 0.5.
	 */
	private final IntervalUtil iter = new IntervalUtil(0.1f, 0.1f);

	@Override
	public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
		// Velocity points along the beam with a Gaussian spread of standard deviation 10 degrees,
		// at speed 30-60. The source ship's velocity is added on the next lines.
		Vector2f vel = VectorUtils.getDirectionalVector(beam.getFrom(), beam.getTo());
		VectorUtils.rotate(vel, (float) (MyMath.RANDOM.nextGaussian() * 10), vel);
		vel.scale(MathUtils.getRandomNumberInRange(30f, 60f));

		ShipAPI ship = beam.getSource();
		CombatEntityAPI target = beam.getDamageTarget();
		if (ship != null) Vector2f.add(vel, ship.getVelocity(), vel);
		final float brightness = beam.getBrightness();
		Color basecolor = beam.getFringeColor();
		// The chance grows with brightness squared. For example, at amount 1/60 the roll value is
		// 0.2 at brightness 1 and 0.05 at brightness 0.5. Below 0.2 brightness nothing spawns.
		if (brightness >= 0.2f && MyMath.rollChance(brightness * brightness * amount * 12f)) {
			engine.addSmoothParticle(
					MathUtils.getRandomPointInCircle(beam.getFrom(), 5f),
					vel,
					brightness * MathUtils.getRandomNumberInRange(15f, 25f),
					brightness,
					MathUtils.getRandomNumberInRange(0.4f, 0.8f),
					basecolor
			);
		}

		Color color = Constants.SOLID_LIGHT_BLUE_0;
		if (target != null) {
			// non-ship targets end the effect for this frame
			if (!(target instanceof ShipAPI)) return;
			ShipAPI target2 = (ShipAPI) target;
			if (target2.isAlive()) {
				ShieldAPI shield = target2.getShield();
				// Purple needs a shield object plus the buff but does not depend on the shield
				// being up.
				if (shield != null && AL_CombatBuffManager.hasBuff(AL_CombatBuffSettle.AL_ExplodeBeamBuff.FACTORY.getBuffId(), target2))
					color = Constants.SOLID_PURPLE_0;

				// Hull branch: taken when the target has no shield, the shield is off, or the hit
				// point lies outside the shield's arc.
				if (shield == null || !shield.isOn() || !shield.isWithinArc(beam.getTo())) {
					if (beam.didDamageThisFrame()) {
						AL_FieryCorrosionPlugin.addCorrosion(0.1f, ship, target2, 100f, 1f, beam.getTo(), 20f);
					}
					if (brightness >= 0.5f) {
						if (MyMath.rollChance(5f * amount)) {
							// Sparks fly outward from the target's center through the hit point,
							// spread ±120 degrees, at speed 50-150.
							float angle = VectorUtils.getAngle(target.getLocation(), beam.getTo());
							angle += MathUtils.getRandomNumberInRange(-120f, 120f);
							vel = MathUtils.getPointOnCircumference(null, MathUtils.getRandomNumberInRange(50f, 150f), angle);
							engine.addHitParticle(beam.getTo(), vel, MathUtils.getRandomNumberInRange(3f, 6f), 1f, 0.5f, PARTICLE_COLOR);
						}
						iter.advance(amount);
						if (iter.intervalElapsed()) {
							engine.spawnExplosion(beam.getTo(), MyMath.ZERO, EXPLOSION_COLOR, brightness * MathUtils.getRandomNumberInRange(30f, 45f), 0.3f);
						}
					}
				}
			}
		}

		// Moves amount × 5 of the remaining gap each frame. For example, at amount 0.02 red goes
		// from 100 toward 200 and becomes 110. Clamping keeps channels in 0-255 if that fraction
		// exceeds 1, and the three-argument Color is opaque.
		if (!basecolor.equals(color)) {
			float frac = amount * 5f;
			float r = basecolor.getRed() + (color.getRed() - basecolor.getRed()) * frac;
			float g = basecolor.getGreen() + (color.getGreen() - basecolor.getGreen()) * frac;
			float b = basecolor.getBlue() + (color.getBlue() - basecolor.getBlue()) * frac;
			r = MathUtils.clamp(Math.round(r), 0, 255);
			g = MathUtils.clamp(Math.round(g), 0, 255);
			b = MathUtils.clamp(Math.round(b), 0, 255);
			beam.setFringeColor(new Color((int) r, (int) g, (int) b));
		}
	}
}
