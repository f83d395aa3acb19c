// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.combat.ViewportAPI;

/** Holds its entity; advancing and rendering do nothing. */
public class BaseCustomEntityPlugin {
    protected SectorEntityToken entity;

    public void init(SectorEntityToken entity, Object pluginParams) {
        this.entity = entity;
    }

    public void advance(float amount) {
    }

    public void render(CampaignEngineLayers layer, ViewportAPI viewport) {
    }

    public float getRenderRange() {
        return entity.getRadius() + 100f;
    }

    public boolean hasCustomMapTooltip() {
        return false;
    }
}
