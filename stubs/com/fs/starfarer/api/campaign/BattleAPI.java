// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import java.util.List;

public interface BattleAPI {
    List<CampaignFleetAPI> getBothSides();

    CampaignFleetAPI getCombinedFor(CampaignFleetAPI fleet);

    List<CampaignFleetAPI> getNonPlayerSide();

    List<CampaignFleetAPI> getSideFor(CampaignFleetAPI fleet);

    boolean isInvolved(CampaignFleetAPI fleet);

    boolean isOnPlayerSide(CampaignFleetAPI fleet);

    boolean isPlayerInvolved();

    boolean onPlayerSide(CampaignFleetAPI fleet);
}
