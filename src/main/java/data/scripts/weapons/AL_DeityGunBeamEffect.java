/*
 * Runs the per-frame behaviour of a heavy beam weapon: advance gets the frame time and the beam,
 * and in one pass it handles non-ship targets, sweeps a damage band along the beam on a 0.1 second
 * tick, may arc through the target's shield, and spawns particles, arcs, curved trails, flares, a
 * looping sound and engine flame. State kept between frames lives in the instance fields: the
 * interval timers, the fringe color the beam drifts toward, the left/right weights for extra
 * trails, and a trail object created on the first frame. The two nested classes supply that trail
 * and its pulsing nodes.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatAsteroidAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.plugins.AL_AimingTrailPlugin;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.OwnerUtils;
import data.scripts.utils.AL.SoundUtils;
import data.scripts.utils.AL.visual.CustomBeamTrail;
import data.scripts.utils.AL.visual.LensFlare;
import data.scripts.utils.AL.visual.SpriteUtils;
import data.scripts.utils.AL.visual.particles.ParticleSystems;
import data.scripts.utils.AL_CollisionUtilsEX;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

/**
 * One instance belongs to one beam, so every timer and picker field below tracks that beam alone
 * across frames.
 */
public class AL_DeityGunBeamEffect implements BeamEffectPlugin {
    private static final Color COLOR1 = new Color(182, 112, 255, 255);
    private static final Color COLOR2 = new Color(100, 0, 255, 120);
    private static final Color FRINGE_COLOR1 = new Color(170, 205, 255, 255);
    /**
     * Fixed 0.1 second tick that gates the nebula puff, impact burst, area damage sweep and shield
     * bypass, so their strength does not depend on frame rate.
     */
    private final IntervalUtil iter = new IntervalUtil(0.1F, 0.1F);
    /**
     * Random 0.05 to 0.15 second interval between attempts to spawn the extra zappy trails along
     * the beam.
     */
    private IntervalUtil trailIter = new IntervalUtil(0.05F, 0.15F);
    /**
     * Each elapsed interval picks a new target fringe color and may add a flare; the fraction
     * elapsed also sets how far the fringe moves toward that color each frame.
     */
    private IntervalUtil fireInterval = new IntervalUtil(0.2F, 0.4F);
    /**
     * Color the beam fringe is blended toward; replaced with a random mix of FRINGE_COLOR1 and
     * COLOR1 whenever fireInterval elapses.
     */
    private Color targetFringeColor = FRINGE_COLOR1;
    /**
     * Holds weights for true and false, meaning which side of the beam an extra trail curves to;
     * refilled at 5 and 5 when empty.
     */
    private WeightedRandomPicker<Boolean> sidePicker = new WeightedRandomPicker<>();
    /**
     * Null until the first advance call, because building it needs the beam.
     */
    private DeityGunTrail beamTrail;

    public AL_DeityGunBeamEffect() {
    }

    /**
     * Runs every frame the beam exists; the firing-only work sits inside the isFiring checks,
     * while the fringe color, sound and engine flame run on every call.
     */
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        Random rand = MyMath.RANDOM;

        // Lazy creation here means the trail is built with this beam only once, on the first
        // frame.
        if (beamTrail == null) {
            beamTrail = new DeityGunTrail(CombatEngineLayers.ABOVE_PARTICLES_LOWER, beam, SpriteUtils.getZappy2TrailSprite());
            beamTrail.setNodeInterval(200.0F);
            beamTrail.setTexPerNode(0.05F);
            beamTrail.setExtraAlphaMult(0.5F);
            beamTrail.setTexScrollSpeedMultiplier(-0.5F);
        }

        ShipAPI source = beam.getSource();
        WeaponAPI weapon = beam.getWeapon();
        Vector2f weaponPos = weapon.getLocation();
        Vector2f to = beam.getTo();
        Vector2f from = beam.getFrom();
        // Beam direction in degrees, used for the damage band, hit particle spread and trail aim
        // angles.
        float beamFacing = VectorUtils.getAngle(from, to);
        float dist = MathUtils.getDistance(from, to);
        float brightness = beam.getBrightness();
        float charge = weapon.getChargeLevel();

        CombatEntityAPI target = beam.getDamageTarget();
        // True when the beam dealt damage this frame to an entity that is not a ship, such as a
        // missile or asteroid; that entity then gets 100000 energy damage.
        boolean hitCombatEntity = beam.didDamageThisFrame() && !(target instanceof ShipAPI);
        if (hitCombatEntity) {
            // non-ship targets hit by the beam are destroyed outright
            engine.applyDamage(target, beam.getTo(), 100000.0F, DamageType.ENERGY, 0.0F, false, false, source);
        }

        if (weapon.isFiring()) {
            iter.advance(amount);
            if (iter.intervalElapsed()) {
                // nebula
                float bcolorMult = MathUtils.getRandomNumberInRange(0.3F, 0.6F);
                // Puff speed scales with brightness, e.g. brightness 0.5 gives 50 to 100; the
                // velocity is built around the ship's velocity, so the puff moves with the ship
                // plus this offset along the weapon's aim within 15 degrees.
                float bvelMult = MathUtils.getRandomNumberInRange(100.0F, 200.0F) * brightness;
                float bvelDir = weapon.getCurrAngle() + MathUtils.getRandomNumberInRange(-15.0F, 15.0F);
                float bsize = MathUtils.getRandomNumberInRange(150.0F, 200.0F) * brightness;
                engine.addNebulaParticle(weaponPos, MathUtils.getPointOnCircumference(source.getVelocity(), bvelMult, bvelDir), bsize, 1.5F, 0.5F, 0.0F, bcolorMult, FRINGE_COLOR1);

                // explosion
                if (target != null) {
                    engine.spawnExplosion(to, MyMath.ZERO, COLOR1, 300.0F * brightness, 0.25F);
                    SoundUtils.playSoundOnce("AL_deitygun_impact", to, MathUtils.getRandomNumberInRange(0.7F, 1.0F), 1.0F);

                    // Particle count follows brightness: the loop runs while i is below 10 times
                    // brightness, so brightness 0.55 gives i from 0 to 5, six particles.
                    for (int i = 0; i < 10 * brightness; ++i) {
                        Vector2f hpoint = MathUtils.getRandomPointInCircle(to, beam.getWidth());
                        float hdir = MathUtils.getRandomNumberInRange(-15.0F, 15.0F) + beamFacing;
                        float hspeed = MathUtils.getRandomNumberInRange(300.0F, 800.0F);
                        float hdur = MathUtils.getRandomNumberInRange(0.25F, 1.0F);
                        Vector2f hvel = MathUtils.getPointOnCircumference(null, hspeed, hdir);
                        int hr = MathUtils.getRandomNumberInRange(75, 125);
                        int hg = MathUtils.getRandomNumberInRange(0, 50);
                        int hb = MathUtils.getRandomNumberInRange(200, 255);
                        engine.addHitParticle(hpoint, hvel, MathUtils.getRandomNumberInRange(8.0F, 24.0F), MathUtils.getRandomNumberInRange(0.7F, 1.0F), hdur, new Color(hr, hg, hb, 255));
                    }
                }

                // damage
                float beamWidth = beam.getWidth() * 1.0F;
                // Ships, missiles and asteroids are gathered into one list so a single pass can
                // damage anything near the beam, not just the beam's own hit target.
                List<CombatEntityAPI> entities = new ArrayList<>();
                entities.addAll(engine.getShips());
                entities.addAll(engine.getMissiles());
                entities.addAll(engine.getAsteroids());

                for (CombatEntityAPI ce : entities) {
                    // Entities with the same owner as the firing ship are skipped.
                    if (!OwnerUtils.isSameOwner(ce, source)) {
                        Vector2f ep = ce.getLocation();
                        float epdist = MathUtils.getDistance(from, ep);
                        float epdirdiff = MathUtils.getShortestRotation(beamFacing, VectorUtils.getAngle(from, ep));
                        epdirdiff = Math.abs(epdirdiff);
                        float cr = ce.getCollisionRadius();
                        // Projects the entity centre onto the beam axis: distance from the beam
                        // start times the cosine of the angle off the beam. For an entity 300
                        // along and 50 beside the beam, the distance is about 304 and the angle
                        // about 9.5 degrees, giving 300.
                        float cosdirdiff = (float) (FastTrig.cos(Math.toRadians(epdirdiff)) * epdist);
                        // Keeps entities whose projection lies within their collision radius of
                        // the beam's length, e.g. with length 1000 and radius 100, projections
                        // from -100 to 1100 pass.
                        if (cosdirdiff < dist + cr && cosdirdiff > -cr) {
                            if (ce instanceof ShipAPI) {
                                // sample points along the beam every 20 units across the ship's collision radius
                                float steps = cr / 20.0F;
                                // Direction from the foot of the projection to the ship centre,
                                // computed once and reused for every sample so each probe points
                                // sideways toward the ship.
                                float pointDir = VectorUtils.getAngle(MathUtils.getPointOnCircumference(from, cosdirdiff, beamFacing), ep);

                                for (float i = -steps; i <= steps; i += 1.0F) {
                                    float cosdirdiffStep = cosdirdiff + i * 20.0F;
                                    // Samples past the beam end or behind its start are dropped;
                                    // with radius 100 there are up to eleven samples, i from -5 to
                                    // 5.
                                    if (!(cosdirdiffStep > dist) && !(cosdirdiffStep < 0.0F)) {
                                        Vector2f p = MathUtils.getPointOnCircumference(from, cosdirdiff + i * 20.0F, beamFacing);
                                        // Probe segment from the beam axis toward the ship, one
                                        // beam width long; only ship contact within that reach
                                        // counts.
                                        Vector2f to2 = MathUtils.getPointOnCircumference(p, beamWidth, pointDir);
                                        Vector2f pointOnShield = AL_CollisionUtilsEX.getShipCollisionPoint(p, to2, (ShipAPI) ce);
                                        if (pointOnShield != null) {
                                            float distToShield = MathUtils.getDistance(pointOnShield, p);
                                            if (distToShield < beamWidth) {
                                                // Strength falls off with distance from the axis
                                                // plus a 0.1 floor: contact at half the width with
                                                // brightness 1 gives 0.6, so 18 damage and 6 EMP per
                                                // sample.
                                                float colMult = 1.0F - distToShield / beamWidth + 0.1F;
                                                colMult *= beam.getBrightness();
                                                if (((ShipAPI) ce).isFighter()) {
                                                    colMult *= 10.0F;
                                                }

                                                // Each in-range sample deals its own hit, so larger
                                                // ships covered by more samples take more hits per
                                                // tick.
                                                engine.applyDamage(ce, pointOnShield, 30.0F * colMult, DamageType.ENERGY, 10.0F * colMult, false, false, source, false);
                                                Vector2f fv = MathUtils.getRandomPointInCircle(pointOnShield, 10.0F);
                                                Vector2f pv = MathUtils.getPointOnCircumference(null, colMult * rand.nextFloat() * 40.0F + 80.0F, pointDir + rand.nextFloat() * 120.0F - 60.0F);
                                                float fringeMix = rand.nextFloat() * 0.8F + 0.2F;
                                                float colMix = rand.nextFloat() * 0.4F * colMult + 0.6F;
                                                engine.addHitParticle(fv, pv, rand.nextFloat() * 8.0F + 8.0F, colMix, fringeMix, Misc.interpolateColor(COLOR2, FRINGE_COLOR1, rand.nextFloat()));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Non-ship entities get one probe at the projection foot, aimed
                                // straight at the entity centre rather than sampled along the
                                // beam.
                                Vector2f p = MathUtils.getPointOnCircumference(from, cosdirdiff, beamFacing);
                                Vector2f pointOnEntity = CollisionUtils.getCollisionPoint(p, ep, ce);
                                if (pointOnEntity != null) {
                                    float distToEntity = MathUtils.getDistance(pointOnEntity, p);
                                    if (distToEntity < beamWidth) {
                                        // Same falloff as ships but with a 0.25 floor; asteroids
                                        // get ten times the strength.
                                        float colMult = 1.0F - distToEntity / beamWidth + 0.25F;
                                        colMult *= beam.getBrightness();
                                        if (ce instanceof CombatAsteroidAPI) {
                                            colMult *= 10.0F;
                                        }

                                        // At strength 1 this is 200 energy damage and 100 EMP per
                                        // tick.
                                        engine.applyDamage(ce, pointOnEntity, 200.0F * colMult, DamageType.ENERGY, 100.0F * colMult, false, false, source, false);
                                        float pointDir = VectorUtils.getAngle(p, ep);
                                        Vector2f fv = MathUtils.getRandomPointInCircle(pointOnEntity, 10.0F);
                                        Vector2f pv = MathUtils.getPointOnCircumference(null, colMult * rand.nextFloat() * 40.0F + 80.0F, pointDir + rand.nextFloat() * 120.0F - 60.0F);
                                        float fringeMix = rand.nextFloat() * 0.8F + 0.2F;
                                        float colMix = rand.nextFloat() * 0.4F * colMult + 0.6F;
                                        engine.addHitParticle(fv, pv, rand.nextFloat() * 8.0F + 8.0F, colMix, fringeMix, Misc.interpolateColor(COLOR2, FRINGE_COLOR1, rand.nextFloat()));
                                    }
                                }
                            }
                        }
                    }
                }

                // bypass shields
                if (target instanceof ShipAPI) {
                    ShipAPI vic = (ShipAPI) target;
                    // The shield only matters when the impact point lies inside its arc; no shield
                    // means the arc below always fires.
                    boolean pierceShield = target.getShield() != null && target.getShield().isWithinArc(to);
                    // Pierce chance is hard flux level minus 0.1, scaled by the ship's
                    // shield_pierced_mult stat: hard flux 0.6 with multiplier 1 gives 0.5, and at
                    // or below 0.1 hard flux it never pierces.
                    float pierceChance = ((ShipAPI) target).getHardFluxLevel() - 0.1F;
                    pierceChance *= vic.getMutableStats().getDynamic().getValue("shield_pierced_mult");
                    boolean piercedShield = pierceShield && rand.nextFloat() < pierceChance;

                    boolean hitShields = target.getShield() != null && target.getShield().isWithinArc(to);
                    // Fires when the impact point is outside the shield or the pierce roll
                    // succeeded.
                    if (!hitShields || piercedShield) {
                        Vector2f point = new Vector2f(to);
                        Vector2f dir = Vector2f.sub(to, from, new Vector2f());
                        // Normalising only a non-zero vector avoids dividing by zero when start
                        // and end coincide.
                        if (dir.lengthSquared() > 0.0F) {
                            dir.normalise();
                        }

                        dir.scale(5.0F);
                        // Starts the arc 5 units back along the beam from the impact point.
                        Vector2f.sub(to, dir, point);
                        // EMP is 5 percent of the weapon's flux component and damage 2.5 percent
                        // of its damage value.
                        float emp = beam.getWeapon().getDamage().getFluxComponent() * 0.05F;
                        float dam = beam.getWeapon().getDamage().getDamage() * 0.025F;
                        engine.spawnEmpArcPierceShields(
                                beam.getSource(), point, beam.getDamageTarget(), beam.getDamageTarget(), DamageType.ENERGY, dam, emp, 100000.0F, "tachyon_lance_emp_impact", beam.getWidth() * 0.75F, COLOR1, beam.getCoreColor());
                    }

                    // visuals
                    Vector2f startPoint = MathUtils.getRandomPointInCircle(to, beam.getWidth());
                    // End point sits past the target along the beam, at least 200 units or three
                    // collision radii, then scattered within 1.2 times that distance.
                    float trailDist = Math.max(target.getCollisionRadius() * 3.0F, 200.0F);
                    Vector2f trail = MathUtils.getRandomPointInCircle(MathUtils.getPointOnCircumference(target.getLocation(), trailDist, beamFacing), trailDist * 1.2F);
                    SpriteAPI trailSprite = SpriteUtils.getSmoothTrailSprite();
                    float trailAimingSpeed = MathUtils.getRandomNumberInRange(3600.0F, 4800.0F);
                    float trailTurnRate = MathUtils.getRandomNumberInRange(180.0F, 270.0F);
                    // Start angle leans 10 to 75 degrees to a random side of the beam so the trail
                    // curves in.
                    float randomTargetAngle = rand.nextBoolean() ? MathUtils.getRandomNumberInRange(10.0F, 75.0F) : MathUtils.getRandomNumberInRange(-10.0F, -75.0F);
                    AL_AimingTrailPlugin.AimingTrail tr = new AL_AimingTrailPlugin.AimingTrail(null, startPoint, trail, trailAimingSpeed,
                            trailTurnRate, beamFacing + randomTargetAngle, trailSprite, 0.0F, charge * MathUtils.getRandomNumberInRange(0.3F, 0.6F), MathUtils.getRandomNumberInRange(0.5F, 1.0F),
                            MathUtils.getRandomNumberInRange(30.0F, 45.0F), MathUtils.getRandomNumberInRange(15.0F, 30.0F), ALMisc.colorBlend(AL_DeityGunBeamEffect.FRINGE_COLOR1, AL_DeityGunBeamEffect.COLOR1, rand.nextFloat()), ALMisc.colorBlend(AL_DeityGunBeamEffect.COLOR2, AL_DeityGunBeamEffect.COLOR1, rand.nextFloat()));
                    // Returns true once the trail entity is farther from the start point than the
                    // end point is, that is, once it has travelled beyond its destination.
                    tr.setRemoveChecker(new AL_AimingTrailPlugin.AimingTrailChecker() {
                        public boolean shouldRemove(AL_AimingTrailPlugin.AimingTrail trail) {
                            return MathUtils.getDistance(trail.getStartPoint(), trail.getEndPoint()) < MathUtils.getDistance(trail.getStartPoint(), trail.getTrailEntity().getLocation());
                        }
                    });
                    AL_AimingTrailPlugin.AddAimingTrail(tr);
                }
            }

            // extra trails
            trailIter.advance(amount);
            // Extra trails need charge above 0.5 and pass a 70 percent roll each time trailIter
            // elapses.
            if (trailIter.intervalElapsed() && charge > 0.5F && rand.nextFloat() < 0.7F) {
                Vector2f p1 = null;
                Vector2f p2 = null;
                float p1ScatterMult;
                // Refill happens only while empty; weights added later keep it from emptying
                // again.
                if (this.sidePicker.isEmpty()) {
                    this.sidePicker.add(true, 5.0F);
                    this.sidePicker.add(false, 5.0F);
                }

                p1ScatterMult = 1.0F;
                float p2ScatterMult = 1.5F;

                // Retries until p1 is no farther from the beam start than p2, so each trail runs
                // outward along the beam; p1 comes from the first half and p2 from between p1's
                // base point and the beam end.
                do {
                    Vector2f mid = MathUtils.getMidpoint(from, to);
                    Vector2f rand1 = MathUtils.getRandomPointOnLine(from, mid);
                    p1 = MathUtils.getRandomPointInCircle(rand1, beam.getWidth() * p1ScatterMult);
                    p2 = MathUtils.getRandomPointInCircle(MathUtils.getRandomPointOnLine(rand1, to), beam.getWidth() * p2ScatterMult);
                } while (!(MathUtils.getDistance(p1, from) <= MathUtils.getDistance(p2, from)));

                SpriteAPI zappy = SpriteUtils.getZappyTrailSprite();
                float trailAimingSpeed = MathUtils.getRandomNumberInRange(3600.0F, 4800.0F);
                float trailTurnRate = MathUtils.getRandomNumberInRange(180.0F, 270.0F);
                boolean leftRight = this.sidePicker.pick();
                // Raises the weight of the side not picked by 10 so sides tend to alternate: from
                // 5 and 5, picking true makes false 15, giving true a 25 percent chance next time.
                float lrw = this.sidePicker.getWeight(!leftRight) + 10.0F;
                this.sidePicker.remove(!leftRight);
                this.sidePicker.add(!leftRight, lrw);
                float randomTargetAngle = leftRight ? MathUtils.getRandomNumberInRange(20.0F, 45.0F) : MathUtils.getRandomNumberInRange(-20.0F, -45.0F);
                AL_AimingTrailPlugin.AimingTrail tr2 = new AL_AimingTrailPlugin.AimingTrail(null, p1, p2, trailAimingSpeed, trailTurnRate, beamFacing + randomTargetAngle, zappy,
                        0.0F, charge * MathUtils.getRandomNumberInRange(0.5F, 1.0F), MathUtils.getRandomNumberInRange(0.6F, 1.2F),
                        MathUtils.getRandomNumberInRange(30.0F, 60.0F), MathUtils.getRandomNumberInRange(15.0F, 30.0F), ALMisc.colorBlend(AL_DeityGunBeamEffect.FRINGE_COLOR1, AL_DeityGunBeamEffect.COLOR1, rand.nextFloat()), ALMisc.colorBlend(AL_DeityGunBeamEffect.COLOR2, AL_DeityGunBeamEffect.COLOR1, rand.nextFloat()));
                tr2.setRemoveChecker(new AL_AimingTrailPlugin.AimingTrailChecker() {
                    public boolean shouldRemove(AL_AimingTrailPlugin.AimingTrail trail) {
                        return MathUtils.getDistance(trail.getStartPoint(), trail.getEndPoint()) < MathUtils.getDistance(trail.getStartPoint(), trail.getTrailEntity().getLocation());
                    }
                });
                AL_AimingTrailPlugin.AddAimingTrail(tr2);
            }
        }

        // arcs and sparks along the beam
        if (rand.nextFloat() > 1.0F - 0.3F * charge && charge >= 0.5 && weapon.isFiring()) {
            // Point in the firing ship's frame: 300 units plus a random share of the
            // weapon-to-impact distance forward, and up to 0.8 beam widths sideways. Spawning
            // happens on about 30 percent of frames times charge, and only at charge 0.5 or
            // higher.
            Vector2f fakeFrom = new Vector2f(300.0F + rand.nextFloat() * MathUtils.getDistance(weaponPos, to), MathUtils.getRandomNumberInRange(-beam.getWidth() * 0.8F, beam.getWidth() * 0.8F));
            // Rotating by the ship's facing, not the beam angle, then adding the weapon position
            // turns the local point into world space.
            VectorUtils.rotate(fakeFrom, source.getFacing(), fakeFrom);
            Vector2f.add(fakeFrom, weaponPos, fakeFrom);
            // Arc end lies 0 to 300 units behind the start and up to 50 to either side, in the
            // same ship frame.
            Vector2f fakeTo = new Vector2f(rand.nextFloat() * 300.0F - 300.0F, rand.nextFloat() * 100.0F - 50.0F);
            VectorUtils.rotate(fakeTo, source.getFacing(), fakeTo);
            Vector2f.add(fakeTo, fakeFrom, fakeTo);
            Color color = ALMisc.colorBlend(COLOR1, COLOR2, MyMath.RANDOM.nextFloat());
            engine.spawnEmpArc(source, fakeFrom, new SimpleEntity(fakeFrom), new SimpleEntity(fakeTo),
                    DamageType.ENERGY, 0.0F, 0.0F, 1000.0F, "system_emp_emitter_loop", 15.0F + rand.nextFloat() * 15.0F, color, color);

            if (MyMath.rollChance(60f * amount)) {
                // Spark distance grows as charge falls: charge 1 gives 20 to 40 units from the arc
                // start, charge 0.5 gives 30 to 60.
                Vector2f sparkLoc = MathUtils.getPointOnCircumference(fakeFrom, MathUtils.getRandomNumberInRange(20.0F, 40.0F) * (2.0F - charge), MyMath.getRandomAngle());
                ParticleSystems.LIGHTNING_SPARK.addFlickerParticle(sparkLoc, new Vector2f(),
                        MathUtils.getRandomNumberInRange(100.0F, 200.0F), 0.0F, MyMath.getRandomAngle(), 0.0f,
                        MathUtils.getRandomNumberInRange(0.8f, 1.0f), 1.5f,
                        ALMisc.getRandomBlendColor(Constants.SOLID_SLATE_BLUE_0, Constants.SOLID_BRIGHT_LILAC), true);
            }
        }


        // flare
        this.fireInterval.advance(amount);
        // Blend fraction runs from 0 to 1 across the interval, so the fringe is pulled harder
        // toward the target color as the interval nears its end.
        beam.setFringeColor(ALMisc.colorBlend(beam.getFringeColor(), this.targetFringeColor, this.fireInterval.getElapsed() / this.fireInterval.getIntervalDuration()));
        if (this.fireInterval.intervalElapsed()) {
            this.targetFringeColor = ALMisc.colorBlend(FRINGE_COLOR1, COLOR1, MyMath.RANDOM.nextFloat());
            // Flare only at brightness 0.75 or above.
            if (brightness >= 0.75F) {
                LensFlare.addAnamorphicFlare(MathUtils.getRandomPointInCircle(weaponPos, 10.0F), 100.0F, 800.0F, 0.0F, COLOR1, COLOR2, 0.2F);
            }
        }

        // sound
        float bVol = beam.getBrightness();
        // Loop volume follows brightness, so it fades with the beam; it is called every frame so
        // the loop keeps playing.
        Global.getSoundPlayer().playLoop("AL_godsbless_loop", source, 1.0F, bVol, weaponPos, source.getVelocity());
        // Flame extension also scales with brightness, e.g. brightness 1 gives factors 3, 1.5 and
        // 1.25.
        source.getEngineController().extendFlame("DeityGun", bVol * 3.0F, bVol * 1.5F, bVol * 1.25F);

        // Every engine of the firing ship is held at full flame level while this beam exists.
        for (ShipEngineControllerAPI.ShipEngineAPI engine1 : source.getEngineController().getShipEngines()) {
            source.getEngineController().setFlameLevel(engine1.getEngineSlot(), 1.0F);
        }

    }

    /**
     * Overrides only node creation, so the trail uses the pulsing nodes below.
     */
    private static class DeityGunTrail extends CustomBeamTrail {
        public DeityGunTrail(CombatEngineLayers layer, BeamAPI beam, SpriteAPI sprite) {
            super(layer, beam, sprite);
        }

        public TrailNode createTrailNode() {
            return new DeityGunTrailNode();
        }
    }

    /**
     * Node for the trail with a fixed color and a radius that pulses over time.
     */
    private static class DeityGunTrailNode extends CustomBeamTrail.TrailNode {
        public DeityGunTrailNode() {
            // Random starting phase between 0 and 10 so neighbouring nodes pulse out of step.
            this.elapsed = MathUtils.getRandomNumberInRange(0.0F, 10.0F);
            this.color = FRINGE_COLOR1;
        }

        public void advance(float amount, int nodeNumber) {
            // Radius swings between 90 and 150 around 120; a sine of four times elapsed repeats
            // about every 1.57 seconds.
            this.radius = (float) (120.0D + Math.max(-30.0D, 30.0D * FastTrig.sin(this.elapsed * 4.0F)));
        }
    }
}
