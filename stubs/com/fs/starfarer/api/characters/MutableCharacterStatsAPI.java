// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.combat.DynamicStatsAPI;

public interface MutableCharacterStatsAPI {
    DynamicStatsAPI getDynamic();

    int getLevel();

    void setLevel(int level);

    void addXP(long xp);

    void setSkillLevel(String skillId, float level);

    void setSkipRefresh(boolean skipRefresh);

    void refreshCharacterStatsEffects();
}
