// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.PluginPick;

/** Picks nothing: every pick returns null so that other plugins choose. */
public class BaseCampaignPlugin implements CampaignPlugin {
    @Override
    public String getId() {
        return null;
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public PluginPick<InteractionDialogPlugin> pickInteractionDialogPlugin(SectorEntityToken interactionTarget) {
        return null;
    }

    @Override
    public PluginPick<BattleAutoresolverPlugin> pickBattleAutoresolverPlugin(BattleAPI battle) {
        return null;
    }

    @Override
    public PluginPick<AICoreOfficerPlugin> pickAICoreOfficerPlugin(String commodityId) {
        return null;
    }
}
