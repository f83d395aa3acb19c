/*
 * Handles a weapon's heavy blue muzzle flash and its impact, which can overload ships and send a
 * chain of damaging arcs through them. onFire adds a flash, a ripple and a custom muzzle effect.
 * onHit ignores missiles and null inputs, draws explosions, particles, flares and a ring of
 * outward-moving explosions, then decides whether the hit counts as piercing. A hull hit on a ship
 * always pierces, while a shield hit pierces only on a roll that depends on hard flux. A pierce
 * overloads the ship briefly and registers RodsOnHitLightningPlugin, which then walks through the
 * target over later frames. Every hit also pushes the target along the projectile's velocity and
 * plays an impact sound.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.SoundUtils;
import data.scripts.utils.AL.visual.CustomMuzzle;
import data.scripts.utils.AL.visual.LensFlare;
import data.scripts.utils.AL.visual.particles.ParticleGlow;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;
import java.util.List;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_RodsChopFireProjEffect implements OnHitEffectPlugin, OnFireEffectPlugin {
    
    private static final Color EXPLOSION_COLOR = new Color(50, 155, 255, 255);
    private static final int NUM_PARTICLES = 10;
    private static final Color PARTICLE_COLOR = new Color(50, 155, 255, 255);
    /**
     * This is the pierce chance against shields at full hard flux with a multiplier of 1.
     */
    private static final float OVERLOAD_MAX_CHANCE = 0.25f;
    /**
     * This is both the step length of the lightning walk and the divisor used to size its miss
     * allowance from the target's collision radius.
     */
    public static final float DAMAGE_INTERVAL_DISTANCE = 60;
    
    private static final Color MUZZLE_FLASH_COLOR = new Color(0, 200, 255, 125);
    private static final float MUZZLE_FLASH_DURATION = 0.25f;
    private static final float MUZZLE_FLASH_SIZE = 250.0f;
    
    @Override
    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        // Missiles get no effect at all, not even the visuals or the knockback.
        if(target == null || point == null || projectile == null || target instanceof MissileAPI) return;
        
        // Explosion effect
        engine.spawnExplosion(point, MyMath.ZERO, EXPLOSION_COLOR, 500.0f, 1.0f);
        engine.addSmoothParticle(point, MyMath.ZERO, 150, 1, 0.4f, EXPLOSION_COLOR);
        
        // Particle effect
        for (int j = 0; j < NUM_PARTICLES; j++) {
            engine.addHitParticle(point, 
                    MathUtils.getPointOnCircumference(null, MathUtils.getRandomNumberInRange(100f, 400f), MyMath.RANDOM.nextFloat()*360f), 
                    5, 1, MathUtils.getRandomNumberInRange(0.3f, 0.5f), PARTICLE_COLOR);
            
            // The unit direction runs from the target's centre to the impact point and is turned
            // by −90 to +90 degrees, so these particles spray back out of the surface. The x and y
            // components are then scaled by separate random factors of 50–150.
            Vector2f particleVelocity = VectorUtils.getDirectionalVector(target.getLocation(), point);
            VectorUtils.rotate(particleVelocity, MyMath.RANDOM.nextFloat() * 180.0f - 90f, particleVelocity);
            engine.addHitParticle(point, new Vector2f(particleVelocity.x * (MyMath.RANDOM.nextFloat() * 100f + 50f), particleVelocity.y * (MyMath.RANDOM.nextFloat() * 100f + 50f)), 
                    MyMath.RANDOM.nextFloat() * 15f + 5f, 1.0f, 1.4f, PARTICLE_COLOR);
        }
        
        // Flash!
        int r = MathUtils.getRandomNumberInRange(1, 6);
        for (int i = 0; i < r; i++) {
            LensFlare.addAnamorphicFlare(MathUtils.getRandomPointInCircle(point, 200), 10, 100, 0, PARTICLE_COLOR, EXPLOSION_COLOR, 0.2f);
        }
        LensFlare.addAnamorphicFlare(point, 50, 350, 0, PARTICLE_COLOR, EXPLOSION_COLOR, 0.2f);
        
        // Explosionize waves around the impact point!
        int NUM_WAVES = 40;
        float WAVE_DIST = 800;
        float WAVE_SIZE = 60;
        float WAVE_DURATION = 0.3f;
        
        // The step of 2π/40 spaces the explosions about 9 degrees apart. Each one moves outward at
        // 800 units/s, which forms an expanding ring.
        for (float a = 0; a < 2*Math.PI; a += 2*Math.PI/NUM_WAVES) {
            Vector2f waveVel = new Vector2f((float) (FastTrig.cos(a) * WAVE_DIST),
                                            (float) (FastTrig.sin(a) * WAVE_DIST));
            engine.spawnExplosion(point, waveVel, EXPLOSION_COLOR, WAVE_SIZE, WAVE_DURATION);
        }
        
        // Ship effects
        if(target instanceof ShipAPI){
            // The pierce chance against shields is hardFlux² × 0.25 × shield_pierced_mult. At 0.8
            // hard flux and a multiplier of 1 this gives 0.64 × 0.25 = 0.16, which is rolled. At
            // 0.4 it gives 0.04, which is at or below the 0.05 floor, so no roll is made and the
            // shield holds.
            boolean piercedShield = false;
            ShipAPI ship = (ShipAPI) target;
            if (!shieldHit) {
                piercedShield = true;
            } else {
                float chance = ship.getHardFluxLevel() * ship.getHardFluxLevel();
                float mult = ship.getMutableStats().getDynamic().getValue("shield_pierced_mult");
                chance *= OVERLOAD_MAX_CHANCE * mult;
                if (chance > 0.05f) {
                    if (MyMath.rollChance(chance)) {
                        piercedShield = true;
                    }
                }
            }
            if (piercedShield) {
                ship.getFluxTracker().showOverloadFloatyIfNeeded();
                // A 0.5 base-duration overload is started on every pierce, and the lightning
                // plugin begins at the impact point, heading along the projectile's facing.
                ship.getFluxTracker().beginOverloadWithTotalBaseDuration(0.5F);
                engine.addPlugin(
                        new RodsOnHitLightningPlugin(
                                projectile.getSource(),
                                target, point, VectorUtils.getFacing(projectile.getVelocity())));
            }
        }
        
        // Small explosion knockback
        CombatUtils.applyForce(target, new Vector2f(projectile.getVelocity()), 500.0f);
        
        // Sounds
        SoundUtils.playSoundOnce("AL_chopfire_impact", point);
    }
    
    /**
     * The flash point sits 800 units from the ship's velocity along the weapon's angle and is used
     * as the velocity of the big smooth particle, so the glow shoots forward along the barrel
     * while the explosion keeps pace with the ship.
     */
    @Override
    public void onFire(DamagingProjectileAPI projectile, WeaponAPI weapon, CombatEngineAPI engine) {
        
        // Get some shapes and values
        ShipAPI ship = weapon.getShip();
        Vector2f point = projectile.getLocation();
        Vector2f vel = ship.getVelocity();
        Vector2f flash = MathUtils.getPointOnCircumference(vel, 800f, weapon.getCurrAngle());
        
        // Blinding flash
        engine.spawnExplosion(point, vel, MUZZLE_FLASH_COLOR, MUZZLE_FLASH_SIZE, MUZZLE_FLASH_DURATION);
        engine.addSmoothParticle(point, flash, 750, 1, 0.5f, MUZZLE_FLASH_COLOR);
        
        // Distortion
        RippleDistortion ripple = new RippleDistortion(point, vel);
        float duration = 0.75f;
        ripple.setSize(MUZZLE_FLASH_SIZE);
        ripple.setIntensity(50);
        // The frame rate is 120 / 0.75 = 160. Size fades in and intensity fades out over 0.375 s
        // each.
        ripple.setFrameRate(120f / duration);
        ripple.fadeInSize(duration/2f);
        ripple.fadeOutIntensity(duration/2f);
        DistortionShader.addDistortion(ripple);
        
        // Muzzle flash
        CustomMuzzle.onFire(projectile, weapon, engine, 3, 4, 50, 30, 60, 100, 0.3f, 0, 0.6f, Constants.SOLID_LIGHT_BLUE_0, Constants.SOLID_SLATE_BLUE_0);
    }
    
    /**
     * Steps from the impact point in 60-unit moves every 0.05-0.1 s. Each step that lands inside
     * the target arcs and deals 150-300 energy damage. Each step outside uses up one of the misses
     * left. The plugin removes itself when the misses run out or the target expires.
     */
    private static class RodsOnHitLightningPlugin extends BaseEveryFrameCombatPlugin {
        
        /**
         * Stays null until init runs. The engine sets it there before advance uses it.
         */
        private CombatEngineAPI engine;
        private ShipAPI source;
        private CombatEntityAPI target;
        /**
         * This is a copy of the impact point, so moving it leaves the caller's vector untouched.
         */
        private Vector2f curPoint;
        /**
         * This is the projectile's facing at impact, so every step continues along the shot's line
         * through the target.
         */
        private float angle;
        private IntervalUtil stepOnInterval;
        private int missesLeft;
        
        public RodsOnHitLightningPlugin(ShipAPI source, CombatEntityAPI target, Vector2f initPoint, float angle){
            this.source = source;
            this.target = target;
            this.curPoint = new Vector2f(initPoint);
            this.angle = angle;
            this.stepOnInterval = new IntervalUtil(0.05f, 0.1f);
            // Forcing the interval elapsed makes the first advance take a step at once, rather
            // than waiting 0.05–0.1 s.
            stepOnInterval.forceIntervalElapsed();
            // The allowance is the number of 60-unit steps in the collision radius, with a floor
            // of three. A radius of 300 gives 5, and a radius of 100 gives 1.67, which is raised
            // to 3.
            missesLeft = (int) Math.max(3, target.getCollisionRadius() / DAMAGE_INTERVAL_DISTANCE);
        }
        
        @Override
        public void advance(float f, List<InputEventAPI> events) {
            // Paused frames neither advance the interval nor step.
            if(engine.isPaused()) return;
            
            stepOnInterval.advance(f);
            if(stepOnInterval.intervalElapsed()) {
                // This check runs only on the frames where a step is due, so the plugin lingers
                // until the next interval before it removes itself.
                if(target.isExpired() || missesLeft <= 0) {
                    engine.removePlugin(this);
                    return;
                }
                
                Vector2f nextPoint = MathUtils.getPointOnCircumference(curPoint, DAMAGE_INTERVAL_DISTANCE, angle);
                
                // A hit here draws an arc from the previous point and deals 150–300 energy damage
                // at the new point, with source credited as the damaging ship. A miss only spends
                // one of the misses left.
                if(CollisionUtils.isPointWithinBounds(nextPoint, target)){
                    // Arc and damage
                    engine.spawnEmpArcVisual(curPoint, target, nextPoint, target, 
                            MathUtils.getRandomNumberInRange(20f, 30f), 
                            PARTICLE_COLOR, EXPLOSION_COLOR);
                    engine.applyDamage(target, nextPoint, MathUtils.getRandomNumberInRange(150f, 300f),
                            DamageType.ENERGY, 0, true, false, source, true);

                    // Flash!
                    LensFlare.addAnamorphicFlare(nextPoint, 10, MathUtils.getRandomNumberInRange(30f, 60f), 0, PARTICLE_COLOR, EXPLOSION_COLOR);
                    
                    // Good old beautiful particles
                    for (int i = 0; i < 20; i++) {
                        // Each particle's offset is 40–80 units in a random direction, divided by
                        // its life, so it covers about that distance over its lifetime. For
                        // example, 60 units over 0.4 s gives 150 units/s.
                        Vector2f vel = Vector2f.sub(MathUtils.getPointOnCircumference(
                                nextPoint, MathUtils.getRandomNumberInRange(40f, 80f), MyMath.getRandomAngle()), nextPoint, null);
                        float life = MathUtils.getRandomNumberInRange(0.3f, 0.5f);
                        vel.scale(1f/life);
                        Vector2f size = new Vector2f(MathUtils.getRandomNumberInRange(20f, 50f), MathUtils.getRandomNumberInRange(4f, 8f));
                        Vector2f growth = new Vector2f(MathUtils.getRandomNumberInRange(-20f, -10f), MathUtils.getRandomNumberInRange(-2f, 0f));
                        // This local angle hides the field, so each streak is rotated to face its
                        // own direction of travel.
                        float angle = VectorUtils.getFacing(vel);
                        ParticleSystems.SMOOTH_SQ.addParticle(nextPoint, vel, size, growth, angle, 0, 
                                MathUtils.getRandomNumberInRange(0.8f, 1), life * 0.5f, 0, life * 0.5f, PARTICLE_COLOR, true)
                                .setGlow(ParticleGlow.DEFAULT).setAffectedByGravityField(false);
                    }

                } else missesLeft--;
                
                // The walk moves forward whether or not the step hit, so once the line exits the
                // target every later step is a miss.
                curPoint = nextPoint;
            }
        }
        
        @Override
        public void init(CombatEngineAPI engine) {
            // advance dereferences this field, so the plugin has to go through engine registration
            // before it runs.
            this.engine = engine;
        }
    }
}
