/*
 * On fire, adds a ripple distortion at the muzzle and attaches an ExtendedRiftTrailEffect plugin
 * to the fired missile. It also sets the missile's EMP resistance and ECCM chance override. A
 * second per-frame plugin spawns an AL_fake_spiderpod missile at the pod every 0.2 s while fewer
 * than ten children are alive. Each child gets the pod's velocity, randomly turned and scaled.
 * Every frame, any child farther than 80 units is pulled back toward the pod, and children that
 * have left play are dropped. When the pod leaves play, the plugin flames out the children still
 * listed and removes itself.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.AL.visual.ExtendedRiftTrailEffect;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_SpiderPodEffect implements OnFireEffectPlugin {

	private static final float MUZZLE_FLASH_DURATION = 0.2f;
	private static final float MUZZLE_FLASH_SIZE = 100f;

	@Override
	public void onFire(final DamagingProjectileAPI projectile, WeaponAPI weapon, final CombatEngineAPI engine) {
		//Muzzle distortion
		Vector2f vel = weapon.getShip().getVelocity();
		// The ripple moves with the firing ship's velocity, not with the projectile's.
		RippleDistortion distortion = new RippleDistortion(projectile.getLocation(), vel);
		distortion.setSize(MUZZLE_FLASH_SIZE);
		distortion.setIntensity(10f);
		distortion.setFrameRate(199.99998f);
		// Size fade-in and intensity fade-out both take 0.3 s (0.2 × 1.5).
		distortion.fadeInSize(MUZZLE_FLASH_DURATION * 1.5f);
		distortion.fadeOutIntensity(MUZZLE_FLASH_DURATION * 1.5f);
		DistortionShader.addDistortion(distortion);

		ExtendedRiftTrailEffect effect = new ExtendedRiftTrailEffect((MissileAPI) projectile,
						2f, new Color(62, 173, 224, 39), "rifttorpedo_loop");
		((MissileAPI) projectile).setEmpResistance(1000);
		((MissileAPI) projectile).setEccmChanceOverride(1);
		engine.addPlugin(effect);

		//Spawn small missiles
		engine.addPlugin(new EveryFrameCombatPlugin() {
			private CombatEngineAPI engine;
			private List<MissileAPI> shards = new ArrayList<>();
			// Minimum and maximum are equal, so spawns come at a fixed 0.2 s period.
			private IntervalUtil shardSpawnInterval = new IntervalUtil(0.2f, 0.2f);

			@Override
			public void processInputPreCoreControls(float amount, List<InputEventAPI> events) {}

			@Override
			public void advance(float amount, List<InputEventAPI> events) {
				// Runs before the pause check, so cleanup also happens while paused; children
				// already gone were pruned from the list on an earlier frame.
				if (!engine.isEntityInPlay(projectile)) {
					//Remove existing children
					for (MissileAPI shard : shards) {
						shard.flameOut();
					}

					engine.removePlugin(this);
					return;
				}

				if (engine.isPaused()) return;

				//Spawn new missiles periodically
				shardSpawnInterval.advance(amount);
				if (shardSpawnInterval.intervalElapsed()) {
					// Only live children are counted, because dead ones are pruned below. Losses
					// are therefore replaced, at most one every 0.2 s.
					if (shards.size() < 10) {
						MissileAPI missile = (MissileAPI) engine.spawnProjectile(weapon.getShip(), weapon,
										"AL_fake_spiderpod", projectile.getLocation(), projectile.getFacing(), null);
						Vector2f vel = new Vector2f(projectile.getVelocity());
						// The pod's velocity is copied, turned up to ±60° and scaled to 80–120%,
						// so children fan out ahead of the pod.
						VectorUtils.rotate(vel, MathUtils.getRandomNumberInRange(-60f, 60f));
						vel.scale(MathUtils.getRandomNumberInRange(0.8f, 1.2f));
						missile.getVelocity().set(vel);
						shards.add(missile);
					}
				}

				for (Iterator<MissileAPI> iter = shards.iterator(); iter.hasNext();) {
					CombatEntityAPI shard = iter.next();

					//If the shard has died, remove it from the list
					if (!engine.isEntityInPlay(shard)) {
						iter.remove();
						continue;
					}

					//Otherwise, bend the shard's trajectory towards the pod
					float dist = MathUtils.getDistance(shard.getLocation(), projectile.getLocation());
					// Inside 80 units there is no pull, so children near the pod drift freely.
					if (dist > 80) {
						Vector2f directionToProj = VectorUtils.getDirectionalVector(shard.getLocation(), projectile.getLocation());
						VectorUtils.rotate(directionToProj, MathUtils.getRandomNumberInRange(-30f, 30f));
						// Pull grows with distance. At 100 units and 1/60 s it adds (400+300)/60 ≈
						// 11.7 units/s; at 300 units it adds 1500/60 = 25 units/s, along a
						// direction jittered by up to ±30°.
						directionToProj.scale((dist * 4 + 300) * amount);
						Vector2f.add(shard.getVelocity(), directionToProj, shard.getVelocity());
					}
				}
			}

			@Override
			public void renderInWorldCoords(ViewportAPI viewport) {}

			@Override
			public void renderInUICoords(ViewportAPI viewport) {}

			@Override
			public void init(CombatEngineAPI engine) {
				this.engine = engine;
			}
		});
	}

}
