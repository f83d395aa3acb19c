// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.combat.DynamicStatsAPI;

public interface MutableMarketStatsAPI {
    DynamicStatsAPI getDynamic();
}
