// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.missions.hub;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.util.Map;
import java.util.Random;

public interface HubMission {
    void setGenRandom(Random random);

    void createAndAbortIfFailed(MarketAPI market, boolean barEvent);

    boolean isMissionCreationAborted();

    void accept(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap);
}
