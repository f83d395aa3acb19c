/*
 * Strengthens each shot when it is fired, then plays a large red and lilac impact effect when it
 * lands. onFire multiplies the projectile's damage by more the less flux the firing ship holds,
 * and adds a muzzle explosion. onHit returns early when the target, point or projectile is null.
 * It adds AL_FieryCorrosionPlugin corrosion only on hull hits against ships, then layers vapour,
 * flash, glow and smoke particles, a gravity field, a lens flare and a ripple distortion at the
 * impact point. The glow and smoke particles are collected in one list so that the gravity field
 * pulls in only those particles.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.plugins.AL_FieryCorrosionPlugin;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.LensFlare;
import data.scripts.utils.AL.visual.particles.ParticleGravityField;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_RespectorOnHit implements OnHitEffectPlugin, OnFireEffectPlugin{

    // Called when fired
    @Override
    public void onFire(DamagingProjectileAPI projectile, WeaponAPI weapon, CombatEngineAPI engine) {
        
        // Get our ship
        ShipAPI ship = weapon.getShip();
        
        // Values
        float freeFluxLevel = 1 - ship.getFluxLevel();
        
        // Buff
        MutableStat dmg = projectile.getDamage().getModifier();
        // freeFluxLevel holds the unused flux fraction, so the bonus grows as flux drops: at 40% flux
        // the damage is x1.15, at 0% x1.25, at full flux x1.0.
        dmg.modifyMult("AL_respector_dmgBonus", 1 + freeFluxLevel * 0.25f);
        
        // Muzzle flash effect
        Vector2f flash = MathUtils.getPointOnCircumference(ship.getVelocity(), 75, weapon.getCurrAngle());
        // The flash vector is the ship's velocity plus 75 units along the weapon's current angle,
        // so the explosion drifts with the ship and slightly ahead of the barrel.
        engine.spawnExplosion(weapon.getFirePoint(0), flash, Constants.SOLID_RED_0, 45, 0.5f);
    }

    // When projectile hits a target (or shield)
    @Override
    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        
        // We can't do anything without a target, point of impact or projectile
        if(target == null || point == null || projectile == null) return;
        
        // If we hit a target and not the shield, apply corrosion
        if(!shieldHit && target instanceof ShipAPI){
            // The random intensity scales the fifth corrosion argument, 400 × 0.4–0.6, so it lands
            // between 160 and 240 while the fourth stays at 400.
            float intensity = MathUtils.getRandomNumberInRange(0.4f, 0.6f);
            AL_FieryCorrosionPlugin.addCorrosion(
                    1f,
                    projectile.getSource(),
                    (ShipAPI) target,
                    400f,
                    400f * intensity,
                    2f, point, 60f);
        }
        
        // Vapour
        float size = MathUtils.getRandomNumberInRange(100f, 125f);
        float growth = MathUtils.getRandomNumberInRange(175f, 200f);
        ParticleSystems.RING1.addParticle(point, null, size, growth, MyMath.getRandomAngle(),
                0, 1, 0.2f, 0, 0.6f, Constants.SOLID_RED_0, true);
        
        // Blinding flash
        engine.addSmoothParticle(point, target.getVelocity(), 300, 0.6f, 0.3f, Color.white);
        
        // Holds the particle handles returned by addParticle: 50 glow and 15 smoke, 65 in all, so
        // the list grows past its initial capacity of 50.
        List list = new ArrayList<>(50);
        
        // Glow particles
        for (int i = 0; i < 50; i++) {
            // The result is a velocity of 280–360 units in a random direction, spawned within 30
            // units of the impact so that the burst does not start from a single point.
            Vector2f vel = MathUtils.getPointOnCircumference(null, MathUtils.getRandomNumberInRange(280f, 360f), MyMath.getRandomAngle());
            Vector2f pos = MathUtils.getRandomPointInCircle(point, 30);
            float life = MathUtils.getRandomNumberInRange(0.4f, 0.6f);
            float fin = MathUtils.getRandomNumberInRange(0.6f, 1);
            
            Color color = ALMisc.getRandomBlendColor(Constants.SOLID_RED_0, Constants.SOLID_BRIGHT_LILAC);
            list.add(ParticleSystems.SMOOTH_SQ.addParticle(pos, vel, MathUtils.getRandomNumberInRange(14f, 22f),
                    MathUtils.getRandomNumberInRange(-16f, -12f), MathUtils.getRandomNumberInRange(0.6f, 0.8f), life, 0, fin, color, true));
        }
                
        // Visual effect
        float angle = MyMath.getRandomAngle();
        // Fifteen steps of 24 degrees cover exactly 360, so the smoke spreads evenly in a full
        // ring that starts from one random angle.
        for (int i = 0; i < 15; i++) {
            Vector2f vel = MathUtils.getPointOnCircumference(null, MathUtils.getRandomNumberInRange(280f, 300f), angle + 24 * i);
            Color color = ALMisc.getRandomBlendColor(Constants.SOLID_RED_0, Constants.SOLID_BRIGHT_LILAC);
            
            float life = MathUtils.getRandomNumberInRange(0.1f, 0.2f);
            float fin = MathUtils.getRandomNumberInRange(0.2f, 0.3f);
            
            list.add(ParticleSystems.SMOKE.addParticle(point, vel,
                    MathUtils.getRandomNumberInRange(60f, 120f),
                    MathUtils.getRandomNumberInRange(-60f, -120f),
                    MathUtils.getRandomNumberInRange(0.4f, 0.6f), life, 0, fin, color, true));
        }
        
        // Gravity field, absorb particles
        ParticleGravityField grav = new ParticleGravityField(point, 575, 700, 1f);
        // Restricting the field to this list leaves every other particle near the impact,
        // including the vapour ring, unaffected.
        grav.setOnlyAffectTheseParticles(list);
        ParticleGravityField.addGravityField(grav);
        
        // Lens flare effect
        float flareRange = MathUtils.getRandomNumberInRange(180f, 220f);
        LensFlare.addAnamorphicFlare(point, 30, flareRange, 0, Constants.SOLID_LIGHT_BLUE_0, Constants.SOLID_RED_0);
        
        // Distortion effect
        RippleDistortion ripple = new RippleDistortion(point, MyMath.ZERO);
        float duration = 0.6f;
        // The frame rate is tied to the 0.6 s duration, giving 60 / 0.6 = 100.
        ripple.setFrameRate(60f / duration);
        ripple.setSize(200);
        ripple.setIntensity(20);
        ripple.fadeInSize(duration);
        // Intensity fades over 0.48 s, which is 80% of the duration, so the ripple goes faint
        // before its size finishes growing at 0.6 s.
        ripple.fadeOutIntensity(duration * 0.8f);
        DistortionShader.addDistortion(ripple);
    }
}
