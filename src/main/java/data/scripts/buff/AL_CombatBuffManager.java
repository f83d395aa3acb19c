/*
 * Keeps the combat buffs of the current battle per ship and buff id. applyBuff creates a buff
 * through its factory or refreshes the existing one. advance ticks each buff and prunes expired
 * buffs, then ships left with none. A companion renderer passes every layer to every buff. The
 * manager and its renderer are created together the first time getInstance is called in a battle.
 */
package data.scripts.buff;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds every live combat buff of the current battle, at most one per ship and buff id. One
 * instance per combat engine, kept in the engine's custom data; AL_CombatPlugins advances it.
 */
public class AL_CombatBuffManager {

    private static final String KEY = "AL_CombatBuffManager";

    /**
     * Buffed ship to its buffs by buff id.
     */
    private final Map<ShipAPI, Map<String, AL_ICombatBuff>> shipToBuffs = new LinkedHashMap<>();

    /** Create a new instance for the current combat if not exists. */
    public static AL_CombatBuffManager getInstance() {
        CombatEngineAPI engine = Global.getCombatEngine();
        // A new combat engine starts with no entry, so each battle gets a fresh manager and
        // renderer.
        AL_CombatBuffManager manager = (AL_CombatBuffManager) engine.getCustomData().get(KEY);
        if (manager == null) {
            manager = new AL_CombatBuffManager();
            engine.getCustomData().put(KEY, manager);
            engine.addLayeredRenderingPlugin(new BuffRenderer(manager));
        }
        return manager;
    }

    /**
     * Gives target the buff of this factory, or refreshes source on the one it already carries.
     */
    public static void applyBuff(AL_ICombatBuffFactory factory, ShipAPI source, ShipAPI target) {
        // A second application with the same buff id never creates a second buff; it only
        // refreshes source on the existing one, which adds a stack if source is new.
        Map<String, AL_ICombatBuff> buffs = getInstance().shipToBuffs.computeIfAbsent(target, k -> new LinkedHashMap<>());
        AL_ICombatBuff buff = buffs.get(factory.getBuffId());
        if (buff == null) {
            buffs.put(factory.getBuffId(), factory.create(source, target));
        } else {
            buff.refresh(source);
        }
    }

    public static boolean hasBuff(String buffId, ShipAPI ship) {
        // Calling this also creates the manager if the battle has none yet.
        Map<String, AL_ICombatBuff> buffs = getInstance().shipToBuffs.get(ship);
        return buffs != null && buffs.containsKey(buffId);
    }

    /**
     * Advances every buff and drops the expired ones.
     */
    public void advance(float amount) {
        // Both map levels keep insertion order, so buffs advance and render in the order they were
        // first applied; removal goes through the iterators because entries are dropped during the
        // walk.
        Iterator<Map<String, AL_ICombatBuff>> shipIter = shipToBuffs.values().iterator();
        while (shipIter.hasNext()) {
            Map<String, AL_ICombatBuff> buffs = shipIter.next();
            Iterator<AL_ICombatBuff> buffIter = buffs.values().iterator();
            while (buffIter.hasNext()) {
                AL_ICombatBuff buff = buffIter.next();
                buff.advance(amount);
                if (buff.isExpired()) buffIter.remove();
            }
            // A ship's entry is removed with its last buff, so a ship whose buffs have all
            // expired, including a destroyed one, leaves the map.
            if (buffs.isEmpty()) shipIter.remove();
        }
    }

    /**
     * Hands every layer to every live buff.
     */
    private static class BuffRenderer extends BaseCombatLayeredRenderingPlugin {
        private final AL_CombatBuffManager manager;

        BuffRenderer(AL_CombatBuffManager manager) {
            this.manager = manager;
        }

        @Override
        public EnumSet<CombatEngineLayers> getActiveLayers() {
            return EnumSet.allOf(CombatEngineLayers.class);
        }

        @Override
        public float getRenderRadius() {
            // Large enough never to be culled.
            return 100000002;
        }

        @Override
        public void render(CombatEngineLayers layer, ViewportAPI viewport) {
            // Called once per layer per frame; each buff decides whether to draw on that layer.
            for (Map<String, AL_ICombatBuff> buffs : manager.shipToBuffs.values()) {
                for (AL_ICombatBuff buff : buffs.values()) {
                    buff.render(layer);
                }
            }
        }
    }
}
