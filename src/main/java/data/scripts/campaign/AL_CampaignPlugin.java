/*
 * Routes specific campaign picks to the mod's own plugins: interaction dialogs for two entity ids,
 * a Higgs autoresolver for battles without the player, and an officer plugin for one AI core
 * commodity. Each match is returned at MOD_SPECIFIC priority, while anything unmatched returns
 * null or defers to the base class so other plugins or the game's defaults can decide.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.AICoreOfficerPlugin;
import com.fs.starfarer.api.campaign.BaseCampaignPlugin;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.BattleAutoresolverPlugin;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;

import data.scripts.campaign.boc.BC_FactionManager;
import data.scripts.campaign.boc.BC_GravenAIOfficerPlugin;
import data.scripts.campaign.boc.BC_HiggsBattleAutoResolverPlugin;

public class AL_CampaignPlugin extends BaseCampaignPlugin {

    public String getId() {
        return "AL_CampaignPlugin";
    }

    public boolean isTransient() {
        return true;
    }

    public PluginPick<InteractionDialogPlugin> pickInteractionDialogPlugin(SectorEntityToken interactionTarget) {
        // Entity ids must match exactly; any other target returns null and is left to other
        // plugins.
        if (interactionTarget.getId().contentEquals("chaosCrack"))
            return new PluginPick<>(new AL_ChaosCrackInteraction(), CampaignPlugin.PickPriority.MOD_SPECIFIC);
        if (interactionTarget.getId().contentEquals("AL_unosStation"))
            return new PluginPick<>(new AL_UnosInteraction(), CampaignPlugin.PickPriority.MOD_SPECIFIC);
        return null;
    }

    // Custom Higgs battle resolver
    @Override
    public PluginPick<BattleAutoresolverPlugin> pickBattleAutoresolverPlugin(BattleAPI battle) {
        // 只有玩家不在的战斗才能自动解决
        if (!battle.isPlayerInvolved()) {
            // The first Higgs fleet found on either side selects the Higgs resolver for the whole
            // battle.
            for (CampaignFleetAPI f : battle.getBothSides()) {
                if (BC_FactionManager.isHiggsFleet(f))
                    return new PluginPick<>(new BC_HiggsBattleAutoResolverPlugin(battle), CampaignPlugin.PickPriority.MOD_SPECIFIC);
            }
        }
        return super.pickBattleAutoresolverPlugin(battle);
    }

    @Override
    public PluginPick<AICoreOfficerPlugin> pickAICoreOfficerPlugin(String commodityId) {
        // The commodity id is compared without regard to case.
        if (commodityId.equalsIgnoreCase("AL_graven_ai")) {
            return new PluginPick<AICoreOfficerPlugin>(new BC_GravenAIOfficerPlugin(), CampaignPlugin.PickPriority.MOD_SPECIFIC);
        } else {
            return super.pickAICoreOfficerPlugin(commodityId);
        }
    }
}
