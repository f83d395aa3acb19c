/*
 * Adds a muzzle flash when the weapon starts firing, and plays the weapon animation backwards as
 * it charges. The fired flag limits the flash to the first frame of each firing period and re-arms
 * when firing stops.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_WildFireLHCEveryFrameEffect implements EveryFrameWeaponEffectPlugin {
	
	private static final Color FIRE_COLOR = new Color(100, 200, 255);
	
	private boolean fired = false;
	
	@Override
	public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
		if (weapon.isFiring()) {
			if (!fired) {
				fired = true;
				
				Vector2f firePoint = weapon.getFirePoint(0);
				// The small flash sits 10 units ahead of the muzzle along the aim; both flashes
				// drift with the ship's velocity.
				Vector2f pointBetcween = MathUtils.getPointOnCircumference(firePoint, 10F, weapon.getCurrAngle());
				
				float size = MathUtils.getRandomNumberInRange(20F, 40F);
				float duration = MathUtils.getRandomNumberInRange(0.2F, 0.4F);
				engine.spawnExplosion(pointBetcween, weapon.getShip().getVelocity(), FIRE_COLOR, size, duration);
				
				size = MathUtils.getRandomNumberInRange(50F, 80F);
				duration = MathUtils.getRandomNumberInRange(0.1F, 0.2F);
				engine.spawnExplosion(firePoint, weapon.getShip().getVelocity(), FIRE_COLOR, size, duration);
			}
		} else {
			fired = false;
		}
		
		float chargeLevel = weapon.getChargeLevel();
		if (chargeLevel > 0 && weapon.getAnimation() != null) {
			// The frame is numFrames times (1 - charge), truncated: with 10 frames, charge 0.25
			// gives frame 7 and full charge gives frame 0; at charge 0 the frame is left alone.
			weapon.getAnimation().setFrame((int) (weapon.getAnimation().getNumFrames() * (1 - chargeLevel)));
		}
	}
}
