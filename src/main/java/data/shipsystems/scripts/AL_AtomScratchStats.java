/*
 * Once per activation, when the system reaches full effect, starts a combat plugin that sweeps a
 * strike line from the ship's copy location to its current location. For the first 0.25 s the
 * plugin moves a point entity along that line, drawing a beam trail behind it. From 0.25 s to 1 s
 * it sweeps the line again with a second trail and fires one lens flare and sound. About every 125
 * units travelled it arcs EMP into nearby ships not owned by the user and drops a mine. After 1 s
 * it removes itself and its point entity; the spec value damageMultiplier (default 1) scales mine
 * damage and size.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.Misc;

import data.scripts.plugins.MagicTrailPlugin;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.OwnerUtils;
import data.scripts.utils.AL.visual.LensFlare;
import data.scripts.utils.AL.visual.SpriteUtils;
import data.scripts.weapons.proj.AL_AtomScratchExplosion;

import java.awt.Color;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class AL_AtomScratchStats extends BaseShipSystemScript {

	/**
	 * Limits the plugin to one spawn per activation; unapply clears it so the next activation can
	 * fire again.
	 */
	private boolean isDone = false;

	@Override
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
		ShipAPI ship = (ShipAPI) stats.getEntity();
		if (ship == null) return;
		// effectLevel must reach exactly 1, so nothing spawns if the system ends before full
		// level.
		if (effectLevel == 1 && !isDone) {
			isDone = true;
			CombatEngineAPI engine = Global.getCombatEngine();
			// The constructor copies both points, so later moves of the ship do not shift the
			// line.
			engine.addPlugin(new ScratchPlugin(ship.getCopyLocation(), ship.getLocation(), ship));
		}
	}


	@Override
	public void unapply(MutableShipStatsAPI stats, String id) {
		isDone = false;
	}

	public static class ScratchPlugin extends BaseEveryFrameCombatPlugin {

		private CombatEngineAPI engine;

		/**
		 * Phase times in seconds: phase 1 ends at PROGRESS_1, and phase 2 spans PROGRESS_2 seconds
		 * after that, ending at 1 s.
		 */
		private static final float PROGRESS_1 = 0.25f, PROGRESS_2 = 0.75f;
		private static final float DISTANCE_STEP = 125f;

		private float damageMultiplier;

		private Vector2f start, end;
		private float angle;
		private ShipAPI source;
		private CombatEntityAPI trailTargetEntity;
		private float trailId, trailId2;
		private float elapsed;
		/**
		 * Starting at one full step makes the first phase-2 frame trigger a burst right away.
		 */
		private float distanceRecord = DISTANCE_STEP;
		private boolean isInProgress2 = false;

		public ScratchPlugin(Vector2f start, Vector2f end, ShipAPI source) {
			this.start = new Vector2f(start);
			this.end = new Vector2f(end);
			this.angle = VectorUtils.getAngle(start, end);
			this.source = source;
			this.trailTargetEntity = new SimpleEntity(new Vector2f(start));
			this.trailId = MagicTrailPlugin.getUniqueID();
			this.trailId2 = MagicTrailPlugin.getUniqueID();

			// Read once from the system spec; used both as the mine damage multiplier and as the
			// explosion size custom data.
			damageMultiplier = (float)source.getSystem().getSpecAPI().getSpecJson().optDouble("damageMultiplier", 1);
		}

		@Override
		public void init(CombatEngineAPI engine) {
			this.engine = engine;
		}

		@Override
		public void advance(float amount, List<InputEventAPI> events) {
			if (engine.isPaused()) return;

			elapsed += amount;
			if (elapsed <= PROGRESS_1) {
				//progression 1, slow shoot beam

				float state = MyMath.clamp01(elapsed / PROGRESS_1);
				trailTargetEntity.getLocation().set(Misc.interpolateVector(start, end, state));

				//spawn the beam
				float size1 = MathUtils.getRandomNumberInRange(80f, 160f);
				float size2 = MathUtils.getRandomNumberInRange(80f, 160f);
				MagicTrailPlugin.AddTrailMemberAdvanced(trailTargetEntity,
						trailId,
						SpriteUtils.getZappy2TrailSprite(),
						trailTargetEntity.getLocation(), 0f, 0f, angle, 0, 0,
						size1, size2,
						Constants.SOLID_BLUE_0, Constants.SOLID_DARK_PURPLE_0, 0.6f, 0.1f, 0f, 1f,
						true, 1500f, -500f, 0f,
						null, null, null, 1f
				);
			} else if (elapsed <= 1) {
				//progression 2, destruction!!!

				float state = MyMath.clamp01((elapsed - PROGRESS_1) / PROGRESS_2);
				Vector2f prevLoc = new Vector2f(trailTargetEntity.getLocation());

				if (!isInProgress2) {
					isInProgress2 = true;
					// On the first phase-2 frame the trace is measured from start rather than from
					// the end point phase 1 reached.
					prevLoc = new Vector2f(start);
					//activate flash effect

					LensFlare.LensFlareParams lensFlareParams = new LensFlare.LensFlareParams();
					float dist = MathUtils.getDistance(start, end);
					float fringeLength = dist * 0.8f;
					float coreSize = 15f;
					lensFlareParams.spawnLoc = MathUtils.getMidpoint(start, end);
					lensFlareParams.centerRadius = coreSize;
					lensFlareParams.fringeLength = fringeLength;
					lensFlareParams.coreColor = Color.white;
					lensFlareParams.fringeColor = Constants.SOLID_PURPLE_0;
					lensFlareParams.angle = angle;
					lensFlareParams.oldArcFlareSimulation = false;
					lensFlareParams.chargeUpTime = 0.25f;
					lensFlareParams.activeTime = 0;
					lensFlareParams.chargeDownTime = 0.5f;
					lensFlareParams.fringePow = 1;

					LensFlare.add(lensFlareParams);
					Global.getSoundPlayer().playSound("AL_atomscratch_flash", 1, 1.5f, start,
							MathUtils.getPointOnCircumference(null, dist / PROGRESS_2, angle));
				}

				trailTargetEntity.getLocation().set(Misc.interpolateVector(start, end, state));

				float traceLength = MathUtils.getDistance(prevLoc, trailTargetEntity.getLocation());
				Vector2f curLoc = new Vector2f(trailTargetEntity.getLocation());

				float forceTrailAngle = VectorUtils.getAngle(prevLoc, curLoc);
				MagicTrailPlugin.AddTrailMemberAdvanced(trailTargetEntity,
						trailId2,
						SpriteUtils.getSmoothTrailSprite(),
						curLoc, 0f, 0f, forceTrailAngle, 0, 0,
						10, 15,
						Constants.SOLID_LIGHT_BLUE_1, Constants.SOLID_PURPLE_0, 1f, 0.2f, 0f, 0.4f,
						true, 1000f, -500f, 0f,
						null, null, null, 1f
				);

				//calculate for damage distribution
				//trace length record
				distanceRecord += traceLength;
				if (distanceRecord >= DISTANCE_STEP) {
					// At most one burst per frame. The leftover distance carries over, and
					// subtracting 100 to 150 units spaces the bursts unevenly.
					distanceRecord -= DISTANCE_STEP * MathUtils.getRandomNumberInRange(0.8f, 1.2f);

					//spawn visual for fancy
					if (MyMath.roll()) {
						engine.spawnEmpArcVisual(curLoc, null, MathUtils.getRandomPointInCircle(curLoc, 200),
								null, MathUtils.getRandomNumberInRange(10f, 30f), Constants.SOLID_DARK_PURPLE_0,
								Constants.SOLID_LIGHT_BLUE_1);
					}


					//spawn emp and damage
					List<ShipAPI> ships = CombatUtils.getShipsWithinRange(curLoc, DISTANCE_STEP * 1f);
					for (ShipAPI tar : ships) {
						if (!tar.isAlive() || OwnerUtils.isSameOwner(tar, source)) continue;

						engine.spawnEmpArc(source, curLoc, null, tar,
								DamageType.ENERGY,
								0f,
								500f,
								2000f,
								"shock_repeater_emp_impact",
								MathUtils.getRandomNumberInRange(10f, 30f),
								Constants.SOLID_DARK_PURPLE_0,
								Constants.SOLID_LIGHT_BLUE_1
						);
					}

					//spawn mine
					Vector2f mineLoc = MathUtils.getRandomPointInCircle(curLoc, 30f);
					spawnMine(source, mineLoc);
				}
			} else {
				engine.removePlugin(this);
				engine.removeEntity(trailTargetEntity);
			}
		}

		public void spawnMine(ShipAPI source, Vector2f loc) {
			MissileAPI mine = (MissileAPI) Global.getCombatEngine()
					.spawnProjectile(source, null, "AL_atomscratch_minelayer",
							loc, (float)Math.random()*360, null);
			if (source != null) {
				Global.getCombatEngine().applyDamageModifiersToSpawnedProjectileWithNullWeapon(
						source, WeaponAPI.WeaponType.MISSILE, false, mine.getDamage());
			}
			// Applied after the source's missile modifiers, so damageMultiplier stacks on top of
			// them.
			mine.getDamage().getModifier().modifyMult("AL_atomscratch_dM", damageMultiplier);

			mine.setCustomData(AL_AtomScratchExplosion.SIZE_MULT_KEY, damageMultiplier);
			float time = 0.05f;
			// The mine stays where it spawned, briefly fades out and in, starts at its maximum
			// flight time, counts the source as already hit and skips mine friendly-fire handling.
			mine.getVelocity().scale(0f);
			mine.fadeOutThenIn(time);
			mine.setFlightTime(mine.getMaxFlightTime() - 0f);
			mine.addDamagedAlready(source);
			mine.setNoMineFFConcerns(true);
		}
	}
}
