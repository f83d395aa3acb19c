// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import java.util.HashMap;
import java.util.Map;

/**
 * A bonus made of flat, percent and mult modifiers keyed by id, applied to a base given by the caller:
 * effective = (base * (1 + sum of percents / 100) + sum of flats) * product of mults.
 */
public class StatBonus {
    private final Map<String, Float> flatMods = new HashMap<>();
    private final Map<String, Float> percentMods = new HashMap<>();
    private final Map<String, Float> multMods = new HashMap<>();

    public void modifyFlat(String source, float value) {
        flatMods.put(source, value);
    }

    /**
     * Here and in the mult overload the description is dropped, unlike the game's StatBonus, which
     * keeps it with the modifier for display.
     */
    public void modifyFlat(String source, float value, String desc) {
        modifyFlat(source, value);
    }

    public void modifyPercent(String source, float value) {
        percentMods.put(source, value);
    }

    public void modifyMult(String source, float value) {
        multMods.put(source, value);
    }

    public void modifyMult(String source, float value, String desc) {
        modifyMult(source, value);
    }

    public void unmodify(String source) {
        flatMods.remove(source);
        percentMods.remove(source);
        multMods.remove(source);
    }

    public float getFlatBonus() {
        float sum = 0f;
        for (float value : flatMods.values()) sum += value;
        return sum;
    }

    public float getPercentMod() {
        float sum = 0f;
        for (float value : percentMods.values()) sum += value;
        return sum;
    }

    public float getMult() {
        float mult = 1f;
        for (float value : multMods.values()) mult *= value;
        return mult;
    }

    /** The percent and mult parts together, as one factor. */
    public float getBonusMult() {
        return (1f + getPercentMod() / 100f) * getMult();
    }

    public float computeEffective(float base) {
        return (base * (1f + getPercentMod() / 100f) + getFlatBonus()) * getMult();
    }
}
