// Stand-in for the game engine's rule command, holding only what the mod's rules.csv calls.
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.util.Misc;

import java.util.List;
import java.util.Map;

/** "CallEvent $ref params...": calls the intel held in $ref with the remaining params. */
public class CallEvent extends BaseCommandPlugin {
    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        Misc.VarAndMemory ref = params.get(0).getVarNameAndMemory(memoryMap);
        return ((BaseIntelPlugin) ref.memory.get(ref.name)).callEvent(ruleId, dialog, params.subList(1, params.size()), memoryMap);
    }
}
