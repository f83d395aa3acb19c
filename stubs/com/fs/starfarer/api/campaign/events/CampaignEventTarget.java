// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign.events;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;

/** The entity an event is about, with its faction. */
public class CampaignEventTarget {
    private final SectorEntityToken entity;

    public CampaignEventTarget(SectorEntityToken entity) {
        this.entity = entity;
    }

    public SectorEntityToken getEntity() {
        return entity;
    }

    public FactionAPI getFaction() {
        return entity.getFaction();
    }
}
