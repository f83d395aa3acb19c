/*
 * Produces the electrical cannon's muzzle and impact effects. onFire adds a flash, muzzle
 * particles and a small ripple at the spawn point. onHit calls explode only for ship targets.
 * explode is public and static, so it stacks sound, explosion, nebula puffs, chance-based arcs,
 * two hundred particles, a fading light and a ripple distortion at any given location using only
 * the engine passed in.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.CustomMuzzle;
import data.scripts.utils.AL.visual.particles.ParticleGlow;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.dark.shaders.light.LightShader;
import org.dark.shaders.light.StandardLight;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_ElectricalCannonOnHit implements OnHitEffectPlugin, OnFireEffectPlugin {

    @Override
    public void onHit(DamagingProjectileAPI proj, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        // Hits on non-ship entities, or calls with a null point or projectile, produce no impact
        // effect.
        if ((target instanceof ShipAPI) && (point != null) && (proj != null)) {
            explode(engine, point);
        }
    }

    public static void explode(CombatEngineAPI engine, Vector2f location) {
        Global.getSoundPlayer().playSound("AL_electricalcannon_impact", 1f, 1f, location, MyMath.ZERO);
        engine.spawnExplosion(location, MyMath.ZERO, Constants.SOLID_SLATE_BLUE_0, 300f, 1f);
        for (int i = 0; i < 10; i++) {
            // Ten steps of 36° cover one full turn, giving one nebula puff per direction.
            float Angle = i * 36;
            engine.addNebulaParticle(location, MathUtils.getPointOnCircumference(null, MathUtils.getRandomNumberInRange(120f, 180f), Angle), MathUtils.getRandomNumberInRange(100f, 150f), 1.5f, 0.5f, 0f, 0.9f, Constants.SOLID_SLATE_BLUE_0);
            // An arc is drawn only when MyMath.rollChance(0.25f) succeeds; it runs 150–250 units
            // out along the same angle as that step's puff.
            if (MyMath.rollChance(0.25f)) {
                engine.spawnEmpArcVisual(location, null, MathUtils.getPointOnCircumference(location, MathUtils.getRandomNumberInRange(150f, 250f), Angle), null, 10f, Constants.SOLID_SLATE_BLUE_0, Constants.SOLID_LIGHT_BLUE_0);
            }
        }
        for (int i = 0; i < 200; i++) {
            // Particles start anywhere within 100 of the hit, move outward at 200–300 and take a
            // random colour between slate blue and light blue.
            ParticleSystems.SMOOTH_SQ.addParticle(MathUtils.getRandomPointInCircle(location, 100f), MathUtils.getPointOnCircumference(null, MathUtils.getRandomNumberInRange(200f, 300f), MyMath.getRandomAngle()), MathUtils.getRandomNumberInRange(5f, 10f), MathUtils.getRandomNumberInRange(5f, 10f), 0f, 0f, MathUtils.getRandomNumberInRange(0.6f, 0.8f), 0.2f, 0.2f, MathUtils.getRandomNumberInRange(1f, 2f), ALMisc.getRandomBlendColor(Constants.SOLID_SLATE_BLUE_0, Constants.SOLID_LIGHT_BLUE_0), true).setGlow(ParticleGlow.DEFAULT);
        }

        StandardLight light = new StandardLight(location, MyMath.ZERO, MyMath.ZERO, null);
        light.setColor(Constants.SOLID_SLATE_BLUE_0);
        light.setSize(500f);
        light.setIntensity(1f);
        light.fadeOut(0.75f);
        LightShader.addLight(light);

        float duration = 0.5f;
        RippleDistortion distortion = new RippleDistortion(location, MyMath.ZERO);
        distortion.setSize(300f);
        distortion.setIntensity(60f);
        // Frame rate is tied to duration so the ripple plays through in that time: 0.5 s gives
        // 120.
        distortion.setFrameRate(60f / duration);
        distortion.fadeInSize(duration);
        distortion.fadeOutIntensity(duration);
        DistortionShader.addDistortion(distortion);
    }

    @Override
    public void onFire(DamagingProjectileAPI projectile, WeaponAPI weapon, CombatEngineAPI engine) {
        // The ship's velocity is given to the flash explosion and ripple so they move with the
        // firing ship instead of being left behind.
        Vector2f shipVel = weapon.getShip().getVelocity();
        // A 600-long vector along the weapon's aim: the flash particle's velocity.
        Vector2f flashVel = MathUtils.getPointOnCircumference(null, 600f, weapon.getCurrAngle());
        Vector2f loc = projectile.getSpawnLocation();

        engine.spawnExplosion(loc, shipVel, Constants.SOLID_SLATE_BLUE_0, 200f, 0.15f);
        engine.addSmoothParticle(loc, flashVel, 400f, 1f, 0.5f, Constants.SOLID_SLATE_BLUE_0);
        CustomMuzzle.onFire(projectile, weapon, engine, 6, 4, 40f, 30f, 60f, 100f, 0.4f, 0f, 0.6f, Constants.SOLID_LIGHT_BLUE_0, Constants.SOLID_SLATE_BLUE_0);

        RippleDistortion distortion = new RippleDistortion(loc, shipVel);
        float duration = 0.4f;
        distortion.setSize(150f);
        distortion.setIntensity(50f);
        // Same scaling as in explode: a 0.4 s duration gives a frame rate of 150.
        distortion.setFrameRate(60f / duration);
        distortion.fadeInSize(duration);
        distortion.fadeOutIntensity(duration);
        DistortionShader.addDistortion(distortion);
    }
}
