// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.List;
import java.util.Map;

/** Fires the best rule for a trigger: the stand-in rules run the rows of rules.csv. */
public class FireBest extends BaseCommandPlugin {
    public static boolean fire(String ruleId, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap, String trigger) {
        return standin.Rules.fire(ruleId, dialog, memoryMap, trigger, false);
    }

    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        return fire(ruleId, dialog, memoryMap, params.get(0).getString(memoryMap));
    }
}
