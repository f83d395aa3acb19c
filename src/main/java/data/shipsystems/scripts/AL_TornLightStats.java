/*
 * Grants the ship a large speed, acceleration and deceleration bonus, cuts its turn rate and
 * zeroes energy damage taken, scaled by the system's effect level. Each apply also draws engine
 * arcs, jitter and afterimages, and blocks braking commands. The first apply call registers a
 * combat plugin that, every unpaused frame, draws eight trails anchored around the ship's nose
 * whose length and opacity follow the system's effect level. That plugin removes its anchors and
 * itself once the ship dies or leaves play. unapply clears every stat modifier that apply set
 * under the same id and restores full opacity.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.plugins.MagicTrailPlugin;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.awt.Color;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.entities.AnchoredEntity;
import org.lwjgl.util.vector.Vector2f;

public class AL_TornLightStats extends BaseShipSystemScript {
    /**
     * Shared by the jitter and the afterimages; its alpha of 80 keeps both translucent.
     */
    private static final Color AFTER_COLOR = new Color(100, 100, 200, 80);
    private static final int SPEED_BONUS = 400;
    /**
     * Fires every 0.1 s of combat time, so afterimages come at about ten per second whatever the
     * frame rate.
     */
    private IntervalUtil behindShadowInterval = new IntervalUtil(0.1f, 0.1f);
    /**
     * Set on the first apply that has a ship and never cleared, so each script instance adds the
     * trail plugin only once.
     */
    private boolean generatedTrailEntity = false;
    
    @Override
    public void apply(MutableShipStatsAPI stats, String id, ShipSystemStatsScript.State state, float effectLevel) {
        CombatEngineAPI engine = Global.getCombatEngine();
        float amount = engine.getElapsedInLastFrame();
        ShipAPI ship = (ShipAPI) stats.getEntity();
        if(!generatedTrailEntity && ship != null){
            generatedTrailEntity = true;
            spawnTrailEntity(ship);
        }
        // During OUT the acceleration bonus is dropped while the deceleration bonus stays. At full
        // level acceleration gains 400 + 1600 = 2000.
        if (state == ShipSystemStatsScript.State.OUT) {
            stats.getAcceleration().unmodify(id);
        } else {
            stats.getAcceleration().modifyFlat(id, SPEED_BONUS + (SPEED_BONUS * 4 * effectLevel));
        }
        // Max speed always gets 50 extra, plus up to 400 more. At effectLevel 0.5 that is 50 + 200
        // = 250.
        stats.getMaxSpeed().modifyFlat(id, 50.0f + SPEED_BONUS*effectLevel);
        stats.getDeceleration().modifyFlat(id, SPEED_BONUS + (SPEED_BONUS * 4 * effectLevel));
        // Max turn rate is multiplied by 1 - 0.8 × level, so at full level the ship turns at 20%
        // of normal.
        stats.getMaxTurnRate().modifyMult(id, 1f - (0.8f * effectLevel));
        stats.getTurnAcceleration().modifyFlat(id, 10f + 20f * effectLevel);
        // Applied at every state and level, so energy damage is nullified until unapply.
        stats.getEnergyDamageTakenMult().modifyMult(id, 0f);
        if (ship != null) {
            // Fades the ship down to 80% opacity at full effect.
            ship.setExtraAlphaMult(1f - 0.2f * effectLevel);
            for (ShipEngineControllerAPI.ShipEngineAPI engineSlot : ship.getEngineController().getShipEngines()) {
                if (engineSlot.isDisabled()) {
                    continue;
                }
                // The per-frame chance is frame time × level, which gives roughly one arc per
                // engine per second at full level. At 60 fps this is about 1.7% per frame.
                if (MyMath.RANDOM.nextFloat() < amount * effectLevel * 1f) {
                    float size = MathUtils.getRandomNumberInRange(30f, 90f);
                    float duration = MathUtils.getRandomNumberInRange(4f, 8f);
                    Vector2f from = engineSlot.getLocation();
                    // The arc runs straight back from the engine, opposite the ship's facing, for
                    // 30 to 90 units.
                    Vector2f to = MathUtils.getPointOnCircumference(from, size, ship.getFacing() - 180);
                    engine.spawnEmpArcVisual(from, null, to, null, duration, engineSlot.getContrailColor(), engineSlot.getEngineColor());
                }
            }
            // A chance of frame time × 10 gives roughly ten jitter refreshes per second.
            if (MyMath.RANDOM.nextFloat() < amount * 10f) {
                ship.setJitter(id,
                        AFTER_COLOR,
                        effectLevel,
                        1,
                        ship.getCollisionRadius());
            }
            behindShadowInterval.advance(amount);
            if (behindShadowInterval.intervalElapsed()) {
                // Copies the velocity so that scaling it does not change the ship's own velocity.
                Vector2f vel = new Vector2f(ship.getVelocity());
                vel.scale(-1.2f * effectLevel);
                // The afterimage drifts at -0.96 × level times the ship's velocity, so it trails
                // behind the ship.
                ship.addAfterimage(AFTER_COLOR, 0, 0, vel.x * 0.8f, vel.y * 0.8f, effectLevel, 0, 0.5f, 0.5f, false, false, false);
            }
            // These blocks last one frame only, so braking and reversing stay disabled only while
            // apply keeps running each frame.
            ship.blockCommandForOneFrame(ShipCommand.DECELERATE);
            ship.blockCommandForOneFrame(ShipCommand.ACCELERATE_BACKWARDS);
        }
    }
    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        // Removes every modifier apply set under this id. The trail plugin is left alone, because
        // it stays hidden at effect level 0 and removes itself.
        stats.getMaxSpeed().unmodify(id);
        stats.getMaxTurnRate().unmodify(id);
        stats.getTurnAcceleration().unmodify(id);
        stats.getAcceleration().unmodify(id);
        stats.getDeceleration().unmodify(id);
        stats.getEnergyDamageTakenMult().unmodify(id);
        ShipAPI ship = (ShipAPI) stats.getEntity();
        if(ship != null){
            ship.setExtraAlphaMult(1.0f);
        }
    }

    @Override
    public StatusData getStatusData(int index, ShipSystemStatsScript.State state, float effectLevel) {
        if (index == 0) {
            return new StatusData(Constants.sys_i18n.format("tl0"), false);
        } else if(index == 1){
            // Shows the flat 400 bonus; the fixed extra 50 is not included.
            return new StatusData(Constants.sys_i18n.get("max_speed")+"+"+SPEED_BONUS, false);
        }
        // Indices past 1 have no status entry.
        return null;
    }
    
    private void spawnTrailEntity(final ShipAPI ship){
        Global.getCombatEngine().addPlugin(new BaseEveryFrameCombatPlugin(){
            private static final int SHARD_COUNT = 8;
            // Equals 3.5, the midpoint between shard indices 3 and 4, so i - 3.5 runs from -3.5 to
            // 3.5.
            private static final float MIDDLE_MINUS = SHARD_COUNT/2f-0.5f;
            private boolean done = false;
            private AnchoredEntity[] entities = new AnchoredEntity[SHARD_COUNT];
            private float[] trailIDs = new float[SHARD_COUNT];
            
            @Override
            public void init(CombatEngineAPI engine){
                super.init(engine);
                for(int i = 0;i < SHARD_COUNT;++i){
                    // Shards sit 6° apart, centred on the facing at registration: i = 0 gives
                    // facing - 21°, and i = 7 gives facing + 21°.
                    float shardAngle = ship.getFacing()+(i-MIDDLE_MINUS)*6;
                    float offset = ship.getCollisionRadius();
                    trailIDs[i] = MagicTrailPlugin.getUniqueID();
                    // Each anchor is placed on the collision radius and moves with the ship.
                    entities[i] = new AnchoredEntity(ship, MathUtils.getPointOnCircumference(ship.getLocation(), offset, shardAngle));
                }
            }
            
            @Override
            public void advance(float amount, List<InputEventAPI> events) {
                CombatEngineAPI engine = Global.getCombatEngine();
                // done stops the cleanup from repeating. The loop removes each anchor before the
                // arrays are dropped and the plugin unregisters.
                if(!engine.isPaused() && !done && (!ship.isAlive() || !engine.isEntityInPlay(ship))) {
                    done = true;
                    for(int i = 0;i < trailIDs.length;++i){
                        engine.removeEntity(entities[i]);
                    }
                    entities = null;
                    trailIDs = null;
                    engine.removePlugin(this);
                    return;
                }
                if(!engine.isPaused() && !done){
                    // Reads the ship's current system level, so trail length (0–200) and opacity
                    // drop to zero when the system is idle.
                    float level = ship.getSystem().getEffectLevel();
                    float trailLength = 200*level;
                    Vector2f lookat = MathUtils.getPointOnCircumference(ship.getLocation(), ship.getCollisionRadius()*1.1f, ship.getFacing());
                    for(int i = 0;i < trailIDs.length;++i){
                        CombatEntityAPI entity = entities[i];
                        float id = trailIDs[i];
                        // Width scale is 1 at the centre and 0.5 at the edges. For example, i = 0
                        // gives 1 - 3.5/3.5 × 0.5 = 0.5, and i = 3 gives about 0.857.
                        float widthLevel = 1-Math.abs(i-MIDDLE_MINUS)/MIDDLE_MINUS*.5f;
                        Vector2f pos = entity.getLocation();
                        // This is the angle from a point just ahead of the nose to the shard, so
                        // each trail points outward and back from the nose.
                        float head = VectorUtils.getAngle(lookat, pos);
                        float ttl = 0;
                        float direction = 0;
                        float facing = MathUtils.getShortestRotation(head, ship.getFacing()-180);
                        float distance = -1;
                        // Start width is 120 × widthLevel and the end width is 37.5% of that, so a
                        // centre-most shard goes from about 103 to about 39.
                        float iw = 120*widthLevel;
                        float tw = iw*.375f;
                        Color tcolor = Constants.SOLID_SLATE_BLUE_0;
                        Color fcolor = Constants.SOLID_PURPLE_0;
                        float opacity = 1*level*widthLevel;
                        float fp = .4f;
                        float tp = 0;
                        float tex = 0.8f*widthLevel;
                        boolean additive = true;
                        float sm = 2000;
                        float tm = 200;
                        MagicTrailPlugin.AddTrailMemberAdvanced(entity, id, SpriteUtils.getZappyTrailSprite(), pos, trailLength, ttl, head, facing, direction, iw, tw, tcolor, fcolor, opacity, fp, tp, tex, additive, sm, tm, distance, null, null, null, 1);
                    }
                }
            }
        });
    }
}
