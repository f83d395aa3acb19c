/*
 * Runs a two-stage ship system: while charging or active it slows the ship, cuts armor damage and
 * draws a following wave distortion with sparks and inward particles, and when the system enters
 * OUT it fires a single burst. The burst reverses and takes over nearby enemy projectiles, deals
 * kinetic and EMP damage to nearby enemy ships, and spawns arcs, a ripple and outward particles.
 * The two boolean fields gate the once-per-activation work, and unapply resets them so the next
 * activation repeats the cycle.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import data.scripts.utils.AL.MyMath;

import java.awt.Color;
import java.util.List;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.dark.shaders.distortion.WaveDistortion;
import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class AL_GlowFluxJammerStats extends BaseShipSystemScript {
    /**
     * Share of a target ship's maximum flux used as the burst damage before MyMath.clamp is
     * applied with bounds 100 and 1000.
     */
    private static final float DAMAGE_MULTIPLIER = 0.15f;
    private static final Color COLOR1 = new Color(100, 50, 255);

    /**
     * Set once the OUT burst has fired, so the burst runs only on the first OUT frame; cleared in
     * unapply.
     */
    private boolean TakeEffect = false;

    /**
     * Ensures the wave distortion is built once per activation; the instance stays in wave so it
     * can follow the ship each frame.
     */
    private boolean WaveBuilt = false;
    private WaveDistortion wave;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, ShipSystemStatsScript.State state, float effectLevel) {
        CombatEngineAPI engine = Global.getCombatEngine();

        // Non-ship entities and paused frames do nothing, so no effects pile up while the game is
        // paused.
        if (!(stats.getEntity() instanceof ShipAPI) || engine.isPaused()) {
            return;
        }

        ShipAPI ship = (ShipAPI) stats.getEntity();
        float radius = ship.getCollisionRadius();

        // In OUT no stat modifiers are written, so the values from the last non-OUT frame stay in
        // force until unapply removes them.
        if (state == ShipSystemStatsScript.State.OUT) {
            if (!TakeEffect) {
                RippleDistortion rippleDistortion = new RippleDistortion(ship.getLocation(), MyMath.ZERO);
                // The burst radius grows with hull size, e.g. collision radius 100 gives 400 + 200
                // = 600, ripple intensity 60, and enemies within 600 units are affected.
                float distortionSize = 400.0f + radius * 2.0f;
                rippleDistortion.setSize(distortionSize);
                rippleDistortion.setIntensity(distortionSize/10f);
                rippleDistortion.setFrameRate(60.0f);
                rippleDistortion.fadeInSize(0.1f);
                rippleDistortion.fadeOutIntensity(0.5f);
                DistortionShader.addDistortion(rippleDistortion);

                List<CombatEntityAPI> nearbyEntities = CombatUtils.getEntitiesWithinRange(ship.getLocation(), distortionSize);
                if (!nearbyEntities.isEmpty()) {
                    for (CombatEntityAPI entity : nearbyEntities) {
                        if (entity instanceof DamagingProjectileAPI && entity.getOwner() != ship.getOwner()) {
                            DamagingProjectileAPI proj = (DamagingProjectileAPI) entity;

                            Vector2f vel = proj.getVelocity();
                            // Rotating the projectile's own velocity vector in place by 180
                            // degrees reverses it without changing speed; the facing is then reset
                            // to match the new heading.
                            VectorUtils.rotate(vel, 180.0F, vel);
                            proj.setFacing(VectorUtils.getFacing(vel));

                            // Switching owner and source makes the reversed shot count as this
                            // ship's fire, so it can hit its former side.
                            proj.setOwner(ship.getOwner());
                            proj.setSource(ship);
                        }

                        if (entity instanceof ShipAPI && entity.getOwner() != ship.getOwner()) {
                            ShipAPI target = (ShipAPI) entity;
                            Vector2f loc =  CollisionUtils.getCollisionPoint(ship.getLocation(), target.getLocation(), target);
                            // Example: a target with 5000 max flux gives 5000 × 0.15 = 750 kinetic
                            // damage and 75 EMP.
                            float damage = MyMath.clamp(100f, 1000f, target.getFluxTracker().getMaxFlux() * DAMAGE_MULTIPLIER);

                            // The hit point is where the line from this ship's center to the
                            // target's center meets the target's bounds; when there is no such
                            // point, no damage is applied.
                            if (loc != null) {
                                engine.applyDamage(
                                        target,
                                        loc,
                                        damage,
                                        DamageType.KINETIC,
                                        damage * 0.1F,
                                        false,
                                        false,
                                        ship);
                            }
                        }
                    }
                }

                // Ten purely visual arcs, each starting at a random point within half the burst
                // radius and running a further half radius straight away from the ship center.
                for (int i = 0; i < 10; i++) {
                    Vector2f point1 = MathUtils.getRandomPointInCircle(ship.getLocation(), distortionSize/2f);

                    float randomAngle = VectorUtils.getAngle(ship.getLocation(), point1);
                    Vector2f point2 = MathUtils.getPointOnCircumference(point1, distortionSize/2f, randomAngle);

                    engine.spawnEmpArc(
                            ship,
                            point1,
                            ship,
                            new SimpleEntity(point2),
                            DamageType.OTHER,
                            0.0F,
                            0.0F,
                            10000.0F,
                            null,
                            MathUtils.getRandomNumberInRange(2.0f, 10.0f),
                            COLOR1,
                            Color.white);
                }

                Global.getSoundPlayer().playSound("system_emp_emitter_impact", 1f, 1f, ship.getLocation(), MyMath.ZERO);

                Vector2f point;
                // Each particle starts 20–50% of the burst radius from the center and moves
                // outward at twice its offset per second, so particles farther out travel faster.
                for (int i = 0; i < 150; i++) {
                    point = MathUtils.getPointOnCircumference(ship.getLocation(), distortionSize * MathUtils.getRandomNumberInRange(0.2f, 0.5f), MyMath.RANDOM.nextFloat() * 360f);
                    Vector2f vector = Vector2f.sub(point, ship.getLocation(), null);
                    vector.scale(2f);

                    float size = MathUtils.getRandomNumberInRange(5f, 20f);
                    float duration = MathUtils.getRandomNumberInRange(0.6f, 1f);
                    float brightness = MathUtils.getRandomNumberInRange(0.4f, 1f);

                    engine.addSmoothParticle(point, vector, size, brightness, duration, COLOR1);
                }
                TakeEffect = true;
            }
        } else {
            // Charging and active frames: builds the wave once, then moves it to the ship on every
            // frame.
            if (!WaveBuilt) {
                WaveBuilt = true;
                wave = new WaveDistortion(ship.getLocation(), MyMath.ZERO);
                wave.setSize(radius * 1.5f);
                wave.setIntensity(radius * 0.075f);
                wave.flip(true);

                wave.fadeInSize(0.95f);
                wave.fadeInIntensity(0.95f);
                wave.setLifetime(0f);
                wave.setAutoFadeIntensityTime(0.05f);
                wave.setAutoFadeSizeTime(0.05f);
                DistortionShader.addDistortion(wave);
            }

            wave.setLocation(ship.getLocation());

            // At effectLevel 1 max speed, acceleration, deceleration and armor damage taken all
            // drop to zero; at 0.5 they are 0.25, 0.5, 0.5 and 0.15.
            stats.getMaxSpeed().modifyMult(id, 0.5F - 0.5F * effectLevel);
            stats.getAcceleration().modifyMult(id, 1.0F - effectLevel);
            stats.getDeceleration().modifyMult(id, 1.0F - effectLevel);
            stats.getArmorDamageTakenMult().modifyMult(id, 0.3F - 0.3F * effectLevel);

            // An arc appears on a frame with chance equal to effectLevel, so sparks become more
            // frequent as the system ramps up.
            if (MyMath.RANDOM.nextFloat() < effectLevel) {
                Vector2f point1 = new Vector2f(ship.getLocation());
                Vector2f point2 = MathUtils.getPointOnCircumference(point1, (radius * 2f), MyMath.RANDOM.nextFloat() * 360f);
                // Finds where a random ray from the center crosses the hull edge, up to twice the
                // radius out; if the ray misses the bounds, its far end is used.
                Vector2f point3 = CollisionUtils.getCollisionPoint(point1, point2, ship);

                if (point3 == null) {
                    point3 = point2;
                }

                float sparkAngle = VectorUtils.getAngle(point1, point3);
                // The spark runs outward from the hull point; its length is (random × 0.25 radius
                // + 2) × (1.5 − effectLevel), so at radius 100 and full level it is between 1 and
                // 13.5 units.
                Vector2f point4 = MathUtils.getPointOnCircumference(point3, (MyMath.RANDOM.nextFloat() * radius * 0.25f + 2f) * (1.5f - effectLevel), sparkAngle);

                engine.spawnEmpArc(
                        ship,
                        point4,
                        ship,
                        new SimpleEntity(point3),
                        DamageType.OTHER,
                        0.0F,
                        0.0F,
                        10000.0F,
                        null,
                        3f,
                        COLOR1,
                        Color.white);
            }

            Vector2f point;
            // Five particles per frame spawn 1–2.5 radii out and move toward the center, because
            // the vector runs from the point to the ship.
            for (int i = 0; i < 5; i++) {
                point = MathUtils.getPointOnCircumference(ship.getLocation(), (radius * MathUtils.getRandomNumberInRange(1f, 2.5f)), MyMath.RANDOM.nextFloat() * 360f);
                Vector2f vector = Vector2f.sub(ship.getLocation(), point, null);
                vector.scale(1.25f);

                float size = MathUtils.getRandomNumberInRange(5f, 20f);
                float duration = MathUtils.getRandomNumberInRange(0.4f, 0.8f);
                float brightness = MathUtils.getRandomNumberInRange(0.4f, 1f);

                engine.addSmoothParticle(point, vector, size, brightness, duration, COLOR1);
            }
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        // Clearing both flags lets the next activation rebuild the wave and fire the burst again.
        TakeEffect = false;
        WaveBuilt = false;

        wave = null;

        stats.getMaxSpeed().unmodify(id);
        stats.getAcceleration().unmodify(id);
        stats.getDeceleration().unmodify(id);
        stats.getArmorDamageTakenMult().unmodify(id);
    }

    /**
     * Returning null shows no status text for this system.
     */
    @Override
    public ShipSystemStatsScript.StatusData getStatusData(int index, ShipSystemStatsScript.State state, float effectLevel) {
        return null;
    }
}
