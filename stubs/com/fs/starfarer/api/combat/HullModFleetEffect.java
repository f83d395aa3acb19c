// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;

public interface HullModFleetEffect {
    void advanceInCampaign(CampaignFleetAPI fleet);

    boolean withAdvanceInCampaign();

    boolean withOnFleetSync();

    void onFleetSync(CampaignFleetAPI fleet);
}
