// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;

public class DebrisFieldTerrainPlugin implements CampaignTerrainPlugin {
    protected SectorEntityToken entity;

    public void init(String terrainId, SectorEntityToken entity, Object param) {
        this.entity = entity;
    }

    public SectorEntityToken getEntity() {
        return entity;
    }
}
