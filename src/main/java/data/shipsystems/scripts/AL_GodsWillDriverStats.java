/*
 * Drives a ship system that greatly boosts speed and maneuvering by effect level while surrounding
 * the ship with a field that captures enemy projectiles and redirects them. Each frame apply
 * updates stat modifiers, holds a cross-glow weapon effect at zero, spawns ring sprites and
 * orbiting particles, and keeps one gravity field alive. On each interval tick it rolls every
 * nearby hostile projectile by distance, records captured ones in a per-ship list in the engine's
 * custom data, and either teleports them to the field edge aimed at a weighted-random enemy or
 * bounces them straight outward. unapply reverses the stats, expires the field, releases the glow
 * lock and drops the custom data entry.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.util.MagicRender;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.BindingLocTracker;
import data.scripts.utils.AL.visual.particles.ParticleGlow;
import data.scripts.utils.AL.visual.particles.ParticleGravityField;
import data.scripts.utils.AL.visual.particles.ParticleSystems;
import data.scripts.weapons.AL_CrossGlowEveryFrameEffect;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public  class AL_GodsWillDriverStats extends BaseShipSystemScript {
    /**
     * Paces projectile capture to one pass every 0.05–0.1 seconds of combat time rather than every
     * frame.
     */
    private IntervalUtil iter = new IntervalUtil(0.05F, 0.1F);

    /**
     * At full effect max speed is multiplied by 1 + 1.5 = 2.5.
     */
    private static final float MAX_SPEED_MULT = 1.5F;
    private ParticleGravityField gravityField;
    private AL_CrossGlowEveryFrameEffect glowEveryFrameEffect;

    /**
     * The capture field reaches twice the collision radius; ring sizes, particle rings, the
     * gravity field and the targeting range are all derived from that distance.
     */
    private static final float COLLISION_RADIUS_CHECK_MULT = 2.0F;
    /**
     * Percent bonus for acceleration, deceleration and turning, e.g. +250% at effectLevel 0.5.
     */
    private static final float MANU_PERCENT = 500f;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        stats.getMaxSpeed().modifyMult(id, 1.0F + MAX_SPEED_MULT * effectLevel);
        stats.getAcceleration().modifyPercent(id, MANU_PERCENT * effectLevel);
        stats.getDeceleration().modifyPercent(id, MANU_PERCENT * effectLevel);
        stats.getMaxTurnRate().modifyPercent(id, MANU_PERCENT * effectLevel);
        stats.getTurnAcceleration().modifyPercent(id, MANU_PERCENT * effectLevel);

        // Any non-null entity is cast to ShipAPI here without a type check.
        ShipAPI ship = stats.getEntity() != null ? (ShipAPI) stats.getEntity() : null;
        if (ship != null) {
            CombatEngineAPI engine = Global.getCombatEngine();

            float delta = engine.getElapsedInLastFrame();
            iter.advance(delta);

            float radiusCheck = ship.getCollisionRadius()  * COLLISION_RADIUS_CHECK_MULT;

            // The search runs only while nothing is cached; if several weapons carry the effect,
            // the last one in the list is kept, and the cache survives unapply.
            if (glowEveryFrameEffect == null) {
                for (WeaponAPI w : ship.getAllWeapons()) {
                    if (w.getEffectPlugin() instanceof AL_CrossGlowEveryFrameEffect) {
                        glowEveryFrameEffect = (AL_CrossGlowEveryFrameEffect) w.getEffectPlugin();
                    }
                }
            }

            if (glowEveryFrameEffect != null) {
                // Locking is repeated every frame while the system is on; unapply calls
                // unlockLevel.
                glowEveryFrameEffect.lockLevel(0f);
            }

            //VFX
            if (MyMath.RANDOM.nextFloat() < delta * 10f) {
                // Ring sprites spawn with a per-frame chance of delta × 10, about one in six
                // frames at 60 fps, so roughly ten per second; their alpha scales with
                // effectLevel.
                SpriteAPI sprite = Global.getSettings().getSprite("fx", "AL_ring0");
                float startRotation = MyMath.getRandomAngle();
                float endRotation = MathUtils.getRandomNumberInRange(-90, 90f);

                float size = MathUtils.getRandomNumberInRange(radiusCheck * 1.2f,radiusCheck * 2f);
                Vector2f sizes = new Vector2f(size, size);
                float maxAlpha = MathUtils.getRandomNumberInRange(0.2f, 0.3f) * effectLevel;
                Color color = ALMisc.getRandomBlendColor(Constants.SOLID_PURPLE_0, Constants.SOLID_SLATE_BLUE_0);
                color = Misc.setAlpha(color, (int) (maxAlpha * 255f));
                float growth = MathUtils.getRandomNumberInRange(-160f, 80f);

                MagicRender.objectspace(
                        sprite,
                        ship,
                        MyMath.ZERO,
                        MyMath.ZERO,
                        sizes,
                        new Vector2f(growth, growth),
                        startRotation,
                        endRotation,
                        false,
                        color,
                        true,
                        MathUtils.getRandomNumberInRange(0.3f, 0.4f),
                        MathUtils.getRandomNumberInRange(0.2f, 0.3f),
                        MathUtils.getRandomNumberInRange(0.4f, 0.6f),
                        true
                );
            }

            // One gravity field is created per activation and kept in the field until unapply
            // expires it.
            if (gravityField == null) {
                gravityField = new ParticleGravityField(ship, 250f, radiusCheck * 1.5f, 1f);
                gravityField.freeze();
                ParticleGravityField.addGravityField(gravityField);
            }

            // The particle count scales with frame time, e.g. delta 0.0167 gives 1.67, so two
            // particles are spawned (i = 0 and 1).
            for (int i = 0; i < 100f * delta; i++) {
                float size = MathUtils.getRandomNumberInRange(8f,16f);
                float maxAlpha = MathUtils.getRandomNumberInRange(0.4f, 0.8f) * effectLevel;
                Color color = ALMisc.getRandomBlendColor(Constants.SOLID_PURPLE_0, Constants.SOLID_SLATE_BLUE_0);
                color = Misc.setAlpha(color, (int) (maxAlpha * 255f));
                float growth = MathUtils.getRandomNumberInRange(-20f, 5f);
                float inDur = MathUtils.getRandomNumberInRange(0.3f, 0.4f);
                float fullDur = MathUtils.getRandomNumberInRange(0.2f, 0.3f);
                float OutDur = MathUtils.getRandomNumberInRange(0.4f, 0.6f);

                Vector2f loc = MathUtils.getPointOnCircumference(ship.getLocation(), MathUtils.getRandomNumberInRange(radiusCheck * 0.4f, radiusCheck * 0.8f), MyMath.getRandomAngle());
                // The velocity is perpendicular to the line from the center, turned −90 or +90
                // degrees at random, so particles circle the ship; bindLoc keeps them moving with
                // it.
                Vector2f vel = MathUtils.getPointOnCircumference(null, MathUtils.getRandomNumberInRange(100f, 200f), VectorUtils.getAngle(ship.getLocation(), loc) + (MyMath.roll() ? -90 : 90));

                ParticleSystems.SMOOTH_SQ.addParticle(loc, vel, size, growth, 0f, 0f, maxAlpha, inDur, fullDur, OutDur, color, true)
                        .setGlow(ParticleGlow.DEFAULT)
                        .bindLoc(new BindingLocTracker.EntityLocTracker(ship));
            }

            if (iter.intervalElapsed()) {
                String shipKey = id + "_" + ship.getId();
                List<DamagingProjectileAPI> receivedList;
                // A per-ship list under the key id_shipId records projectiles already handled in
                // this activation so each is redirected at most once.
                if (!engine.getCustomData().containsKey(shipKey)) {
                    receivedList = new ArrayList<>();
                    engine.getCustomData().put(shipKey, receivedList);
                } else {
                    receivedList = (List<DamagingProjectileAPI>) engine.getCustomData().get(shipKey);
                }

                // Targets are picked from enemies up to three times the field radius, beyond the
                // field itself.
                WeightedRandomPicker<ShipAPI> targetPicker = getTargetPicker(ship, radiusCheck * 3f);

                // Enemy projectiles inside the field may be captured and sent back at a picked target
                for (DamagingProjectileAPI proj : engine.getProjectiles()) {
                    float dist = MathUtils.getDistance(ship.getLocation(), proj.getLocation());
                    // Only projectiles inside the field that belong to another side and were not
                    // already sent by this ship are considered.
                    if (dist > radiusCheck) continue;
                    if (proj.getOwner() == ship.getOwner()) continue;
                    if (proj.getSource() == ship) continue;

                    float roll;
                    if (dist <= ship.getCollisionRadius()) {
                        roll = 1.0F;
                    } else {
                        // Capture chance is 1 inside the hull radius and falls linearly to 0 at
                        // the field edge, e.g. radius 100, field 200 and distance 150 gives 0.5.
                        roll = 1.0F - (dist - ship.getCollisionRadius()) / (radiusCheck - ship.getCollisionRadius());
                    }

                    if (!MyMath.rollChance(roll)) continue;

                    // The chance roll comes before this check; projectiles that pass are added to
                    // the list before being moved.
                    if (receivedList.contains(proj)) continue;
                    receivedList.add(proj);


                    // The picker is never empty: it holds either nearby enemies or the ship
                    // itself.
                    ShipAPI target = targetPicker.pick();
                    float facing;
                    // With a real target the projectile is moved to the field edge at the angle
                    // toward the target, ±30 degrees, and aimed at it with a further ±15 degrees
                    // of spread.
                    if (target != ship) {
                        float exitAngle = VectorUtils.getAngle(ship.getLocation(), target.getLocation()) + (MyMath.RANDOM.nextFloat() - 0.5f) * 60f;
                        Vector2f hitLoc = MathUtils.getPointOnCircumference(ship.getLocation(), radiusCheck, exitAngle);
                        facing = VectorUtils.getAngle(hitLoc, target.getLocation())  + (MyMath.RANDOM.nextFloat() - 0.5f) * 30f;

                        float speed = proj.getVelocity().length();
                        float size = Math.max(20f, proj.getCollisionRadius());
                        float brightness = MathUtils.getRandomNumberInRange(0.2f, 0.6f);

                        size = Math.min(size, 40f);

                        engine.addSmoothParticle(proj.getLocation(), new Vector2f(), size, brightness, 2f, Constants.SOLID_SLATE_BLUE_0);
                        size *= 2f;

                        // fadeDiv is shared so the vanishing ripple at the old spot and the
                        // appearing ripple at the exit point use the same timing.
                        float fadeDiv;
                        {
                            RippleDistortion ripple = new RippleDistortion(proj.getLocation(), MyMath.ZERO);
                            ripple.setSize(size);
                            ripple.setIntensity(size * 0.5f);
                            ripple.flip(true);
                            fadeDiv = MathUtils.getRandomNumberInRange(0.2f, 0.5f);
                            ripple.fadeOutIntensity(fadeDiv);
                            ripple.fadeOutSize(fadeDiv);
                            ripple.setFrameRate(60f / fadeDiv);
                            DistortionShader.addDistortion(ripple);
                        }

                        // The location vector is changed in place, which moves the projectile
                        // itself.
                        proj.getLocation().set(hitLoc);
                        {
                            RippleDistortion ripple = new RippleDistortion(proj.getLocation(), MyMath.ZERO);
                            ripple.setSize(size);
                            ripple.setIntensity(size * 0.5f);
                            ripple.fadeOutIntensity(fadeDiv);
                            ripple.fadeInSize(fadeDiv);
                            ripple.setFrameRate(60f / fadeDiv);
                            DistortionShader.addDistortion(ripple);
                        }

                        engine.addHitParticle(proj.getLocation(), new Vector2f(), size, brightness, 2f, Constants.SOLID_SLATE_BLUE_0);


                        // Subtracting the old velocity and adding the difference back sets the
                        // projectile's own velocity vector to the new heading while keeping its
                        // original speed.
                        Vector2f vNew = MathUtils.getPointOnCircumference(null, speed, facing);
                        Vector2f vec = Vector2f.sub(vNew, proj.getVelocity(), vNew);
                        Vector2f.add(proj.getVelocity(), vec, proj.getVelocity());
                    } else {
                        // With no enemy to aim at, the projectile is left where it is and sent
                        // straight away from the ship center.
                        facing = VectorUtils.getAngle(ship.getLocation(), proj.getLocation());
                        float speed = proj.getVelocity().length();

                        float size = Math.max(20f, proj.getCollisionRadius());
                        float brightness = MathUtils.getRandomNumberInRange(0.2f, 0.6f);

                        size = Math.min(size, 40f);
                        engine.addSmoothParticle(proj.getLocation(), new Vector2f(), size, brightness, 2f, Constants.SOLID_SLATE_BLUE_0);

                        {
                            RippleDistortion ripple = new RippleDistortion(proj.getLocation(), MyMath.ZERO);
                            ripple.setSize(size);
                            float fadeDiv = MathUtils.getRandomNumberInRange(0.2f, 0.5f);
                            ripple.setIntensity(size * 0.5f);
                            ripple.fadeOutIntensity(fadeDiv);
                            ripple.fadeInSize(fadeDiv);
                            ripple.setFrameRate(60f / fadeDiv);
                            DistortionShader.addDistortion(ripple);
                        }

                        Vector2f vNew = MathUtils.getPointOnCircumference(null, speed, facing);
                        Vector2f vec = Vector2f.sub(vNew, proj.getVelocity(), vNew);
                        Vector2f.add(proj.getVelocity(), vec, proj.getVelocity());
                    }

                    // Changing owner and source turns the shot into this ship's fire and makes the
                    // owner and source checks skip it on later passes.
                    proj.setFacing(facing);
                    proj.setOwner(ship.getOwner());
                    proj.setSource(ship);
                }
            }
        }
    }

    /**
     * Builds the weighted pool used for redirect targets from the ship's current target and nearby
     * enemies.
     */
    private WeightedRandomPicker<ShipAPI> getTargetPicker(ShipAPI ship, float range) {
        WeightedRandomPicker<ShipAPI> result = new WeightedRandomPicker<ShipAPI>();

        // A selected target that is not a hulk gets weight 5 and can appear again below if it is
        // also a nearby enemy.
        if (ship.getShipTarget() != null && !ship.getShipTarget().isHulk())
            result.add(ship.getShipTarget(), 5f);

        List<ShipAPI> enemies = AIUtils.getNearbyEnemies(ship, range);
        // With no enemies in range the ship itself is added with weight 5; the caller treats
        // picking the ship as the signal to bounce shots outward.
        if (enemies.isEmpty()) result.add(ship, 5f);
        else {
            for (ShipAPI other : enemies) {
                // Weight is 1 − 0.8 × hull fraction, so a full-health enemy weighs 0.2 and one at
                // 25% hull weighs 0.8, favoring damaged ships.
                float HP = other.getHitpoints() / other.getMaxHitpoints();
                HP = 1f - 0.8f * HP;
                result.add(other, HP);
            }
        }

        return result;
    }

    /**
     * Returning null shows no status text for this system.
     */
    public StatusData getStatusData(int index, State state, float effectLevel) {
        return null;
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        stats.getMaxSpeed().unmodify(id);
        stats.getAcceleration().unmodify(id);
        stats.getDeceleration().unmodify(id);

        stats.getMaxTurnRate().unmodify(id);
        stats.getTurnAcceleration().unmodify(id);

        CombatEngineAPI engine = Global.getCombatEngine();
        ShipAPI ship = null;

        // The gravity field is expired and cleared so the next activation creates a new one.
        if (gravityField != null) {
            gravityField.forceExpire();
        }
        gravityField = null;

        if (glowEveryFrameEffect != null) {
            glowEveryFrameEffect.unlockLevel();
        }

        // Removing the per-ship key discards the handled-projectile list, so a later activation
        // starts with an empty one.
        ship = stats.getEntity() != null && stats.getEntity() instanceof ShipAPI ? (ShipAPI)stats.getEntity() : null;
        if (ship != null) {
            String shipKey = id + "_" + ship.getId();
            engine.getCustomData().remove(shipKey);
        }
    }
}
