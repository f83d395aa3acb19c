// Stand-in for the game engine's memory: keyed values, each with an optional expiry in days that advance counts down.
package standin;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Memory implements MemoryAPI {
    public final Map<String, Object> values = new LinkedHashMap<>();
    public final Map<String, Float> expires = new HashMap<>();

    @Override
    public boolean contains(String key) {
        return values.containsKey(key);
    }

    @Override
    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    @Override
    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public float getFloat(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    @Override
    public float getExpire(String key) {
        return expires.getOrDefault(key, -1f);
    }

    @Override
    public boolean is(String key, Object value) {
        return contains(key) && String.valueOf(values.get(key)).equals(String.valueOf(value));
    }

    @Override
    public void set(String key, Object value) {
        values.put(key, value);
        expires.remove(key);
    }

    @Override
    public void set(String key, Object value, float expireDays) {
        values.put(key, value);
        expires.put(key, expireDays);
    }

    /** Counts the expiries down by the days passed and drops the keys whose time is up. */
    public void advance(float days) {
        for (String key : new ArrayList<>(expires.keySet())) {
            float left = expires.get(key) - days;
            if (left <= 0f) unset(key);
            else expires.put(key, left);
        }
    }

    @Override
    public void unset(String key) {
        values.remove(key);
        expires.remove(key);
    }
}
