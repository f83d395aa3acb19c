/*
 * While the weapon charges, bursts blue particles at the first fire point through the shared
 * exploder. As charge rises, their duration and spread shrink while their count grows. It also
 * randomly adds a large soft flash whose chance, size and brightness scale with charge.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL_WeaponMethods;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;

public class AL_SpiderPodEveryFrameScript implements EveryFrameWeaponEffectPlugin {
	private float lastchargelevel = 0f;

	private final static Color PARTICLE_COLOR = new Color(50, 200, 255, 255);
	private final static float MUZZLE_FLASH_DURATION = 0.2f;
	private final static float MUZZLE_FLASH_SIZE = 100f;
	private final static float MUZZLE_OFFSET_HARDPOINT = 23f;
	private final static float MUZZLE_OFFSET_TURRET = 17f;

	@Override
	public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
		float chargelevel = weapon.getChargeLevel();
		if(weapon.isFiring() && chargelevel > lastchargelevel) {
			// t is the charge still to come. At charge 0.5, duration runs 0.2–0.6 s and spread
			// runs 10–40 units.
			float t = 1f-chargelevel;
			AL_WeaponMethods.ParticleParams params = new AL_WeaponMethods.ParticleParams();
			params.point = weapon.getFirePoint(0);
			params.shipVel = weapon.getShip().getVelocity();
			params.color = PARTICLE_COLOR;
			params.minSize = 4f;
			params.maxSize = 8f;
			params.minDuration = MUZZLE_FLASH_DURATION;
			params.maxDuration = MUZZLE_FLASH_DURATION+0.8f*t;
			params.minDistance = 10f;
			params.maxDistance = 20f+40f*t;
			params.isFlipped = true;
			params.isSmooth = true;
			// The count argument grows with charge, up to 8 at full charge.
			AL_WeaponMethods.particleExploder(engine, params, 8f*chargelevel);

			// The chance per frame is amount*60*charge; at 60 fps and full charge it reaches 1, so
			// a flash appears every frame.
			if(MyMath.rollChance(amount*60f*chargelevel)) {
				engine.addSmoothParticle(
						params.point,
						params.shipVel,
						MathUtils.getRandomNumberInRange(100f, 150f)*chargelevel,
						chargelevel,
						0.1f,
						Misc.scaleAlpha(PARTICLE_COLOR, 0.5f*chargelevel)
				);
			}
		}

		lastchargelevel = chargelevel;
	}
}
