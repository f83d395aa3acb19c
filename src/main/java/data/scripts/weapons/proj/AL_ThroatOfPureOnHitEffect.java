/*
 * On any hit, calls explode, which is public and static so it can also be called elsewhere.
 * explode rings the impact with explosions, plays a sound and casts 20–28 evenly spaced radial
 * lightning arcs from a 30-unit ring. Each arc is tested against every enemy entity within range.
 * Hits are collected per target and damaged only after all arcs are traced, so a target struck by
 * many arcs takes less per hit. It ends with outward-flying particles, a ripple distortion as
 * large as the lightning range, and removal of the projectile.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.SoundUtils;
import data.scripts.utils.AL_CollisionUtilsEX;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class AL_ThroatOfPureOnHitEffect implements OnHitEffectPlugin {
	private static final Color EXPLOSION_COLOR = new Color(20, 20, 255, 255);
	private static final Color CORE_COLOR = new Color(173, 229, 255, 255);
	/**
	 * Sets the step of the explosion ring, 2π/60 radians between bursts.
	 */
	private static final int NUM_PARTICLES = 60;

	private static final float DAMAGE_FACTOR = 0.1f;
	private static final float EXPLOSION_RATE = 900f;
	private static final float EXPLOSION_RADIUS = 30f;
	private static final float EXPLOSION_DURATION = 0.3f;
	private static final float BASE_LIGHTNING_RANGE = 500;
	private static final Color PARTICLE_COLOR = new Color(50, 155, 255, 255);

	@Override
	public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point,
					  boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
		explode(projectile, point, engine);
	}

	public static void explode(DamagingProjectileAPI projectile, Vector2f point, CombatEngineAPI engine) {
		//Central explosion
		for (float theta = 0; theta < Math.PI*2; theta += (Math.PI*2 / NUM_PARTICLES)) {
			// Each burst moves outward at 900 units/s along its angle.
			Vector2f exVel = new Vector2f(EXPLOSION_RATE*(float)FastTrig.cos(theta), EXPLOSION_RATE*(float)FastTrig.sin(theta));
			engine.spawnExplosion(point, exVel, EXPLOSION_COLOR, 50, EXPLOSION_DURATION);
		}

		//Sound
		SoundUtils.playSoundOnce("AL_throatofpure_impact", point);

		// Both ends are included, so 20 to 28 arcs.
		int lightningCount = MathUtils.getRandomNumberInRange(20, 28);
		float dTheta = 360f/lightningCount;
		// Rotates the whole pattern by up to one gap, so arcs do not always point the same way.
		float angleOffset = MathUtils.getRandomNumberInRange(0f, dTheta);
		float lightningRange = BASE_LIGHTNING_RANGE;
		// Range is 500 scaled by a quarter of the energy range multiplier bonus, plus 10% of the
		// flat bonus. For example, a multiplier of 1.2 and a flat bonus of 100 give 500 × 1.05 +
		// 10 = 535.
		if (projectile.getSource() != null)
			lightningRange = BASE_LIGHTNING_RANGE * (1 + (projectile.getSource().getMutableStats().getEnergyWeaponRangeBonus().getBonusMult() - 1) * 0.25f)
					+ (projectile.getSource().getMutableStats().getEnergyWeaponRangeBonus().getFlatBonus() * 0.1f);
		// Each arc's base damage is 10% of the projectile's damage.
		float dmg = projectile.getDamageAmount()*DAMAGE_FACTOR;

		//Group damage by target
		List<CombatEntityAPI> targets = CombatUtils.getEntitiesWithinRange(point, lightningRange);
		Map<CombatEntityAPI, List<HitData>> targetHitsMap = new HashMap<>();

		//Fire outer arcs
		for (float i = 0; i < lightningCount; i+=1) {
			//Get hit radius
			float theta = angleOffset + (i*dTheta);
			// A ±10% roll trades length for damage. At +0.1 the arc is 1.1× longer and deals 0.9×
			// damage, and EMP equals that damage.
			float varianceFactor = MathUtils.getRandomNumberInRange(-0.1f, 0.1f);
			float range = lightningRange*(1 + varianceFactor);
			float dmgMod = dmg*(1-varianceFactor);
			float empMod = dmgMod*1f;

			Vector2f start = MathUtils.getPointOnCircumference(point, EXPLOSION_RADIUS, theta);
			Vector2f end = MathUtils.getPointOnCircumference(start, range, theta);
			boolean hitAny = false;
			// Arc width varies from 8.5 to 11.5 with the same roll.
			float arcWidth = 10 + (15 * varianceFactor);
			Color particleColor = ALMisc.colorBlend(EXPLOSION_COLOR, PARTICLE_COLOR, MyMath.RANDOM.nextFloat()*0.6f);

			for (CombatEntityAPI target : targets) {
				// Skips entities on the firing ship's side, or on the projectile's side when there
				// is no source.
				if (target.getOwner() == (projectile.getSource() != null ? projectile.getSource().getOwner() : projectile.getOwner())) continue;

				// Plain projectiles are ignored, but missiles can be hit.
				if (target instanceof DamagingProjectileAPI && !(target instanceof MissileAPI)) continue;

				Vector2f hitPoint=null;
				//Offset the "start" point to account for the blow-free zone
				if (!CollisionUtils.isPointWithinBounds(start, target)) {
					if (target instanceof ShipAPI) {
						// Ships use AL_CollisionUtilsEX, other entities use CollisionUtils along
						// the start–end segment; a null point means a miss.
						hitPoint = AL_CollisionUtilsEX.getShipCollisionPoint(start, end, (ShipAPI) target);
					} else {
						hitPoint = CollisionUtils.getCollisionPoint(start, end, target);
					}
				} else hitPoint = start;

				if (hitPoint != null) {
					List<HitData> existingHits;
					if (targetHitsMap.containsKey(target)) existingHits = targetHitsMap.get(target);
					else {
						existingHits = new ArrayList<>();
						targetHitsMap.put(target, existingHits);
					}

					//Spawn the visual arc and record the hit; damage is applied later
					if (!hitPoint.equals(start))
						engine.spawnEmpArc(projectile.getSource(), start, null, new SimpleEntity(hitPoint),
								DamageType.ENERGY, 0f, 0f, 10000, null, arcWidth, particleColor, CORE_COLOR);
					// One record per arc per target. An arc does not stop at its first target, so
					// it can add hits to several.
					existingHits.add(new HitData(hitPoint, dmgMod, empMod));
					hitAny = true;
				}
			}

			//Nothing hit: spawn a free arc out to the end point
			if (!hitAny) {
				// Drawn only when this arc met no target, and it reaches the full rolled end
				// point.
				engine.spawnEmpArc(projectile.getSource(), start, null, new SimpleEntity(end),
								DamageType.ENERGY, dmgMod, 0f, 10000, null, arcWidth, particleColor, CORE_COLOR);
			}
		}

		//Deal damage
		for (CombatEntityAPI target : targetHitsMap.keySet()) {
			List<HitData> hits = targetHitsMap.get(target);
			//Dampen damage based on # of hits, cap at 75% reduction
			float hitDampening = (float)(1 - FastTrig.sin((hits.size() / (float) lightningCount) * 0.5 * Math.PI)*0.75f);
			for (HitData hit : hits) {
				engine.applyDamage(target, hit.hitPoint, hit.damage*hitDampening, DamageType.ENERGY, hit.emp*hitDampening, false, false, projectile.getSource());
			}
		}

		////// Animate ////////

		//Little dots
		for (int i = 0; i < lightningCount*3; i++) {
			// Speed is divided by the lifetime, so short-lived dots fly faster. A lifetime of 0.25
			// gives 4× the rolled speed.
			Vector2f particleLoc = MathUtils.getRandomPointInCircle(point, lightningRange*0.5f);
			float speed = MathUtils.getRandomNumberInRange(lightningRange*0.25f, lightningRange);
			float lifetime = MathUtils.getRandomNumberInRange(.25f, 1f);
			float size = MathUtils.getRandomNumberInRange(8f, 16f);

			// Each dot flies straight outward from the impact point through its random start
			// location.
			engine.addSmoothParticle(particleLoc,
					MathUtils.getPointOnCircumference(null, speed/lifetime, VectorUtils.getAngle(point, particleLoc)),
					size, 1f, lifetime,
					PARTICLE_COLOR);
		}

		//Distortion
		RippleDistortion distortion = new RippleDistortion();
		distortion.setLocation(point);
		distortion.setIntensity(50f);
		// The ripple's size matches the lightning range, so it grows with range bonuses.
		distortion.setSize(lightningRange);
		distortion.fadeInSize(0.2f);
		distortion.fadeOutIntensity(0.8f);
		distortion.setFrameRate(240f);
		DistortionShader.addDistortion(distortion);

		// explode always consumes the projectile, even when called outside onHit.
		engine.removeEntity(projectile);
	}

	/**
	 * Hit points are saved and the actual damage is delayed until all the arcs have been collision checked.
	 */
	private static class HitData {
		Vector2f hitPoint;
		float damage;
		float emp;

		public HitData(Vector2f hitPoint, float damage, float emp) {
			this.hitPoint = hitPoint;
			this.damage = damage;
			this.emp = emp;
		}
	}
}
