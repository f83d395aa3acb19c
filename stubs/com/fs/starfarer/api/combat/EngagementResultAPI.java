// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.campaign.EngagementResultForFleetAPI;

public interface EngagementResultAPI {
    boolean didPlayerWin();

    EngagementResultForFleetAPI getLoserResult();
}
