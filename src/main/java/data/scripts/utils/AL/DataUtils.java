/*
 * Typed access to the key-value stores the game exposes: the sector's persistent data, the combat
 * engine's custom data and each combat entity's custom data. Helpers fetch a value and create and
 * store an empty container when it is missing, add to a numeric counter that removes itself at
 * zero, and handle boolean flags. The CustomDataCreator types pair a storage key with a factory so
 * one class can lazily attach its own per-ship object.
 */
package data.scripts.utils.AL;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataUtils {
    
    /**
     * 保存持久化数据到战役实例的persistentData中.
     */
    public static <T> void savePersistentSectorData(String id, T object) {
        Global.getSector().getPersistentData().put(id, object);
    }
    
    /**
     * 从战役实例的persistentData中获取数据.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getPersistentSectorData(String id) {
        return (T) Global.getSector().getPersistentData().get(id);
    }
    
    
    /**
     * Returns the map stored under id, creating and storing an empty one on first use, so later
     * callers get the same instance; a non-Map value under id makes the cast throw
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public static <K,V> Map<K,V> getOrCreateMap(String id, CombatEngineAPI engine) {
        Map<K,V> data = (Map<K,V>) engine.getCustomData().get(id);
        if (data == null) {
            data = new HashMap<>(8);
            engine.getCustomData().put(id, data);
        }
        return data;
    }
    
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getOrCreateList(String id, CombatEngineAPI engine) {
        ArrayList<T> list = (ArrayList<T>) engine.getCustomData().get(id);
        if (list == null) {
            list = new ArrayList<>(8);
            engine.getCustomData().put(id, list);
        }
        return list;
    }
    
    public static <T> ArrayList<T> getOrCreateList(String id) {
        return getOrCreateList(id, Global.getCombatEngine());
    }
    
    /**
     * Same lazy creation as the engine version, but the list lives in the ship's own custom data.
     */
    public static <T> ArrayList<T> getOrCreateList(String id, ShipAPI ship) {
        ArrayList<T> list = getData(id, ship);
        if (list == null) {
            list = new ArrayList<>();
            saveData(id, ship, list);
        }
        return list;
    }
    
    
    /*
        Common utility methods for types of classes that implement `CombatEntityAPI`.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getData(String id, CombatEntityAPI entity) {
        return (T) entity.getCustomData().get(id);
    }
    
    public static <T> void saveData(String id, CombatEntityAPI entity, T data) {
        entity.setCustomData(id, data);
    }
    
    public static void removeData(String id, CombatEntityAPI entity) {
        entity.removeCustomData(id);
    }
    
    /**
     * Adds val to a stored float and returns the old value when prev is true, else the new one. A
     * missing entry with negative val returns 0 and stores nothing. If the sum drops to 0 or below
     * the entry is removed: stored 3 with val -5 removes it and returns 3 or -2. Stored 3 with val
     * 2 saves 5 and returns 3 or 5.
     */
    public static float deltaFloatData(String id, CombatEntityAPI entity, float val, boolean prev) {
        Float oldVal, newVal;
        oldVal = getData(id, entity);
        
        if (null == oldVal) {
            if (val < 0) {
                return 0;
            } else {
                oldVal = 0f;
                newVal = val;
            }
        } else {
            newVal = oldVal + val;
            if (newVal <= 0) {
                removeData(id, entity);
                if (prev) {
                    return oldVal;
                } else {
                    return newVal;
                }
            }
        }
        saveData(id, entity, newVal);
        return (prev) ? oldVal : newVal;
    }
    

    
    /*
        CustomDataCreator methods.
     */
    public static <T> T getData(DataUtils.CustomDataCreator<T> creator, ShipAPI ship) {
        // Lazy path: the creator builds the object only on the first call for a ship, and later
        // calls return that same stored object.
        String id = creator.getKey();
        Object data = ship.getCustomData().get(id);
        if (data == null) {
            data = creator.create(ship);
            ship.setCustomData(id, data);
        }
        //noinspection unchecked
        return (T) data;
    }
    
    @SuppressWarnings("unchecked")
    public static <T> T getDataWithNull(DataUtils.CustomDataCreator<T> creator, CombatEntityAPI entity) {
        return (T) entity.getCustomData().get(creator.getKey());
    }
    
    /*
        Utilities for boolean type of flags.
    */
    public static boolean createEntityFlagIfNotExists(CombatEntityAPI entity, String key, boolean initValue) {
        // Returns true only when it inserted the key; a key already present, whatever its value,
        // is left alone.
        if (!entity.getCustomData().containsKey(key)) {
            entity.getCustomData().put(key, initValue);
            return true;
        } else {
            return false;
        }
    }
    
    public static void setEntityFlag(CombatEntityAPI entity, String key, boolean value) {
        entity.getCustomData().put(key, value);
    }
    
    public static boolean checkEntityFlag(CombatEntityAPI entity, String key) {
        // A missing flag reads as false.
        Boolean val = (Boolean) entity.getCustomData().get(key);
        return val != null && val;
    }
    
    
    /*
        Interface and its implementation that used in the CustomDataCreator methods above.
     */
    public interface CustomDataCreator<T> {
        T create(ShipAPI ship);
        
        String getKey();
    }
    
    public static abstract class BaseCustomDataCreator<T> implements CustomDataCreator<T> {
        protected String key;
        
        public BaseCustomDataCreator() {
            // Key is the class name after the last dot: "a.b.MyCreator" gives "MyCreator".
            // Subclasses with the same simple name in different packages share one slot.
            String name = getClass().getName();
            key = name.substring(name.lastIndexOf(".") + 1);
        }
        
        @Override
        public String getKey() {
            return key;
        }
        
        /**
         * Creates the object on first access through the lazy getData path.
         */
        public T get(ShipAPI ship) {
            return DataUtils.getData(this, ship);
        }
        
        public void remove(ShipAPI ship) {
            ship.removeCustomData(key);
        }
    }
}
