/*
 * Draws the charge-up and firing visuals for a charging weapon. While the weapon is firing and its
 * charge is rising, it sometimes spawns harmless EMP arcs whose width and color follow the charge
 * level. At full charge it adds an explosion flash, a glow particle and a ripple distortion at the
 * muzzle. The muzzle point is the weapon location pushed forward along its current angle by a
 * hardpoint or turret offset.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.utils.AL.ALMisc;

import java.awt.Color;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.entities.AnchoredEntity;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class AL_ThroatOfPureEveryFrameEffect implements EveryFrameWeaponEffectPlugin {

	// Chargeup particle effect
	private static final Color CHARGEUP_PARTICLE_COLOR = new Color(50, 100, 255, 255);
	private static final Color CHARGEUP_PARTICLE_COLOR2 = new Color(255, 255, 255, 255);
	private static final float CHARGEUP_PARTICLE_ANGLE_SPREAD = 360f;
	private static final float CHARGEUP_PARTICLE_BRIGHTNESS = 1f;
	private static final float CHARGEUP_PARTICLE_COUNT_FACTOR = 8f;
	/**
	 * These bounds set how far from the muzzle, in a random direction, each arc's far end lands.
	 */
	private static final float CHARGEUP_PARTICLE_DISTANCE_MAX = 80f;
	private static final float CHARGEUP_PARTICLE_DISTANCE_MIN = 20f;
	private static final float CHARGEUP_PARTICLE_DURATION = 0.4f;
	private static final float CHARGEUP_PARTICLE_SIZE_MAX = 9f;
	private static final float CHARGEUP_PARTICLE_SIZE_MIN = 4f;

	// Muzzle flash effect
	private static final Color MUZZLE_FLASH_COLOR = new Color(20, 20, 255, 255);
	private static final float MUZZLE_FLASH_DURATION = 0.25f;
	private static final float MUZZLE_FLASH_SIZE = 120f;
	
	// Offsets for particle effects
	private static final float MUZZLE_OFFSET_HARDPOINT = 30.5f;
	private static final float MUZZLE_OFFSET_TURRET = 25.5f;


	/**
	 * Holds the previous frame's charge and starts at 0. It is compared with the current charge to
	 * tell whether the charge is rising.
	 */
	private float lastchargelevel = 0f;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) 
	{
		float chargeLevel = weapon.getChargeLevel();
		Vector2f weaponLocation = weapon.getLocation();
		ShipAPI ship = weapon.getShip();
		
		// Charge-up arc effect
		if (weapon.isFiring()){

            // Arcs appear only on frames where the charge rose, with a chance of 0.25 times the
            // charge. At a charge of 0.4 that is a 10% chance per frame, and at full charge it is
            // 25%.
            if (chargeLevel > lastchargelevel && Math.random() < .25f * chargeLevel) {
                float angle = MathUtils.getRandomNumberInRange(-180, 180);
                float distance = MathUtils.getRandomNumberInRange(CHARGEUP_PARTICLE_DISTANCE_MIN, CHARGEUP_PARTICLE_DISTANCE_MAX);

			Vector2f point = MathUtils.getPointOnCircumference(weaponLocation, weapon.getSlot().isHardpoint()
			? MUZZLE_OFFSET_HARDPOINT : MUZZLE_OFFSET_TURRET, weapon.getCurrAngle());
			// The far end lies 20 to 80 units from the muzzle in a random direction.
			Vector2f point2 = MathUtils.getPointOnCircumference(point, distance, angle);

                // Damage and EMP are both 0, so the arc is only visual. Its range of 1000 is well
                // above the 80-unit farthest end. The start is anchored to the ship through
                // AnchoredEntity, so it follows the ship, while the end is a fixed point. Width is
                // chargeLevel*3+3, so a charge of 0.5 gives 4.5.
                engine.spawnEmpArc(weapon.getShip(),
                        point,
                        new AnchoredEntity(weapon.getShip(), point),
                        new SimpleEntity(point2),
                        DamageType.ENERGY,
                        0,
                        0,
                        1000,
                        null,
                        chargeLevel*3f+3f,
                        ALMisc.colorBlend(CHARGEUP_PARTICLE_COLOR2,CHARGEUP_PARTICLE_COLOR,chargeLevel),
                        ALMisc.colorBlend(CHARGEUP_PARTICLE_COLOR2,CHARGEUP_PARTICLE_COLOR,chargeLevel));
			}
			
			// Add muzzle flash effects
			if (chargeLevel == 1f)
			{
				// Create the muzzle flash particle and light effects
	            Vector2f muzzleLocation = weapon.getLocation();
	            // Using the ship's velocity keeps the flash and ripple moving with the ship.
	            Vector2f muzzleFlashSpeed = ship.getVelocity();

	            muzzleLocation = MathUtils.getPointOnCircumference(muzzleLocation, weapon.getSlot().isHardpoint() ? MUZZLE_OFFSET_HARDPOINT : MUZZLE_OFFSET_TURRET, weapon.getCurrAngle());

                engine.spawnExplosion(
                        muzzleLocation,
                        muzzleFlashSpeed,
                        MUZZLE_FLASH_COLOR,
                        MUZZLE_FLASH_SIZE,
                        MUZZLE_FLASH_DURATION);

                // The 360 constant is passed as the particle size, and the glow lasts twice the
                // flash duration, 0.5 seconds.
                engine.addSmoothParticle(
                        muzzleLocation,
                        muzzleFlashSpeed,
                        CHARGEUP_PARTICLE_ANGLE_SPREAD,
                        CHARGEUP_PARTICLE_BRIGHTNESS,
                        MUZZLE_FLASH_DURATION * 2,
                        MUZZLE_FLASH_COLOR);

                // The ripple is 120 units across. It grows and fades over 0.5 seconds and is
                // registered with the distortion shader for drawing.
                RippleDistortion ripple = new RippleDistortion(muzzleLocation, muzzleFlashSpeed);
    	        ripple.setSize(MUZZLE_FLASH_SIZE);
    	        ripple.setIntensity(12f);
    	        ripple.setFrameRate(120f);
    	        ripple.fadeInSize(MUZZLE_FLASH_DURATION * 2f);
    	        ripple.fadeOutIntensity(MUZZLE_FLASH_DURATION * 2f);
    	        DistortionShader.addDistortion(ripple);
			}
		}
		
		// Update variables for next frame
		lastchargelevel = chargeLevel;
	}
}
