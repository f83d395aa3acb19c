// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.fleet;

import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;

public interface MutableFleetStatsAPI {
    MutableStat getFuelUseHyperMult();

    MutableStat getFuelUseNormalMult();

    StatBonus getFleetwideMaxBurnMod();

    void addTemporaryModMult(float durationDays, String source, String desc, float value, StatBonus stat);
}
