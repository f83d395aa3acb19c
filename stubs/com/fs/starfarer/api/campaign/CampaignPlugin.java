// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.PluginPick;

public interface CampaignPlugin {
    enum PickPriority {
        LOWEST, CORE_GENERAL, MOD_GENERAL, CORE_SPECIFIC, MOD_SPECIFIC, HIGHEST
    }

    String getId();

    boolean isTransient();

    PluginPick<InteractionDialogPlugin> pickInteractionDialogPlugin(SectorEntityToken interactionTarget);

    PluginPick<BattleAutoresolverPlugin> pickBattleAutoresolverPlugin(BattleAPI battle);

    PluginPick<AICoreOfficerPlugin> pickAICoreOfficerPlugin(String commodityId);
}
