// Stand-in for the game engine's memory: keyed values, each with an optional expiry in days, counted down as the sector clock moves.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Memory implements MemoryAPI {
    public final Map<String, Object> values = new LinkedHashMap<>();
    public final Map<String, Float> expires = new HashMap<>();
    /** The sector clock's day up to which the expiries are counted down; set on first use. */
    private float day = Float.NaN;

    /** Counts the expiries down to the sector clock's day, so that a memory no one advances (a person's) expires as time passes. */
    private void update() {
        float now = Global.getSector() != null && Global.getSector().getClock() instanceof Clock clock ? clock.getElapsedDays() : 0f;
        if (Float.isNaN(day)) day = now;
        if (now > day) advance(now - day);
    }

    @Override
    public boolean contains(String key) {
        update();
        return values.containsKey(key);
    }

    @Override
    public Object get(String key) {
        update();
        return values.get(key);
    }

    @Override
    public boolean getBoolean(String key) {
        update();
        return Boolean.TRUE.equals(values.get(key));
    }

    @Override
    public String getString(String key) {
        update();
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public float getFloat(String key) {
        update();
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    @Override
    public float getExpire(String key) {
        update();
        return expires.getOrDefault(key, -1f);
    }

    @Override
    public boolean is(String key, Object value) {
        return contains(key) && String.valueOf(values.get(key)).equals(String.valueOf(value));
    }

    @Override
    public void set(String key, Object value) {
        update();
        values.put(key, value);
        expires.remove(key);
    }

    @Override
    public void set(String key, Object value, float expireDays) {
        update();
        values.put(key, value);
        expires.put(key, expireDays);
    }

    /** Counts the expiries down by the days passed and drops the keys whose time is up. */
    public void advance(float days) {
        if (!Float.isNaN(day)) day += days;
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
