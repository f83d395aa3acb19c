/*
 * On hit, sprays ten purple particles from the impact point; on a ship hit that the shield did not
 * take, it may also fire an EMP arc and play an impact sound. On fire, it registers a per-frame
 * combat plugin. The plugin's init spawns two to four AL_fake_spiderlaser projectiles at the real
 * shot. Its advance then pulls each of their velocities toward the real shot on every unpaused
 * frame. The plugin drops shards that have left play and removes itself once none remain or the
 * real projectile is gone.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.SoundUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_SpiderLaserOnHitEffect implements OnHitEffectPlugin, OnFireEffectPlugin {

	/**
	 * Used only as a base for particle speed, so particles leave the impact at 60 to 225 units/s
	 * (1500 × 0.04 to 1500 × 0.15).
	 */
	private static final float SPEED = 1500f;
	private static final Color PARTICLE_COLOR = new Color(150, 100, 250, 255);

	@Override
	public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
		if (point == null) return;
		for (int i=0; i<10; i++) {
			// A null centre makes getPointOnCircumference return a bare vector of the rolled
			// length in a random direction, which serves as the particle velocity.
			Vector2f vel = MathUtils.getPointOnCircumference(null, MathUtils.getRandomNumberInRange(SPEED*0.04f, SPEED*0.15f), MyMath.RANDOM.nextFloat() * 360);
			engine.addHitParticle(point, vel, 5, 1, MathUtils.getRandomNumberInRange(0.3f, 1f), PARTICLE_COLOR);
		}

		// Arcs only land on ships and only when the shield did not take the hit, then pass the
		// MyMath.rollChance(0.10f) roll.
		if (target instanceof ShipAPI && !shieldHit && MyMath.rollChance(0.10f)) {
			// The arc does 0 damage and 500 EMP, with a range of 1000. Its thickness is rolled
			// between 5 and 10, and the ship is passed as both the arc's anchor and its target.
			engine.spawnEmpArc(projectile.getSource(), point, target, target, DamageType.ENERGY, 0, 500, 1000, null,
							(MyMath.RANDOM.nextFloat() * 5) + 5f, PARTICLE_COLOR, PARTICLE_COLOR);
			SoundUtils.playSoundOnce("AL_spiderlaser_impact", point);
		}
	}

	@Override
	public void onFire(final DamagingProjectileAPI projectile, final WeaponAPI weapon, final CombatEngineAPI engine) {
		//Spawn fake lasers
		engine.addPlugin(new EveryFrameCombatPlugin() {
			// Shadows the onFire parameter of the same name; advance relies on init having set it.
			private CombatEngineAPI engine;
			private List<CombatEntityAPI> shards = new ArrayList<>();

			@Override
			public void processInputPreCoreControls(float amount, List<InputEventAPI> events) {}

			@Override
			public void advance(float amount, List<InputEventAPI> events) {
				// After this removal, surviving shards keep whatever velocity they have but are no
				// longer steered.
				if (shards.isEmpty() || !engine.isEntityInPlay(projectile)) {
					engine.removePlugin(this);
					return;
				}

				// The removal check above still runs while paused, so the plugin can end during a
				// pause.
				if (engine.isPaused()) return;

				for (Iterator<CombatEntityAPI> iter = shards.iterator(); iter.hasNext();) {
					CombatEntityAPI shard = iter.next();

					//If the shard has died, remove it from the list
					if (!engine.isEntityInPlay(shard)) {
						iter.remove();
						continue;
					}

					//Otherwise, bend the shard's trajectory towards the laser
					Vector2f directionToProj = VectorUtils.getDirectionalVector(shard.getLocation(), projectile.getLocation());
					// Pull per frame is projectile speed × frame time × 0.45. For example, at
					// speed 1000 and 1/60 s this adds 7.5 units/s toward the shot, and the
					// additions build up frame after frame.
					directionToProj.scale(projectile.getMoveSpeed() * amount * 0.45f);
					Vector2f.add(shard.getVelocity(), directionToProj, shard.getVelocity());
				}
			}

			@Override
			public void renderInWorldCoords(ViewportAPI viewport) {}

			@Override
			public void renderInUICoords(ViewportAPI viewport) {}

			@Override
			public void init(CombatEngineAPI engine) {
				this.engine = engine;

				//Spawn the shards
				final int shardCount = MathUtils.getRandomNumberInRange(2,4);
				for (int i = 0; i < shardCount; i++) {
					// Shards start at the real shot's location and facing, with the firing ship's
					// velocity passed as the velocity they inherit.
					CombatEntityAPI projShard = engine.spawnProjectile(weapon.getShip(), weapon,
									"AL_fake_spiderlaser", projectile.getLocation(), projectile.getFacing(),
									weapon.getShip().getVelocity());
					// Speed is scaled to 80–120%. The turn below is 5–10° with a random sign, so
					// no shard keeps within 5° of the real shot's heading.
					projShard.getVelocity().scale(MathUtils.getRandomNumberInRange(0.8f, 1.2f));

					//Spread out
					float angle = MathUtils.getRandomNumberInRange(5f, 10f);
					if (MyMath.RANDOM.nextBoolean()) angle = -angle;
					VectorUtils.rotate(projShard.getVelocity(), angle);

					shards.add(projShard);
				}
			}
		});
	}


}
