// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

public interface DynamicStatsAPI {
    StatBonus getMod(String id);

    MutableStat getStat(String id);

    float getValue(String id);
}
