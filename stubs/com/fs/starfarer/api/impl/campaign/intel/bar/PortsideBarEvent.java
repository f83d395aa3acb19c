// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.intel.bar;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.util.Map;

/**
 * This stub declares only five methods, while the game's bar event interface has more, such as
 * isDialogFinished.
 */
public interface PortsideBarEvent {
    boolean shouldShowAtMarket(MarketAPI market);

    void regen(MarketAPI market);

    void addPromptAndOption(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap);

    void init(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap);

    void optionSelected(String optionText, Object optionData);
}
