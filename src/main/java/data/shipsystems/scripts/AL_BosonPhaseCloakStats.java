/*
 * Extends the stock phase cloak with a time-echo effect. While the system is active, a BosonPhase
 * instance snapshots the ship's position and facing every 0.25 seconds. Once the system is
 * unapplied, it replays those snapshots six times faster as a translucent copy of the ship that
 * slides from the oldest recorded spot toward the present. During the replay, lightning arcs
 * strike from each passed snapshot, and when the queue runs dry a shockwave, a particle burst and
 * a damaging arc volley fire around the ship. apply() drives the BosonPhase each frame, unapply()
 * switches it from recording to replay, and isUsable() blocks reactivation until the replay has
 * finished.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.AsteroidAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.impl.combat.PhaseCloakStats;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import data.scripts.plugins.AL_DataContainer;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_BosonPhaseCloakStats extends PhaseCloakStats {
    /**
     * Per-activation state machine: recording appends snapshots and replay pops them from the
     * head. advance() has to be called every unpaused frame, and EndRecord() has to come before
     * replay can start. Once shouldEnd is set, advance() does nothing and the owner discards the
     * instance.
     */
    private static class BosonPhase {
        private static final float ALPHA = 0.3f;
        /**
         * Replay runs this many times faster than recording, and during replay one fresh snapshot
         * is appended for every this many pops.
         */
        private static final int SPEED_FACTOR = 6;
        private static final Color LIGHTNING_COLOR = new Color(150, 25, 255, 255);
        private static final float DAMAGE = 50f;
        private static final float EMP_DAMAGE = 50f;

        /**
         * One snapshot of the position and facing captured by generateData(); ctrl_location is the
         * position extrapolated one step ahead along the velocity.
         */
        private static class MirrorData {
            public Vector2f location;
            public Vector2f ctrl_location;
            public float facing;

            public MirrorData(Vector2f location, Vector2f ctrl_location, float facing) {
                this.location = location;
                this.ctrl_location = ctrl_location;
                this.facing = facing;
            }
        }

        /**
         * Step length in seconds between snapshots: 0.25 while recording, then divided by
         * SPEED_FACTOR in EndRecord to about 0.0417 for replay.
         */
        private float maxDuration = 0.25f;
        private float elapsed = 0;
        /**
         * Counts pops since the last appended snapshot during replay.
         */
        private int addTimes = 0;
        private ShipAPI ship;
        /**
         * Snapshot queue with the oldest entry at the head; it stays non-empty until replay pops
         * the last entry.
         */
        private LinkedList<MirrorData> mirrorDatas = new LinkedList<>();
        private boolean inRecording = false;
        private boolean shouldEnd = false;

        /**
         * Recording starts immediately with a snapshot of the ship's current state, so the queue
         * holds at least one entry before advance() is ever called.
         */
        public BosonPhase(ShipAPI ship) {
            this.ship = ship;
            StartRecord();
        }

        public void StartRecord() {
            inRecording = true;
            mirrorDatas.add(generateData());
        }

        /**
         * Resetting elapsed makes the first pop happen one shortened step later. The owner only
         * calls this while inRecording is true, so the step is divided only once.
         */
        public void EndRecord() {
            maxDuration /= SPEED_FACTOR;
            elapsed = 0;
            inRecording = false;
        }

        public boolean shouldBeRemoved() {
            return shouldEnd;
        }

        /**
         * Accumulates frame time and performs at most one step per call, since elapsed is reduced
         * by one step only once. At 60 fps, a replay step of about 0.0417 s pops roughly every 2.5
         * frames. A frame that pops leaves the removed snapshot in tail, which triggers the arc
         * effects below.
         */
        public void advance(float amount) {
            if (!shouldEnd) {
                MirrorData tail = null;
                elapsed += amount;
                if (elapsed > maxDuration) {
                    //if spare time long enough
                    elapsed -= maxDuration;

                    if (inRecording) {
                        mirrorDatas.add(generateData());
                    } else {
                        // Replay makes six pops per append, so the queue shrinks by five entries
                        // every 0.25 s. A 3 s activation records 13 snapshots, which replay
                        // empties after 15 pops, about 0.625 s.
                        tail = mirrorDatas.pop();
                        addTimes++;
                        if (addTimes >= SPEED_FACTOR) {
                            mirrorDatas.add(generateData());
                            addTimes -= SPEED_FACTOR;
                        }
                    }
                }

                CombatEngineAPI engine = Global.getCombatEngine();

                // The queue only empties right after a pop, so in this branch tail holds the last
                // snapshot, and the finishing effects run once before shouldEnd stops further
                // work.
                if (mirrorDatas.isEmpty()) {
                    //should end

                    shouldEnd = true;

                    // Shockwave distortion four collision radii wide that grows over half of 0.8 s
                    // while its intensity fades over the full 0.8 s.
                    float totalTime = 0.8f;
                    RippleDistortion distortion = new RippleDistortion(ship.getLocation(), ship.getVelocity());
                    distortion.setSize(ship.getCollisionRadius() * 4);
                    distortion.setIntensity(ship.getCollisionRadius() * 0.2f);
                    distortion.fadeInSize(totalTime * 0.5f);
                    distortion.fadeOutIntensity(totalTime);
                    distortion.setFrameRate(60f / totalTime);
                    DistortionShader.addDistortion(distortion);

                    Vector2f loc = ship.getLocation();
                    // Fifty particles scattered inside the hull, each sent outward from the ship
                    // centre along the line through its spawn point, at a speed of twice the
                    // collision radius.
                    for (int i = 0; i < 50; i++) {
                        Vector2f locPos = MathUtils.getRandomPointInCircle(loc, ship.getCollisionRadius());
                        engine.addHitParticle(locPos,
                                MathUtils.getPointOnCircumference(null, ship.getCollisionRadius() * 2f,
                                        VectorUtils.getAngle(loc, locPos)),
                                MathUtils.getRandomNumberInRange(10f, 20f),
                                1f, MathUtils.getRandomNumberInRange(0.5f, 1.5f), LIGHTNING_COLOR);
                    }

                    // Four rings share one random start radius of 300 to 400 and grow to 1.8, 2.6,
                    // 3.4 and 4.2 times that radius.
                    float radius = MathUtils.getRandomNumberInRange(300f, 400f);
                    for (int i = 1; i <= 4; i++) {
                        ParticleSystems.RING1.addParticle(loc, ship.getVelocity(),
                                radius, radius * (1 + i * 0.8f), MyMath.getRandomAngle(),
                                MathUtils.getRandomNumberInRange(-30f, 30f),
                                1.1f - i * 0.2f, 0.2f, 0, 0.6f, LIGHTNING_COLOR, true);
                    }

                    if (tail != null) {
                        //teleport is done, do the damage
                        float radiusFactor = 4f;
                        // Nine volleys reach out to four collision radii. The damage factor 4 ×
                        // (0.5 + 0.5 × flux level) is 2 at zero flux and 4 at full flux, so each
                        // enemy arc deals 100 to 200 energy and EMP, nine times over.
                        for (int i = 0; i < 9; i++) {
                            findShipAndDamage(tail, radiusFactor, radiusFactor * (0.5f + 0.5f * ship.getFluxLevel()));
                        }

                        // Plugin that draws an expanding lightning ring. The radius grows by 1600
                        // units per second until it passes four collision radii, then the plugin
                        // removes itself, so a ship with collision radius 100 gets a 0.25 s ring.
                        engine.addPlugin(new EveryFrameCombatPlugin() {
                            private CombatEngineAPI engine;
                            private IntervalUtil intervalUtil = new IntervalUtil(0.1f, 0.2f);
                            private float curRadius = 0;
                            private float maxRadius;

                            @Override
                            public void processInputPreCoreControls(float amount, List<InputEventAPI> events) {
                            }

                            @Override
                            public void advance(float amount, List<InputEventAPI> events) {
                                // Returning while paused keeps the ring from growing during a
                                // pause.
                                if (engine.isPaused()) {
                                    return;
                                }

                                curRadius += 1600 * amount;

                                if (curRadius > maxRadius) {
                                    engine.removePlugin(this);
                                } else {
                                    intervalUtil.advance(amount);
                                    if (intervalUtil.intervalElapsed()) {
                                        //do the lightning ring effect
                                        float baseAngle = MathUtils.getRandomNumberInRange(0f, 360f);
                                        // Six arcs, one per 60-degree sector with up to 15 degrees
                                        // of jitter, each spanning 60 to 90 degrees, so neighbours
                                        // overlap into a near-continuous ring at the current
                                        // radius.
                                        for (int i = 0; i < 6; i++) {
                                            float arc = 20;
                                            float angleMid = baseAngle + i * 60 + MathUtils.getRandomNumberInRange(-arc * 0.75f, arc * 0.75f);
                                            float angleMax = angleMid + MathUtils.getRandomNumberInRange(arc * 1.5f, arc * 2.25f);
                                            float angleMin = angleMid - MathUtils.getRandomNumberInRange(arc * 1.5f, arc * 2.25f);
                                            Vector2f vectorStart = MathUtils.getPointOnCircumference(ship.getLocation(), curRadius, angleMax);
                                            Vector2f vectorEnd = MathUtils.getPointOnCircumference(ship.getLocation(), curRadius, angleMin);
                                            float thickness = MathUtils.getRandomNumberInRange(4f, 8f);
                                            engine.spawnEmpArcVisual(vectorStart, null, vectorEnd, null, thickness,
                                                    LIGHTNING_COLOR, Color.white);
                                        }
                                    }
                                }


                            }

                            @Override
                            public void renderInWorldCoords(ViewportAPI viewport) {
                            }

                            @Override
                            public void renderInUICoords(ViewportAPI viewport) {
                            }

                            // Sets the engine reference and maximum radius that advance() relies
                            // on, and replaces the initializer's interval with a faster one of
                            // 0.05 to 0.1 s.
                            @Override
                            public void init(CombatEngineAPI engine) {
                                this.engine = engine;
                                maxRadius = ship.getCollisionRadius() * 4;
                                intervalUtil = new IntervalUtil(0.05f, 0.1f);
                            }
                        });

                        Global.getSoundPlayer().playSound("AL_bosonphase_impact", 1f, 1f, ship.getLocation(), new Vector2f());
                    }

                    // Alpha 0 clears the ghost copy, so no translucent image remains after the
                    // final burst.
                    drawMirror(ship.getLocation(), 0, ship.getFacing());
                } else {
                    if (inRecording) {
                        // While recording, the ghost stays at the head snapshot, which was taken
                        // when the system activated.
                        drawMirror(mirrorDatas.peek().location, ALPHA, mirrorDatas.peek().facing);
                    } else {
                        //is already recorded
                        //lerp from the top of the stack
                        float roomProgress = MyMath.clamp01(elapsed / maxDuration);

                        MirrorData now = mirrorDatas.peek(), next;

                        if (mirrorDatas.size() > 1) {
                            next = mirrorDatas.get(1);
                        } else {
                            // With a single snapshot left, the target is the ship's present state,
                            // so the ghost closes in on the real ship.
                            next = generateData();
                        }

                        Vector2f loc = getLinearPoint(roomProgress, now.location, next.location);

                        if (tail != null) {
                            // Scales frame time into an arc count of 60 × (0.5 + 0.5 × flux) per
                            // second. At 60 fps, full flux gives exactly 1 arc on a popping frame,
                            // while zero flux gives 0.5, and that fractional remainder is passed
                            // to rollChance for one possible extra arc.
                            amount *= 60 * (0.5f + 0.5f * ship.getFluxLevel());

                            int times = 0;
                            while (amount >= 1) {
                                amount -= 1;
                                times++;
                            }
                            if (MyMath.rollChance(amount)) {
                                times++;
                            }

                            for (int i = 0; i < times; i++) {
                                engine.spawnEmpArcVisual(MathUtils.getRandomPointInCircle(tail.location, ship.getCollisionRadius() * 0.5f), null,
                                        MathUtils.getRandomPointInCircle(now.location, ship.getCollisionRadius() * 0.2f), null,
                                        MathUtils.getRandomNumberInRange(4f, 8f), LIGHTNING_COLOR, Color.white);
                                // Each arc also hits everything within one collision radius of the
                                // head snapshot for 50 energy and 50 EMP, reduced for same-owner
                                // targets as in findShipAndDamage.
                                findShipAndDamage(now, 1, 1f);
                            }
                        }

                        // Facing turns along the shortest rotation between the two snapshots,
                        // scaled by the step fraction, so a change from 350 to 10 degrees passes
                        // through 0 instead of sweeping back.
                        drawMirror(loc, ALPHA, MathUtils.clampAngle(now.facing + MathUtils.getShortestRotation(now.facing, next.facing) * roomProgress));
                    }
                }
            }
        }

        /**
         * Hits every ship, missile or asteroid other than the casting ship within collisionRadius
         * × radiusFactor of the snapshot, using one EMP arc from a random point within half that
         * radius. Enemies take DAMAGE and EMP_DAMAGE times damageFactor, while same-owner targets
         * take 5 percent of DAMAGE as energy and 25 percent of DAMAGE as EMP. Every hit plays the
         * impact sound at the target.
         */
        private void findShipAndDamage(MirrorData tail, float radiusFactor, float damageFactor) {
            List<CombatEntityAPI> list = (CombatUtils.getEntitiesWithinRange(tail.location, ship.getCollisionRadius() * radiusFactor));

            CombatEngineAPI engine = Global.getCombatEngine();

            for (CombatEntityAPI entity : list) {
                float thickness = MathUtils.getRandomNumberInRange(4f, 8f);
                Vector2f startLoc = MathUtils.getRandomPointInCircle(tail.location, ship.getCollisionRadius() * radiusFactor * 0.5f);

                if (entity != ship && (entity instanceof ShipAPI || entity instanceof MissileAPI || entity instanceof AsteroidAPI)) {
                    if (entity.getOwner() != ship.getOwner()) {
                        //damage
                        engine.spawnEmpArc(ship, startLoc, null, entity, DamageType.ENERGY,
                                DAMAGE * damageFactor, EMP_DAMAGE * damageFactor, 10000f,
                                null, thickness, LIGHTNING_COLOR, Color.white);
                    } else {
                        //allies only take a small part of it
                        engine.spawnEmpArc(ship, startLoc, null, entity, DamageType.ENERGY,
                                DAMAGE * damageFactor * 0.05f, DAMAGE * damageFactor * 0.25f, 10000f,
                                null, thickness, LIGHTNING_COLOR, Color.white);
                    }

                    Global.getSoundPlayer().playSound("AL_cataclysm_impact", 1f, 1f, entity.getLocation(), new Vector2f());
                }
            }
        }

        /**
         * Zero alpha detaches the ghost copy by passing a null location rather than drawing it
         * invisibly.
         */
        void drawMirror(Vector2f loc, float alpha, float facing) {
            if (alpha == 0) {
                ship.setCopyLocation(null, 0, 0);
            } else {
                ship.setCopyLocation(loc, alpha, facing);
            }
        }

        /**
         * Copies location and velocity so that later ship movement does not alter the stored
         * snapshot. The control point lies one current step ahead; for example, a velocity of 200
         * units/s with a 0.25 s step puts it 50 units ahead.
         */
        MirrorData generateData() {
            Vector2f loc = new Vector2f(ship.getLocation());
            Vector2f vec = new Vector2f(ship.getVelocity());
            Vector2f vecLoc = Vector2f.add(loc, (Vector2f) vec.scale(maxDuration), null);

            return new MirrorData(loc, vecLoc, ship.getFacing());
        }

        /**
         * Quadratic Bézier through the start, first control and end points; at percent 0.5 the
         * result is 0.25 × start + 0.5 × control + 0.25 × end.
         */
        Vector2f getBezierPoint(float percent, Vector2f mainLocation,
                                Vector2f controlLocation, Vector2f controlLocation2, Vector2f endLocation) {
            float oneMinusPercent = 1f - percent;
            float percenttwo = percent * percent;

            float x = oneMinusPercent * oneMinusPercent * mainLocation.x + 2 * oneMinusPercent * percent * controlLocation.x + percenttwo * endLocation.x;
            float y = oneMinusPercent * oneMinusPercent * mainLocation.y + 2 * oneMinusPercent * percent * controlLocation.y + percenttwo * endLocation.y;

            return new Vector2f(x, y);
        }

        /**
         * Straight-line interpolation, where percent 0 gives the start and 1 gives the end.
         */
        Vector2f getLinearPoint(float percent, Vector2f mainLocation, Vector2f endLocation) {
            return Misc.interpolateVector(mainLocation, endLocation, percent);
        }
    }

    /**
     * Exists from activation until the replay ends, and isUsable() checks it to block reactivation
     * in the meantime.
     */
    private BosonPhase bosonPhase = null;

    /**
     * Advances any live BosonPhase by the engine's last frame time (skipped while paused) and
     * drops it once finished. A new one is created only on an ACTIVE frame with none pending, so
     * it first advances on the following frame. The stock phase cloak is then applied, plus
     * mobility boosts scaled by effect level: at full effect, max speed rises by 300 percent and
     * acceleration, deceleration, turn rate and turn acceleration triple.
     */
    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        CombatEngineAPI engine = Global.getCombatEngine();

        if (bosonPhase != null) {
            if (!engine.isPaused())
                bosonPhase.advance(engine.getElapsedInLastFrame());

            if (bosonPhase.shouldBeRemoved()) {
                bosonPhase = null;
            }
        } else if (state == State.ACTIVE) {
            ShipAPI ship = (ShipAPI) stats.getEntity();
            if (ship != null) {
                bosonPhase = new BosonPhase(ship);
            }
        }

        super.apply(stats, id, state, effectLevel);

        if (state != State.IDLE && state != State.COOLDOWN) {
            stats.getMaxSpeed().modifyPercent(id, 300f * effectLevel);
            stats.getAcceleration().modifyMult(id, 1f + 2f * effectLevel);
            stats.getDeceleration().modifyMult(id, 1f + 2f * effectLevel);

            stats.getMaxTurnRate().modifyMult(id, 1f + 2f * effectLevel);
            stats.getTurnAcceleration().modifyMult(id, 1f + 2f * effectLevel);
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        super.unapply(stats, id);

        stats.getMaxSpeed().unmodify(id);
        stats.getAcceleration().unmodify(id);
        stats.getDeceleration().unmodify(id);

        stats.getMaxTurnRate().unmodify(id);
        stats.getTurnAcceleration().unmodify(id);

        // Ending the recording here starts the replay, and the guard keeps later unapply calls
        // during replay from shortening the step again.
        if (bosonPhase != null && bosonPhase.inRecording) {
            bosonPhase.EndRecord();
        }
    }

    @Override
    public boolean isUsable(ShipSystemAPI system, ShipAPI ship) {
        // Refused for ships in the current cataclysmShips collection; otherwise allowed only while
        // the system is active or when no replay is pending.
        return !AL_DataContainer.LocalData.getCurrent().cataclysmShips.contains(ship) && (system.isActive() || bosonPhase == null);
    }
}
