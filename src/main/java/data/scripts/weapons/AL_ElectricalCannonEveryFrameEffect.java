/*
 * While the weapon is firing and its charge is still rising, spawns a burst of visuals around its
 * first fire point each frame. Most of the burst is many small particles that start on a ring and
 * fly inward. It also adds occasional lightning sparks, EMP arc visuals and a glow. Ring size,
 * particle lifetime and arc spread all shrink as charge grows, so the effect tightens toward full
 * charge. lastChargeLevel carries the previous frame's charge so a rise can be detected.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.BindingLocTracker;
import data.scripts.utils.AL.visual.particles.ParticleData;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_ElectricalCannonEveryFrameEffect implements EveryFrameWeaponEffectPlugin {
	/**
	 * Charge seen on the previous call. Nothing spawns once charge holds steady or falls, so
	 * effects appear only during charge-up.
	 */
	private float lastChargeLevel = 0;

	@Override
	public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
		float chargeLevel = weapon.getChargeLevel();
		Vector2f loc = weapon.getFirePoint(0);
		if (weapon.isFiring() && chargeLevel > lastChargeLevel) {
			// Lifetime shrinks with charge: 0.45 s at charge 0, 0.3 s at 0.5, 0.15 s at 1. It is
			// split 40% fade-in and 60% fade-out with no hold at full brightness.
			float lifetime = 0.3f * (1f - chargeLevel) + 0.15f;
			float fadeInTime = lifetime * 0.4f;
			float fadeOutTime = lifetime * 0.6f;
			// Spawns about 400 particles per second. For example, at amount 0.016 the loop runs
			// while i < 6.4, giving 7 particles.
			for (int i = 0; i < 400 * amount; i++) {
				// Start radius 30-60 is scaled by (2 - chargeLevel), so the ring contracts from
				// 60-120 at charge 0 to 30-60 at full charge.
				Vector2f relLoc = MathUtils.getPointOnCircumference(loc,
						MathUtils.getRandomNumberInRange(30f, 60f) * (2 - chargeLevel), MyMath.getRandomAngle());
				Vector2f vel = Vector2f.sub(loc, relLoc, null);
				// Aims each particle at the fire point, fast enough to cover the distance in its
				// lifetime.
				vel.scale(1 / lifetime);
				// Size is 24-36 long by 6-12 wide. Facing is taken from the velocity, so each
				// streak points along its path.
				Vector2f size = new Vector2f(MathUtils.getRandomNumberInRange(24f, 36f),
						MathUtils.getRandomNumberInRange(6f, 12f));
				// Negative growth makes every particle shrink over its life.
				Vector2f growth = new Vector2f(MathUtils.getRandomNumberInRange(-4f, -8f),
						MathUtils.getRandomNumberInRange(-2f, 0f));
				float angle = VectorUtils.getFacing(vel);
				ParticleData particleData = ParticleSystems.SMOOTH_SQ.addParticle(
						relLoc,
						vel,
						size,
						growth,
						angle,
						0,
						MathUtils.getRandomNumberInRange(0.8f, 1),
						fadeInTime,
						0f,
						fadeOutTime,
						ALMisc.getRandomBlendColor(Constants.SOLID_SLATE_BLUE_0, Constants.SOLID_LIGHT_BLUE_0),
						true
				);
				// Binds each particle to a tracker built from the weapon and this frame's fire
				// point.
				particleData.bindLoc(new BindingLocTracker.WeaponLocTracker(weapon, loc));
				particleData.setAffectedByGravityField(false);
			}
			//lightning particle
			if (MyMath.rollChance(5f * amount)) {
				// Rolled once per frame with a chance proportional to frame time. The spark is
				// placed 20-40 × (2 - charge) from the fire point and has no velocity of its own.
				Vector2f relLoc = MathUtils.getPointOnCircumference(loc,
						MathUtils.getRandomNumberInRange(20f, 40f) * (2 - chargeLevel), MyMath.getRandomAngle());
				ParticleSystems.LIGHTNING_SPARK.addFlickerParticle(
						relLoc,
						new Vector2f(),
						MathUtils.getRandomNumberInRange(100f, 200f),
						0,
						MyMath.getRandomAngle(),
						0,
						MathUtils.getRandomNumberInRange(0.8f, 1),
						1,
						ALMisc.getRandomBlendColor(Constants.SOLID_SLATE_BLUE_0, Constants.SOLID_LIGHT_BLUE_0),
						true
				).bindLoc(new BindingLocTracker.WeaponLocTracker(weapon, loc));
			}
			// high voltage arc
			if (MyMath.rollChance(5f * (2 - chargeLevel) * amount)) {
				// The chance per frame is 5 × (2 - charge) × amount, twice as high at charge 0 as
				// at full charge. Both arc ends lie within 110 of the fire point at charge 0, and
				// that radius narrows to 10 at full charge.
				engine.spawnEmpArcVisual(
						MathUtils.getRandomPointInCircle(loc, (100f * (1 - chargeLevel)) + 10f),
						null,
						MathUtils.getRandomPointInCircle(loc, (100f * (1 - chargeLevel)) + 10f),
						null,
						MyMath.RANDOM.nextFloat() * 4f + 6f,
						Constants.SOLID_SLATE_BLUE_0,
						Color.white
				);
			}
			// fire glow
			if (MyMath.rollChance(45f * amount)) {
				Color color = ALMisc.getRandomBlendColor(Constants.SOLID_SLATE_BLUE_0, Constants.SOLID_LIGHT_BLUE_0);
				// Glow size 40-60 is multiplied by (1 + charge), reaching 80-120 at full charge.
				// Its duration of amount × 4 lasts roughly four frames.
				engine.addSmoothParticle(
						loc,
						MyMath.ZERO,
						MathUtils.getRandomNumberInRange(40f, 60f) * (1 + chargeLevel),
						1,
						0.5f,
						amount * 4f,
						color
				);
			}
		}
		// Updated outside the firing check, so the next comparison always uses the latest real
		// charge.
		lastChargeLevel = chargeLevel;
	}
}
