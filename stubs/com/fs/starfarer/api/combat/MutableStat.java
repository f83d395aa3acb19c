// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A value with flat, percent and mult modifiers keyed by id:
 * modified = (base * (1 + sum of percents / 100) + sum of flats) * product of mults.
 */
public class MutableStat {
    public static class StatMod {
        public String source;
        public String desc;
        public float value;

        public StatMod(String source, String desc, float value) {
            this.source = source;
            this.desc = desc;
            this.value = value;
        }

        public float getValue() {
            return value;
        }
    }

    private float base;
    private final HashMap<String, StatMod> flatMods = new HashMap<>();
    private final HashMap<String, StatMod> percentMods = new HashMap<>();
    private final HashMap<String, StatMod> multMods = new HashMap<>();
    /** Time left for each temporary flat modifier, by id, in the unit {@link #advance} is given. */
    private final Map<String, Float> temporary = new HashMap<>();

    public MutableStat(float base) {
        this.base = base;
    }

    public float getBaseValue() {
        return base;
    }

    public void setBaseValue(float base) {
        this.base = base;
    }

    public void modifyFlat(String source, float value) {
        modifyFlat(source, value, null);
    }

    public void modifyFlat(String source, float value, String desc) {
        flatMods.put(source, new StatMod(source, desc, value));
    }

    public void modifyPercent(String source, float value) {
        percentMods.put(source, new StatMod(source, null, value));
    }

    public void modifyMult(String source, float value) {
        multMods.put(source, new StatMod(source, null, value));
    }

    /** A flat modifier that is removed once {@link #advance} has counted down its duration. */
    public void addTemporaryModFlat(float duration, String source, String desc, float value) {
        modifyFlat(source, value, desc);
        temporary.put(source, duration);
    }

    public void advance(float amount) {
        for (Iterator<Map.Entry<String, Float>> iter = temporary.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, Float> entry = iter.next();
            entry.setValue(entry.getValue() - amount);
            if (entry.getValue() <= 0f) {
                flatMods.remove(entry.getKey());
                iter.remove();
            }
        }
    }

    public void unmodify(String source) {
        flatMods.remove(source);
        temporary.remove(source);
        percentMods.remove(source);
        multMods.remove(source);
    }

    public void unmodifyPercent(String source) {
        percentMods.remove(source);
    }

    public HashMap<String, StatMod> getFlatMods() {
        return flatMods;
    }

    public HashMap<String, StatMod> getPercentMods() {
        return percentMods;
    }

    public HashMap<String, StatMod> getMultMods() {
        return multMods;
    }

    private float getFlatMod() {
        float sum = 0f;
        for (StatMod mod : flatMods.values()) sum += mod.value;
        return sum;
    }

    private float getPercentMod() {
        float sum = 0f;
        for (StatMod mod : percentMods.values()) sum += mod.value;
        return sum;
    }

    private float getMult() {
        float mult = 1f;
        for (StatMod mod : multMods.values()) mult *= mod.value;
        return mult;
    }

    public float getModifiedValue() {
        return (base * (1f + getPercentMod() / 100f) + getFlatMod()) * getMult();
    }
}
