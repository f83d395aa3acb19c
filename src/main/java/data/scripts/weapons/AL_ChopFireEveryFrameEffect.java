package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Draws the charge-up and firing effects of a charging weapon. While the weapon fires and its
 * charge is rising, it spawns SMOOTH_SQ streaks on a ring around the first fire point that fly
 * inward. On a frame where charge equals 1 it adds an explosion flash, a fast smooth particle and
 * a ripple distortion. lastChargeLevel carries the previous frame's charge so the rise can be
 * detected.
 */
public class AL_ChopFireEveryFrameEffect implements EveryFrameWeaponEffectPlugin {

    public static final Color BLEND_COLOR = new Color(187, 249, 255, 255);
    private static final Color MUZZLE_FLASH_COLOR = new Color(0, 200, 255, 125);
    private static final float MUZZLE_FLASH_DURATION = 0.25f, MUZZLE_FLASH_SIZE = 250;

    private float lastChargeLevel = 0;


    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {

        float level = weapon.getChargeLevel();
        boolean firing = weapon.isFiring();

        if (firing) {
            Vector2f weaponLoc = weapon.getFirePoint(0);
            // Only a rising charge spawns streaks, so charge-down frames and a held full charge
            // add none.
            if (level > lastChargeLevel) {
                //启动粒子
                for (int i = 0; i < 200.0f * amount; i++) {
                    // Spawn radius shrinks with charge: 50 to 100 at level 0, exactly 50 at level
                    // 1.
                    Vector2f spawnLoc = MathUtils.getPointOnCircumference(weaponLoc, MathUtils.getRandomNumberInRange(0f, 50f) * (1 - level) + 50, MyMath.getRandomAngle());
                    Vector2f vel = Vector2f.sub(weaponLoc, spawnLoc, null);
                    float duration = MathUtils.getRandomNumberInRange(0.2f, 0.4f) * (1 - level) + 0.2f;
                    // Scaling by 1 / duration makes duration seconds at this velocity cover
                    // exactly the offset to the fire point; duration is 0.4 to 0.6 at level 0 and
                    // tends to 0.2 at full charge, and fade-in and fade-out each take half of it.
                    vel.scale(1 / duration);
                    Vector2f size = new Vector2f(MathUtils.getRandomNumberInRange(25f, 50f), MathUtils.getRandomNumberInRange(6f, 12f));
                    // Growth is zero or negative on both axes.
                    Vector2f growth = new Vector2f(MathUtils.getRandomNumberInRange(-25f, -50f), MathUtils.getRandomNumberInRange(-2f, 0f));
                    // Streaks are rotated to face along their inward velocity.
                    float angle = VectorUtils.getFacing(vel);

                    // The returned particle is used at once to turn off its gravity flag, so
                    // gravity fields leave these streaks alone.
                    ParticleSystems.SMOOTH_SQ.addParticle(spawnLoc, vel, size, growth, angle, 0
                            , MathUtils.getRandomNumberInRange(0.4f, 1), duration * 0.5f, 0, duration * 0.5f
                            , ALMisc.getRandomBlendColor(MUZZLE_FLASH_COLOR, BLEND_COLOR), true).setAffectedByGravityField(false);
                }
            }

            // Runs on every frame where the weapon is firing at exactly full charge.
            if (level == 1) {
                Vector2f vel = weapon.getShip().getVelocity();
                // getPointOnCircumference adds 400 along the weapon's angle to the ship velocity,
                // so the result is a velocity, not a location.
                Vector2f graspZoneLoc = MathUtils.getPointOnCircumference(vel, 400, weapon.getCurrAngle());
                engine.spawnExplosion(weaponLoc, vel, MUZZLE_FLASH_COLOR, MUZZLE_FLASH_SIZE * 0.8f, MUZZLE_FLASH_DURATION * 0.5f);
                // The smooth particle carries the ship's motion plus 400 along the weapon's
                // facing.
                engine.addSmoothParticle(weaponLoc, graspZoneLoc, 500, 1, MUZZLE_FLASH_DURATION * 2, MUZZLE_FLASH_COLOR);

                // The ripple starts at the fire point and moves with the ship's velocity.
                RippleDistortion distortion = new RippleDistortion(weaponLoc, vel);
                distortion.setSize(MUZZLE_FLASH_SIZE * 0.8f);
                distortion.setIntensity(25);
                distortion.setFrameRate(160);
                distortion.fadeInSize(MUZZLE_FLASH_DURATION * 1.5f);
                distortion.fadeOutIntensity(MUZZLE_FLASH_DURATION * 1.5f);
                DistortionShader.addDistortion(distortion);
            }
        }
        // Updated even when not firing, so the next firing frame compares against the latest
        // charge.
        lastChargeLevel = level;
    }
}
