/*
 * Ship system that marks the point where the ship stood on the first apply, draws particles inward
 * to that point while charging, and on unapply detonates an energy blast there with outward
 * particles and a ripple distortion. The recorded point stays fixed for the whole activation, so
 * the blast lands where the system started even if the ship has moved since. The runOnce flag ties
 * the two halves together: apply sets it and records the point, and unapply only detonates when it
 * is set and then clears it, so one activation gives one blast.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import data.scripts.util.MagicLensFlare;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_EddyDisplacerStats extends BaseShipSystemScript {
    /**
     * EXPLODE_COLOR is used for the blast, the flare and the outward particles; GATHER_COLOR is
     * only blended with it for the inbound particles.
     */
    private static final Color EXPLODE_COLOR = new Color(50, 200, 255, 255);
    private static final Color GATHER_COLOR = new Color(53, 120, 140, 255);

    private Vector2f recordedLocation = new Vector2f();
    private boolean runOnce = false;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, ShipSystemStatsScript.State state, float effectLevel) {
        if (!runOnce) {
            // Copied into a new vector so later ship movement does not shift the anchor point.
            recordedLocation = new Vector2f(stats.getEntity().getLocation());
            runOnce = true;
        }

        CombatEngineAPI engine = Global.getCombatEngine();

        if (stats.getEntity() instanceof ShipAPI) {
            ShipAPI ship = (ShipAPI) stats.getEntity();

            if (state == ShipSystemStatsScript.State.IN) {
                // Spawn count follows frame time to give about 200 particles per second; because
                // the loop runs while i is below the fractional target, a 60 fps frame (target
                // about 3.33) spawns 4.
                for (int i=0; i < 200f * engine.getElapsedInLastFrame(); i++) {
                    // Spawn radius shrinks as the charge builds: 200 to 400 units out at effect
                    // level 0, exactly 200 at level 1.
                    Vector2f loc = MathUtils.getPointOnCircumference(recordedLocation, MathUtils.getRandomNumberInRange(0f, 200f) * (1f - effectLevel) + 200f, MyMath.getRandomAngle());
                    Vector2f vel = Vector2f.sub(recordedLocation, loc, null);
                    // Travel time also shortens with charge, from 0.5–0.8 seconds at level 0 down
                    // to 0.2 at level 1. Scaling the offset by 1/time makes each particle reach
                    // the centre just as its fade-in and fade-out, each half of time, run out. For
                    // example, 300 units in 0.5 seconds gives speed 600.
                    float time = MathUtils.getRandomNumberInRange(0.3f, 0.6f) * (1f - effectLevel) + 0.2f;
                    vel.scale(1f / time);
                    Vector2f size = new Vector2f(
                            MathUtils.getRandomNumberInRange(80f, 160f),
                            MathUtils.getRandomNumberInRange(20f, 30f));
                    Vector2f growth = new Vector2f(
                            MathUtils.getRandomNumberInRange(-4f, -8f),
                            MathUtils.getRandomNumberInRange(-2f, 0f));
                    // Particles are stretched along their direction of travel so they read as
                    // streaks pointing at the centre.
                    float angle = VectorUtils.getFacing(vel);

                    ParticleSystems.SMOOTH_SQ.addParticle(
                            loc,
                            vel,
                            size,
                            growth,
                            angle,
                            0f,
                            MathUtils.getRandomNumberInRange(0.4f, 1f),
                            time * 0.5f,
                            0f,
                            time * 0.5f,
                            ALMisc.getRandomBlendColor(EXPLODE_COLOR, GATHER_COLOR),
                            true
                    ).setAffectedByGravityField(false);
                }
            }

            // About one frame in ten adds a flare at the anchor, growing with effect level from
            // thickness 3 and length 0 up to 18 and 600.
            if (MyMath.RANDOM.nextFloat() < 0.1f) {
                MagicLensFlare.createSharpFlare(engine, ship, recordedLocation, 3f + 15f * effectLevel, 600f * effectLevel, 0f, EXPLODE_COLOR, Color.white);
            }
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        if (stats.getEntity() instanceof ShipAPI) {
            ShipAPI ship = (ShipAPI) stats.getEntity();
            CombatEngineAPI engine = Global.getCombatEngine();

            // Skips the blast when no apply has run since the last unapply.
            if (runOnce) {
                runOnce = false;

                float range = 400f;

                // Blast of radius 400 with a 200-unit core, dealing up to 1500 damage and falling
                // to 0 at the edge; the no-friendly-fire collision class keeps it off friendly
                // ships.
                DamagingExplosionSpec blast = new DamagingExplosionSpec(
                        1f,
                        range,
                        range / 2f,
                        1500f,
                        0f,
                        CollisionClass.PROJECTILE_NO_FF,
                        CollisionClass.PROJECTILE_NO_FF,
                        6f,
                        10f,
                        0.5f,
                        150,
                        EXPLODE_COLOR,
                        EXPLODE_COLOR
                );
                blast.setDamageType(DamageType.ENERGY);
                blast.setUseDetailedExplosion(true);
                blast.setSoundSetId("AL_eddydisplacer_explode");

                // Credited to the ship as source and centred on the recorded point, not on the
                // ship's current position.
                engine.spawnDamagingExplosion(blast, ship, recordedLocation);

                for (int i=0; i < 200; i++) {
                    // Outbound burst: particles start 50 to 200 units from the centre and move
                    // away at their distance divided by a 0.3 to 0.6 second lifetime.
                    Vector2f loc = MathUtils.getPointOnCircumference(recordedLocation, MathUtils.getRandomNumberInRange(range / 8f, range / 2f), MyMath.getRandomAngle());
                    Vector2f vel = Vector2f.sub(loc, recordedLocation, null);
                    float time = MathUtils.getRandomNumberInRange(0.3f, 0.6f);
                    vel.scale(1f / time);
                    Vector2f size = new Vector2f(
                            MathUtils.getRandomNumberInRange(80f, 160f),
                            MathUtils.getRandomNumberInRange(20f, 30f));
                    Vector2f growth = new Vector2f(
                            MathUtils.getRandomNumberInRange(-4f, -8f),
                            MathUtils.getRandomNumberInRange(-2f, 0f));
                    float angle = VectorUtils.getFacing(vel);

                    ParticleSystems.SMOOTH_SQ.addParticle(
                            loc,
                            vel,
                            size,
                            growth,
                            angle,
                            0f,
                            MathUtils.getRandomNumberInRange(0.8f, 1f),
                            time * 0.5f,
                            0f,
                            time * 0.5f,
                            EXPLODE_COLOR,
                            true
                    ).setAffectedByGravityField(false);
                }

                // Distortion
                float distortionLifetime = 0.8f;
                RippleDistortion distortion = new RippleDistortion();
                distortion.setLocation(recordedLocation);
                distortion.setIntensity(150f);
                distortion.setLifetime(distortionLifetime);
                // A frame rate of 60 / lifetime plays 60 animation frames over the 0.8 seconds,
                // that is 75 frames per second.
                distortion.setFrameRate(60f / distortionLifetime);
                distortion.setCurrentFrame(0f);
                distortion.setSize(range);
                // The ripple grows to its full 400-unit size over the first 0.2 seconds, while its
                // intensity fades across the whole lifetime.
                distortion.fadeInSize(distortionLifetime * 0.25f);
                distortion.fadeOutIntensity(distortionLifetime);
                distortion.flip(true);
                DistortionShader.addDistortion(distortion);
            }
        }
    }
}
