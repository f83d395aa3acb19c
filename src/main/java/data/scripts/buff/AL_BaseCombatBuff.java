/*
 * Base for timed combat buffs on one ship. createBuff binds the ship and modifier id and records
 * the first source, and refresh resets that source's timer. advance is called each frame: it ages
 * and drops sources, moves the level toward 1 while any source remains or toward 0 once none do,
 * then calls applyBuffs with the level and stack count. Every stat routed through apply is
 * remembered, and all of them are unmodified by the id when the buff expires.
 */
package data.scripts.buff;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShipAPI;

import data.scripts.utils.AL.OwnerUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A buff whose level charges in while any source keeps applying it, stays at full level, and
 * charges down once every source's active time has run out. Each distinct source is one stack.
 * It expires when the level is back at 0, and every stat passed to apply is then unmodified.
 */
public abstract class AL_BaseCombatBuff implements AL_ICombatBuff {

    /**
     * The buffed ship.
     */
    protected ShipAPI ship;

    /**
     * Modifier and status id: buff id plus the buffed ship's id.
     */
    protected String id;

    /**
     * 0..1, from the charge-in, active and charge-down envelope.
     */
    protected float effectLevel = 0f;

    /**
     * Source ship id (null for no source) to seconds since that source last applied the buff. A
     * source is dropped once this passes getActiveDuration().
     */
    protected Map<String, Float> sourceToElapsedMap = new HashMap<>();

    /**
     * Insertion-ordered set, so each stat is unmodified once at expiry even if applyBuffs passes
     * it through apply every frame.
     */
    private final Set<MutableStat> appliedStats = new LinkedHashSet<>();
    private boolean expired = false;

    /**
     * ship and id must be set before refresh, since advance later reads both; for buff id
     * AL_thunderhit_buff the modifier id becomes AL_thunderhit_buff_ followed by the ship id.
     */
    public AL_ICombatBuff createBuff(ShipAPI source, ShipAPI target) {
        ship = target;
        id = getFactory().getBuffId() + "_" + target.getId();
        refresh(source);
        return this;
    }

    public abstract AL_ICombatBuffFactory getFactory();

    /**
     * Seconds a source keeps the buff at full level after its last application.
     */
    public abstract float getActiveDuration();

    /**
     * 0 means the level jumps to 1 on the first frame with a source; the same holds for
     * charge-down toward 0.
     */
    public float getChargeInDuration() {
        return 0f;
    }

    public float getChargeDownDuration() {
        return 0f;
    }

    protected float getChargeInSpeedMultiplier() {
        return 1f;
    }

    /**
     * Called every frame with the buffed ship's stats, the stack count and the current level.
     * Stats changed here must go through apply so they are removed when the buff ends.
     */
    public abstract void applyBuffs(String id, MutableShipStatsAPI stats, int stacks, float effectLevel, boolean isPlayerShip);

    public void advanceImpl(float elapsedInLastFrame) {
    }

    @Override
    public void render(CombatEngineLayers layer) {
    }

    /**
     * Remembers the stat so it is unmodified when the buff ends, and returns it.
     */
    protected MutableStat apply(MutableStat stat) {
        appliedStats.add(stat);
        return stat;
    }

    /**
     * Number of sources currently holding the buff.
     */
    protected int getCount() {
        return sourceToElapsedMap.size();
    }

    @Override
    public void refresh(ShipAPI source) {
        // A null source is stored under the null key, so all sourceless applications share one
        // stack.
        sourceToElapsedMap.put(source == null ? null : source.getId(), 0f);
    }

    @Override
    public void advance(float amount) {
        if (expired) return;

        Iterator<Map.Entry<String, Float>> iter = sourceToElapsedMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Float> entry = iter.next();
            float elapsed = entry.getValue() + amount;
            // The comparison is strictly greater: with an active duration of 1 and 0.5 s frames,
            // elapsed goes 0.5, then 1.0 (kept), then 1.5 (dropped).
            if (elapsed > getActiveDuration()) iter.remove();
            else entry.setValue(elapsed);
        }

        if (sourceToElapsedMap.isEmpty()) {
            float down = getChargeDownDuration();
            // With a 1 s charge-down and 0.25 s frames, the level falls from 1 to 0.75, 0.5, 0.25
            // and 0, and is clamped at 0.
            effectLevel = down > 0f ? Math.max(0f, effectLevel - amount / down) : 0f;
        } else {
            float in = getChargeInDuration();
            // A 2 s charge-in, multiplier 1 and 0.5 s frames give 0.25, 0.5, 0.75 and 1, clamped
            // at 1; a source refreshed during charge-down resumes from the current level.
            effectLevel = in > 0f ? Math.min(1f, effectLevel + amount * getChargeInSpeedMultiplier() / in) : 1f;
        }

        CombatEngineAPI engine = Global.getCombatEngine();
        // applyBuffs still runs on the frame the level reaches 0, so subclasses see level 0 before
        // their modifiers are removed.
        applyBuffs(id, ship.getMutableStats(), getCount(), effectLevel, OwnerUtils.isPlayerCurrentShip(engine, ship));
        advanceImpl(amount);

        // A dead ship loses its buffs at once.
        if ((sourceToElapsedMap.isEmpty() && effectLevel <= 0f) || !ship.isAlive()) {
            expired = true;
            for (MutableStat stat : appliedStats) {
                stat.unmodify(id);
            }
        }
    }

    @Override
    public boolean isExpired() {
        return expired;
    }
}
