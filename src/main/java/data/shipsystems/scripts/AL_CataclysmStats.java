/*
 * Runs a ship system that locks onto an enemy while charging, then teleports the ship from ship to
 * ship around that enemy, striking each with an energy EMP arc. During IN, apply picks a target
 * and caches it in the engine's custom data under a per-ship key. At full level, apply builds a
 * ProgressData from every ship of the target's owner near it and starts it. In IDLE or COOLDOWN,
 * apply advances that ProgressData each frame until it reports done, then clears the cache and
 * restores the ship's alpha. While the chain runs, the ship has no collision, takes no hull or
 * armour damage, hops every 0.25 seconds, and at the end returns to its saved location and facing.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import data.scripts.plugins.AL_DataContainer;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.LensFlare;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class AL_CataclysmStats extends BaseShipSystemScript {
    
    /**
     * Search range for the first target; when an existing target is checked, both collision radii
     * are added, so a 100-radius ship may keep a 200-radius target up to 1550 away.
     */
    public static final float MIN_TARGET_RANGE = 1250;
    /**
     * Radius around the chosen target; ships of the target's owner within it join the hop queue.
     */
    public static final float MAX_TARGET_NEARBY_RANGE = 2000;
    /**
     * Each hop deals this base plus DAMAGE_HITPOINTS_FACTOR of the target's max hull; a
     * 10000-hitpoint target takes 800 + 700 = 1500 energy damage.
     */
    public static final float DAMAGE_BASEAMOUNT = 800;
    public static final float DAMAGE_HITPOINTS_FACTOR = 0.07f;
    
    public static final Color JITTER_COLOR = new Color(255, 155, 255,75);
    public static final Color JITTER_UNDER_COLOR = new Color(255, 155, 255,155);
    public static final Color PARTICLE_COLOR_1 = new Color(158, 50, 255,155);
    public static final Color PARTICLE_COLOR_2 = new Color(200, 0, 255,155);
    public static final Color TARGET_JITTER_COLOR = new Color(215, 15, 55,155);
    
    /**
     * Shared key for the damage-taken and time-mult modifiers, so stop can remove exactly what
     * start and advance added.
     */
    private static final String ID = "AL_cataclysm";

    
    /**
     * Non-null from the frame the chain starts until apply finds it done; getStatusData and
     * getInfoText read it to report the chain.
     */
    private ProgressData progressData = null;
    
    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        // Frame time comes from the engine because apply receives none; it is used only to advance
        // the chain.
        float dt = Global.getCombatEngine().getElapsedInLastFrame();
        
        if (stats.getEntity() instanceof ShipAPI) {
            ShipAPI ship = (ShipAPI) stats.getEntity();

            if (state != State.IDLE && state != State.COOLDOWN) {
                float jitterLevel = effectLevel;
                // Squaring makes the fade-out faster: at level 0.5 the jitter is only 0.25.
                if (state == State.OUT) {
                    jitterLevel = effectLevel * effectLevel;
                }
                // At full level the jitter range grows by 50, so the under-jitter reaches 53 and
                // the over-jitter 50.
                float jitterRangeBonus = jitterLevel * 50f;
                ship.setJitterUnder(this, JITTER_UNDER_COLOR, jitterLevel, (int) (30f * jitterLevel), 0f, 3f + jitterRangeBonus);
                ship.setJitter(this, JITTER_COLOR, jitterLevel, (int) (6f * jitterLevel), 0f, 0f + jitterRangeBonus);
                if (state == State.IN) {
                    // Fades the ship while it charges; at level 1 alpha is 0.4, the same value
                    // held while the chain runs.
                    ship.setExtraAlphaMult(1f - jitterLevel * .6f);
                    ship.setApplyExtraAlphaToEngines(true);
                }

                for (int i = 0; i < 6; i++) {
                    float particleLife = 1f - effectLevel * .6f;
                    // The spawn ring shrinks as the level rises. For example, at level 0.5 with
                    // collision radius R, dist is 2.4R and particleLife is 0.7.
                    float dist = ship.getCollisionRadius() * 4 * (1 - effectLevel * .8f);
                    Vector2f point = MathUtils.getRandomPointOnCircumference(ship.getLocation(), dist);
                    Vector2f vel = MathUtils.getPointOnCircumference(null, dist, VectorUtils.getAngle(point, ship.getLocation()));
                    // Speed dist/particleLife makes each particle cover dist and reach the ship's
                    // centre just as it fades.
                    vel.scale(1f / particleLife);
                    Color color =  ALMisc.colorBlend(PARTICLE_COLOR_1,JITTER_COLOR,effectLevel);
                    Global.getCombatEngine().addSmoothParticle(point, vel, MyMath.RANDOM.nextFloat() * 20f + 15f, 1f, particleLife, color);
                }     
                
                // Per-ship key, so several ships with this system keep separate cached targets in
                // the shared custom data map.
                String KEY = ship.getId() + "_acausal_target";
                Object test = Global.getCombatEngine().getCustomData().get(KEY);
                // A target is searched for only during IN, and only until one is cached; later
                // frames keep that ship even if a nearer one appears.
                if (state == State.IN) {
                    if (test == null) {//没有缓存中的目标时寻找
                        ShipAPI d = findTarget(ship);
                        if (d != null) {
                            Global.getCombatEngine().getCustomData().put(KEY, d);
                        }
                    }
                } else if (effectLevel >= 1) {
                    if (test instanceof ShipAPI) {
                        ShipAPI target = (ShipAPI) test;
                        progressData = new ProgressData(Global.getCombatEngine(), ship, getNearbyTargets(target, MAX_TARGET_NEARBY_RANGE), 0.25f);
                        // For the player attacking a live selected target, the return point
                        // becomes the spot behind that target, so the ship finishes there instead
                        // of where it started.
                        if (target.isAlive() && ship == Global.getCombatEngine().getPlayerShip() && target == ship.getShipTarget()) {
                            progressData.sourceLoc = progressData.getBestEmpArcLoc(target);
                            progressData.sourceFacing = VectorUtils.getAngle(progressData.sourceLoc, target.getLocation());
                        }
                        progressData.start();
                    }
                } else if (state == State.OUT) {
                    // Drops the cached target as the system winds down, so the next activation
                    // searches again.
                    if (test != null) {
                        Global.getCombatEngine().getCustomData().remove(KEY);
                    }
                }
            } else {
                // The hops run in IDLE and COOLDOWN, after the system's active phase. Each frame
                // either finishes the chain, clearing the cache and restoring full alpha, or
                // advances it while holding alpha at 0.4.
                if (progressData != null) {
                    if (progressData.isDone()) {
                        progressData = null;
                        String KEY = ship.getId() + "_acausal_target";
                        Global.getCombatEngine().getCustomData().remove(KEY);
                        ship.setExtraAlphaMult(1f);
                    } else {
                        progressData.advance(dt);
                        ship.setExtraAlphaMult(0.4f);
                    }
                }
            }
        }
    }
    
    /**
     * Tries candidates in order. If the ship has a selected target, it is kept only within range
     * plus both radii, with no fallback otherwise. With no selected target, the player gets the
     * closest enemy to the mouse and AI ships get their maneuver target if in range. Failing both,
     * it takes the closest enemy to the ship.
     */
    protected ShipAPI findTarget(ShipAPI ship) {
        float range = MIN_TARGET_RANGE;
        boolean player = ship == Global.getCombatEngine().getPlayerShip();
        ShipAPI target = ship.getShipTarget();
        if (target != null) {
            float dist = Misc.getDistance(ship.getLocation(), target.getLocation());
            float radSum = ship.getCollisionRadius() + target.getCollisionRadius();
            // A selected target that is too far is discarded, so isUsable returns false and
            // getInfoText reports out of range.
            if (dist > range + radSum) {
                target = null;
            }
        } else {
            if (player) {
                target = Misc.findClosestShipEnemyOf(ship, ship.getMouseTarget(), ShipAPI.HullSize.FIGHTER, range, true);
            } else {
                Object test = ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.MANEUVER_TARGET);
                if (test instanceof ShipAPI) {
                    target = (ShipAPI) test;
                    float dist = Misc.getDistance(ship.getLocation(), target.getLocation());
                    float radSum = ship.getCollisionRadius() + target.getCollisionRadius();
                    if (dist > range + radSum) {
                        target = null;
                    }
                }
            }
            
            if (target == null) {
                target = Misc.findClosestShipEnemyOf(ship, ship.getLocation(), ShipAPI.HullSize.FIGHTER, range, true);
            }
        }
        
        return target;
    }
    
    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        // Status is shown only while a chain exists.
        if (progressData == null) {
            return null;
        }
        if (index == 0) {
            return new StatusData("Phasing and Killing.", false);
        }
        return null;
    }
    
    @Override
    public String getInfoText(ShipSystemAPI system, ShipAPI ship) {
        // Text is shown only in IDLE. During a chain it counts the targets still queued, which
        // falls as findNextAndComplete pops them.
        if (system.getState() != ShipSystemAPI.SystemState.IDLE) {
            return null;
        }
        if (progressData != null) {
            return Constants.sys_i18n.get("left") + progressData.targets.size() + Constants.sys_i18n.get("target");
        }
        ShipAPI target = findTarget(ship);
        if (target != null && target != ship) {
            // The preview count can change between calls, because fighters are included at random.
            LinkedList<ShipAPI> ts = getNearbyTargets(target, MAX_TARGET_NEARBY_RANGE);
            return Constants.sys_i18n.get("target") + ":" + ts.size();
        } else if (ship.getShipTarget() != null) {
            return Constants.sys_i18n.get("out_of_range");
        }
        return Constants.sys_i18n.get("no_targets");
    }
    
    @Override
    public boolean isUsable(ShipSystemAPI system, ShipAPI ship) {
        ShipAPI target = findTarget(ship);
        // Unusable when no target is found, or when the search returned the ship itself.
        if (target == null || target == ship) {
            return false;
        }
        if (ship.isPhased()) return false;//相位状态下无法使用
        return true;
    }

    /**
     * Collects ships within maxRange of main that share main's owner, skipping shuttle pods. The
     * list order sets the hop order, since findNextAndComplete pops from the front.
     */
    private LinkedList<ShipAPI> getNearbyTargets(ShipAPI main, float maxRange) {
        LinkedList<ShipAPI> ret = new LinkedList<>();
        
        List<ShipAPI> nearby = CombatUtils.getShipsWithinRange(main.getLocation(), maxRange);
 
        for (ShipAPI other : nearby) {
            if (other.isShuttlePod()) continue;
            if (other.getOwner() != main.getOwner()) continue;
            // fighters are only picked half of the time
            if (other.isFighter()) {
                if(MyMath.RANDOM.nextFloat() < 0.5f)
                    ret.add(other);
            } else {
                ret.add(other);
            }
        }
        
        return ret;
    }
    
    /**
     * Holds the hop chain: the queue of remaining targets, the ships already hit, the fixed hop
     * interval, and the location and facing the ship is restored to at the end.
     */
    private static class ProgressData {

        LinkedList<ShipAPI> targets;
        /**
         * Checked each frame, so ships already hit stop getting the red jitter.
         */
        List<ShipAPI> completedTargets = new ArrayList<>();
        IntervalUtil eachInter;
        ShipAPI source;
        CombatEngineAPI engine;
        Vector2f sourceLoc;
        float sourceFacing;
        private boolean isDone = false;
        private float endElapsed;

        public ProgressData(CombatEngineAPI engine, ShipAPI source, LinkedList<ShipAPI> targets, float interInterval) {
            this.engine = engine;
            this.source = source;
            this.targets = targets;
            // Equal minimum and maximum give a fixed interval between hops.
            eachInter = new IntervalUtil(interInterval, interInterval);
            // A copy, because the ship's own location vector is overwritten at every hop.
            sourceLoc = new Vector2f(source.getLocation());
            sourceFacing = source.getFacing();
            endElapsed = 0f;
        }

        /**
         * Called once after construction. It marks every queued target, removes collision and
         * hull/armour damage, locks the system, and strikes the first target at once instead of
         * waiting one interval.
         */
        public void start() {
            for (ShipAPI target : targets) {
                target.setJitter(this, TARGET_JITTER_COLOR, 1f, 15, 30);
            }
            source.setCollisionClass(CollisionClass.NONE);
            source.getMutableStats().getHullDamageTakenMult().modifyMult(ID, 0f);
            source.getMutableStats().getArmorDamageTakenMult().modifyMult(ID, 0f);
            source.setShipSystemDisabled(true);

            spawnparticle();
            findNextAndComplete();
            // stop removes the ship from this shared list again.
            AL_DataContainer.LocalData.getCurrent().cataclysmShips.add(source);
        }

        /**
         * Reverses every change made by start and advance, and sets the done flag that apply
         * polls.
         */
        void stop() {
            isDone = true;
            source.setShipSystemDisabled(false);
            source.setCollisionClass(CollisionClass.SHIP);
            source.getMutableStats().getHullDamageTakenMult().unmodify(ID);
            source.getMutableStats().getArmorDamageTakenMult().unmodify(ID);
            // Writes into the live location vector, the same way the hops move the ship.
            source.getLocation().set(sourceLoc);
            source.setFacing(sourceFacing);
            engine.getTimeMult().unmodify(ID);
            AL_DataContainer.LocalData.getCurrent().cataclysmShips.remove(source);
        }

        public void advance(float dt) {
            if (isDone()) {
                return;
            }
            // After the queue empties, stop runs once more than 0.2 seconds of dt have built up; a
            // null queue counts as empty.
            if (targets == null || targets.isEmpty()) {
                endElapsed += dt;
                if (endElapsed > 0.2f) {
                    stop();
                }
                return;
            }
            
            // Only the player's chain halves time and follows the camera; for AI ships the
            // modifier is removed each frame.
            if (source == engine.getPlayerShip()) {
                engine.getTimeMult().modifyMult(ID, .5f);
                engine.getViewport().setCenter(source.getLocation());
            } else {
                engine.getTimeMult().unmodify(ID);
            }
          
            // Red jitter is reapplied every frame to each ship not yet hit.
            for (ShipAPI target : targets) {
                if (!completedTargets.contains(target)) {
                    target.setJitter(this, TARGET_JITTER_COLOR, 1f, 15, 30);
                }
            }
            
            // One hop per 0.25 seconds of dt. With start's immediate hop, n targets take about
            // (n-1)×0.25 seconds plus the 0.2-second tail, less if dead ships are skipped.
            eachInter.advance(dt);
            if (eachInter.intervalElapsed()) {
                findNextAndComplete();
            }
        }

        /**
         * Pops from the front, discarding dead ships, but keeps the last ship in the queue even if
         * it is dead. next stays null only when the queue was already empty.
         */
        public void findNextAndComplete() {
            ShipAPI next = null;
            if (!targets.isEmpty()) {
                while (!targets.isEmpty()) {
                    next = targets.pop();
                    if (targets.isEmpty()) {//如果是最后一个了，能追踪就追踪。
                        break;
                    } else if (next.isAlive()) {//不是最后一个，存活的就取。死了的丢弃
                        break;
                    }
                }
            }
            if (next != null) {
                Vector2f loc = getBestEmpArcLoc(next);
                Global.getSoundPlayer().playSound("AL_cataclysm_impact", 1, 1, source.getLocation(), new Vector2f());
                // Teleports the ship to the point behind the target and turns it to face the
                // target before the arc fires.
                source.getLocation().set(loc);
                source.setFacing(VectorUtils.getAngle(loc, next.getLocation())); 
                float damage = (DAMAGE_BASEAMOUNT + next.getMaxHitpoints()* DAMAGE_HITPOINTS_FACTOR);
                // The arc starts at the ship's new location, anchored to a fixed point there, with
                // a maximum range far beyond the hop distance. EMP is 1% of damage, so 1500 damage
                // carries 15 EMP.
                engine.spawnEmpArc(source,source.getLocation(), new SimpleEntity(source.getLocation()), next,DamageType.ENERGY,damage,damage*0.01f,100000,null,40f,
                        AL_CataclysmStats.JITTER_UNDER_COLOR, AL_CataclysmStats.JITTER_COLOR
                    );
                spawnparticle();
                
                // Zero-intensity jitter clears the red mark on the ship just hit.
                next.setJitter(this, TARGET_JITTER_COLOR, 0f, 0, 0f);
                completedTargets.add(next);
            }
        }

        /**
         * Picks a point opposite the shield's facing, or opposite the hull's facing if there is no
         * shield, 50 units clear of both hulls. With radii 100 and 150, the ship lands 300 from
         * the target's centre.
         */
        public Vector2f getBestEmpArcLoc(ShipAPI next) {
            float angle;
            if (next.getShield() != null) {
                angle = next.getShield().getFacing() - 180;
            } else {
                angle = next.getFacing() - 180;//far side;
            }
            return MathUtils.getPointOnCircumference(next.getLocation(), next.getCollisionRadius() + source.getCollisionRadius() + 50, angle);
        }

        private void spawnparticle() {
            for (int i = 0; i < 40; i++) {
                // Direction is random and length is one collision radius scaled by 2 to 4, giving
                // speeds of 2R to 4R.
                Vector2f vel = MathUtils.getRandomPointOnCircumference(null, source.getCollisionRadius());
                vel.scale(MyMath.RANDOM.nextFloat() * 2f + 2f);
                float size = MathUtils.getRandomNumberInRange(40, 70);
                
                Vector2f loc = MathUtils.getRandomPointInCircle(source.getLocation(),source.getCollisionRadius());
                engine.addSmokeParticle(loc, vel, size,  0.5f,.5f,  AL_CataclysmStats.PARTICLE_COLOR_1);
                engine.addSmoothParticle(loc, vel, size,  1, 0.5f, AL_CataclysmStats.PARTICLE_COLOR_2);
            }
            LensFlare.addAnamorphicFlare(source.getLocation(),60,400,0,PARTICLE_COLOR_2,PARTICLE_COLOR_1);
            LensFlare.addAnamorphicFlare(source.getLocation(),60,400,90,PARTICLE_COLOR_2,PARTICLE_COLOR_1);
            
            // Adds a ghost of the hull sprite, fixed at the ship's location and facing when the
            // plugin is initialised. It fades linearly over 1.6 seconds, then removes itself.
            engine.addPlugin(new BaseEveryFrameCombatPlugin() {
                private float time = 1.6f;
                private float angle = 0;
                private Vector2f loc;
                private CombatEngineAPI engine;

                @Override
                public void init(CombatEngineAPI engine) {
                    this.engine = engine;
                    loc = new Vector2f(source.getLocation());
                    angle = source.getFacing();
                }

                public void renderInWorldCoords(ViewportAPI viewport) {
                    // Time runs down only while the game is unpaused, so the ghost does not fade
                    // during a pause.
                    float dt = engine.isPaused() ? 0f : Global.getCombatEngine().getElapsedInLastFrame();
                    SpriteAPI sprite = Global.getSettings().getSprite(source.getHullSpec().getSpriteName());
                    sprite.setAlphaMult(time / 1.6f);
                    sprite.setAngle(angle-90);
                    sprite.setColor(Color.white);
                    sprite.setAdditiveBlend();
                    sprite.renderAtCenter(loc.x, loc.y);
                    time -= dt;
                    if (time <= 0f) {
                        engine.removePlugin(this);
                    }
                }
            });
            
            //扭曲效果
            RippleDistortion ripple = new RippleDistortion(source.getLocation(), new Vector2f());
            // Size and intensity scale with the hull: for radius 100, the ripple is 400 in size
            // with intensity 40.
            ripple.setSize(source.getCollisionRadius()*4f);
            ripple.setIntensity(source.getCollisionRadius()*4f * 0.1f);
            ripple.setFrameRate(60f);
            ripple.fadeInSize(0.5f);
            ripple.fadeOutIntensity(0.5f);
            DistortionShader.addDistortion(ripple);
        }

        public boolean isDone() {
            return isDone;
        }
    }
   
}
