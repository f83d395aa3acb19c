package data.scripts.plugins;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import data.scripts.utils.AL.visual.LensFlare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Per-combat state shared between plugins, reached through LocalData.getCurrent.
 */
public class AL_DataContainer {

    /**
     * Key into the combat engine's custom data, giving one LocalData per engine.
     */
    private static final String KEY = "AL_LocalData";

    public static final class LocalData {

        /**
         * Current higgs generator/dampener for ships
         */
        public final Map<ShipAPI, AL_CombatPlugins.HiggsManager> higgsMaps = new HashMap<>(2);

        /**
         * Lens flare group for current frame
         */
        public final List<LensFlare> lensFlareList = new ArrayList<>(16);

        /**
         * Render data for current frame
         */
        public final List<AL_RenderPlugins.RenderNode> renderNodes = new ArrayList<>(16);

        /**
         * Ships with belonged data key.
         */
        public final Map<String, List<ShipAPI>> keyToShips = new HashMap<>(4);

        /**
         * Processing cataclysm.
         */
        public final List<ShipAPI> cataclysmShips = new ArrayList<>(2);

        /**
         * Stage of all exploding ships
         */
        public final List<AL_CombatPlugins.ExplodeData> explodingShips = new ArrayList<>(8);

        /**
         * Ships with total assistance times. Key (ShipAPI)-> times
         */
       public final Map<ShipAPI, Integer> mxAssistTracker = new HashMap<>(8);

        /**
         * Ships with last MX imposing effect priority during current assistance frame.
         * Key(ShipAPI)-> Priority(float)
         */
        public final Map<ShipAPI, Float> mxPriorities = new HashMap<>(8);

        /** Auxiliary method. Create a new instance if not exists. */
        public static LocalData getCurrent(CombatEngineAPI engine) {
            // Created lazily on first access, so callers never get null for a given engine.
            LocalData currData = (LocalData) engine.getCustomData().get(KEY);
            if(currData == null) {
                currData = new LocalData();
                engine.getCustomData().put(KEY, currData);
            }
            return currData;
        }
        /** Auxiliary method. Create a new instance if not exists. */
        public static LocalData getCurrent() {
            // Uses whichever combat engine is current globally.
            return getCurrent(Global.getCombatEngine());
        }
    }

    //--------------------------------------------------
    //- Auxiliary method
    //
    public static <K extends CombatEntityAPI, V> void cleanCombatEntity(Map<K, V> map, CombatEngineAPI engine) {
        // Drops entries whose key entity is no longer in play. Removing through the iterator
        // avoids a concurrent modification error, so the map must support iterator removal.
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            K key = iterator.next().getKey();
            if(!engine.isEntityInPlay(key)) {
                iterator.remove();
            }
        }
    }
}
