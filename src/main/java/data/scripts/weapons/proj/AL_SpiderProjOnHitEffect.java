/*
 * On fire, speeds the real shot up by 0–10%. It then registers a per-frame plugin whose init
 * spawns two or three AL_fake_spidershard projectiles and whose advance steers their velocities
 * toward the real shot each unpaused frame. The plugin prunes shards that have left play and
 * removes itself once none remain or the real projectile is gone. On hit, it sprays a random
 * number of particles, with speeds scaled to the projectile's own speed.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import data.scripts.utils.AL.MyMath;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_SpiderProjOnHitEffect implements OnHitEffectPlugin, OnFireEffectPlugin {

	private static final int NUM_PARTICLES = 4;
	private static final Color PARTICLE_COLOR = new Color(150, 100, 250, 150);

	@Override
	public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
		// A null point means no particles are spawned.
		if (point == null) return;
		// Speed is read at hit time. For example, at 1000 particles fly at 40 to 150 units/s.
		float speed = projectile.getVelocity().length();
		// The integer range includes both ends, so anywhere from zero to four particles appear.
		int count = MathUtils.getRandomNumberInRange(0, NUM_PARTICLES);
		for (int i=0; i<count; i++) {
			Vector2f vel = MathUtils.getPointOnCircumference(null, MathUtils.getRandomNumberInRange(speed*0.04f, speed*0.15f), MyMath.RANDOM.nextFloat() * 360);
			engine.addHitParticle(point, vel, 5, 1, MathUtils.getRandomNumberInRange(0.3f, 1f), PARTICLE_COLOR);
		}
	}

	@Override
	public void onFire(final DamagingProjectileAPI projectile, final WeaponAPI weapon, final CombatEngineAPI engine) {
		// The speed-up comes before the plugin is added, and shards are spawned separately, so
		// they do not share this boost.
		projectile.getVelocity().scale(MathUtils.getRandomNumberInRange(1f, 1.1f));

		engine.addPlugin(new EveryFrameCombatPlugin() {
			private CombatEngineAPI engine;
			private List<CombatEntityAPI> shards = new ArrayList<>();

			@Override
			public void processInputPreCoreControls(float amount, List<InputEventAPI> events) {}

			@Override
			public void advance(float amount, List<InputEventAPI> events) {
				// The same removal as the other shard plugins; surviving shards stop being steered
				// but stay in play.
				if (shards.isEmpty() || !engine.isEntityInPlay(projectile)) {
					engine.removePlugin(this);
					return;
				}

				if (engine.isPaused()) return;

				for (Iterator<CombatEntityAPI> iter = shards.iterator(); iter.hasNext();) {
					CombatEntityAPI shard = iter.next();

					//If the shard has died, remove it from the list
					if (!engine.isEntityInPlay(shard)) {
						iter.remove();
						continue;
					}

					//Otherwise, bend the shard's trajectory towards the projectile
					Vector2f directionToProj = VectorUtils.getDirectionalVector(shard.getLocation(), projectile.getLocation());
					// The pull uses the full projectile speed × frame time. For example, at 900
					// and 1/60 s it adds 15 units/s toward the shot each frame.
					directionToProj.scale(projectile.getMoveSpeed() * amount);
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
				final int shardCount = MathUtils.getRandomNumberInRange(2,3);
				for (int i = 0; i < shardCount; i++) {
					CombatEntityAPI projShard = engine.spawnProjectile(weapon.getShip(), weapon,
									"AL_fake_spidershard", projectile.getLocation(), projectile.getFacing(),
									weapon.getShip().getVelocity());
					// Speed is scaled to 60–120%. Each shard is then turned 3–6° to a random side.
					projShard.getVelocity().scale(MathUtils.getRandomNumberInRange(0.6f, 1.2f));

					//Spread out
					float angle = MathUtils.getRandomNumberInRange(3f, 6f);
					if (MyMath.RANDOM.nextBoolean()) angle = -angle;
					VectorUtils.rotate(projShard.getVelocity(), angle);

					shards.add(projShard);
				}
			}
		});
	}
}
