/*
 * On its first call, captures the first four turret fire offsets of the weapon's cloned spec. It
 * also looks up the effect plugin of the ship's decorative glow weapon. While the weapon fires,
 * those four offsets are rewritten in place so the fire points converge as charge rises. In that
 * state it also locks the glow to the charge, loops a sound once charge stops rising, and at full
 * charge plays one ripple and one fire sound. When the weapon stops firing, the sound flag resets
 * and the glow is unlocked.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.SoundUtils;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_LightsCohesionEveryFrameEffect implements EveryFrameWeaponEffectPlugin {
    private boolean init = false;
    private float lastChargeLevel;
    private boolean fireSoundPlayed = false;
    private AL_CrossGlowEveryFrameEffect glowWeaponEffect;
    /**
     * These hold the spec's own offset vectors. set() below edits them in place, and that edit is
     * what moves the fire points.
     */
    private Vector2f up, down, left, right;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        ShipAPI ship;

        if (!init) {
            // Cloning first means the offset edits act on this weapon's copy of the spec. At least
            // four offsets must exist or get() throws.
            weapon.ensureClonedSpec();
            up = weapon.getSpec().getTurretFireOffsets().get(0);
            down = weapon.getSpec().getTurretFireOffsets().get(1);
            left = weapon.getSpec().getTurretFireOffsets().get(2);
            right = weapon.getSpec().getTurretFireOffsets().get(3);


            for (WeaponAPI w : weapon.getShip().getAllWeapons()) {
                // Takes the first weapon with this id. If there is none, glowWeaponEffect stays
                // null and every glow call is skipped.
                if (w.getId().equals("AL_Decorative_brainattacker")) {
                    glowWeaponEffect = (AL_CrossGlowEveryFrameEffect) w.getEffectPlugin();
                    break;
                }
            }
            init = true;
        }

        float chargeLevel = weapon.getChargeLevel();
        if (weapon.isFiring()) {

            // The cos(π/2 × charge) curve gives 1 at charge 0, about 0.707 at 0.5 and 0 at 1.
            float finalSize = (float) FastTrig.cos(Math.PI * chargeLevel * 0.5f);
            ship = weapon.getShip();

            if (glowWeaponEffect != null) glowWeaponEffect.lockLevel(chargeLevel);

            //change offsets based off weapon charge
            if (lastChargeLevel >= chargeLevel) {
                // When charge stops rising, whether held at full or falling, the offsets collapse
                // to the center. The loop sound is replayed each frame.
                finalSize = 0f;
                Global.getSoundPlayer().playLoop("AL_lightscohesion_loop", weapon, 1f, 1f, weapon.getLocation(), MyMath.ZERO);
            }
            // Before rotation, up and down sit ±40 on x and left and right sit ±80 on y, all times
            // finalSize.
            Vector2f upOffset = new Vector2f(40f * finalSize, 0f);
            Vector2f downOffset = new Vector2f(-40f * finalSize, 0f);
            Vector2f leftOffset = new Vector2f(0, 80f * finalSize);
            Vector2f rightOffset = new Vector2f(0, -80f * finalSize);

            //rotate the offset to fit the current turret angle
            float targetAngle = MathUtils.getShortestRotation(weapon.getCurrAngle(), (weapon.getArcFacing() + ship.getFacing()) + 90f);
            VectorUtils.rotate(upOffset, targetAngle);
            VectorUtils.rotate(downOffset, targetAngle);
            VectorUtils.rotate(leftOffset, targetAngle);
            VectorUtils.rotate(rightOffset, targetAngle);

            up.set(upOffset);
            down.set(downOffset);
            left.set(leftOffset);
            right.set(rightOffset);

            // fireSoundPlayed limits the ripple and fire sound to once per firing. It resets only
            // when the weapon is not firing.
            if (chargeLevel == 1 && !fireSoundPlayed) {
                RippleDistortion rippleDist = new RippleDistortion(weapon.getLocation(), MyMath.ZERO);
                rippleDist.setFrameRate(300f);
                rippleDist.setSize(200f);
                rippleDist.setIntensity(10f);
                rippleDist.fadeInSize(0.2f);
                rippleDist.fadeOutIntensity(0.2f);
                DistortionShader.addDistortion(rippleDist);
                SoundUtils.playSoundOnceWithWiggle("AL_lightscohesion_fire", weapon.getLocation());
                fireSoundPlayed = true;
            }
        } else {
            fireSoundPlayed = false;
            if (glowWeaponEffect != null) glowWeaponEffect.unlockLevel();
        }

        // Stored every frame, so both the offset logic and the glow lock see the latest charge.
        lastChargeLevel = chargeLevel;
    }
}
