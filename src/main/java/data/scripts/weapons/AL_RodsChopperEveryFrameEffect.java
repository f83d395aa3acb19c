/*
 * While charge rises, spawns glowing particles from a scattered cloud that converge on anchor
 * points along the barrel. Their colour blends between white and cyan by charge level, and each
 * particle tracks the weapon as it moves. The cloud narrows and the particles shrink as charge
 * grows.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.BindingLocTracker;
import data.scripts.utils.AL.visual.particles.ParticleData;
import data.scripts.utils.AL.visual.particles.ParticleGlow;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_RodsChopperEveryFrameEffect implements EveryFrameWeaponEffectPlugin {

    private float lastChargeLevel = 0f;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        float chargeLevel = weapon.getChargeLevel();
        if(weapon.isFiring() && chargeLevel > lastChargeLevel){
            // The rate is 75 per second of frame time, and fractional counts round up through the
            // loop test.
            float particleAmount = 75f*amount;

            Color color = ALMisc.colorBlend(Color.white, Constants.SOLID_CYAN_0, chargeLevel);

            Vector2f muzzle = weapon.getFirePoint(0);

            for(int i = 0; i < particleAmount; ++i) {
                // Each anchor lies 0–30 units out from the first fire point along the current aim.
                Vector2f loc = MathUtils.getPointOnCircumference(muzzle,MyMath.RANDOM.nextFloat()*30f, weapon.getCurrAngle());
                // Scatter radius is 160 units at zero charge, shrinking to 20 at full charge.
                Vector2f rand = MathUtils.getRandomPointInCircle(loc, 80f*(2f - 1.75f*chargeLevel));

                float fadeInDuration = MathUtils.getRandomNumberInRange(0.15f, 0.25f);
                float fadeOutDuration = MathUtils.getRandomNumberInRange(0.25f, 0.3f)*(0.75f + chargeLevel*0.25f);

                // Velocity carries the particle from its scatter point to its anchor over its
                // whole fade-in plus fade-out time.
                Vector2f vel = Vector2f.sub(loc, rand, null);
                vel.scale(1f/(fadeInDuration + fadeOutDuration));

                // Size is 8–12 units at zero charge and 4–6 at full charge, shrinking by 2 per
                // second.
                ParticleData p = ParticleSystems.SMOOTH_SQ.addParticle(
                        rand,
                        vel,
                        MathUtils.getRandomNumberInRange(4f, 6f)*(2f - 1f*chargeLevel),
                        -2f,
                        0f,
                        0f,
                        MathUtils.getRandomNumberInRange(0.8f, 1f),
                        fadeInDuration,
                        0f,
                        fadeOutDuration,
                        color,
                        true
                );
                p.setGlow(ParticleGlow.DEFAULT);

                // Each particle is bound to its own anchor, not the fire point, so the spread
                // along the barrel moves with the weapon.
                p.bindLoc(new BindingLocTracker.WeaponLocTracker(
                    weapon,
                    loc
                ));
            }
        }

        lastChargeLevel = chargeLevel;
    }
}
