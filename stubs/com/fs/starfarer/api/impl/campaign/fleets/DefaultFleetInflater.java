// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.fleets;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetInflater;

/** Holds its params; the base inflation (weapons, hull mods) does nothing. */
public class DefaultFleetInflater implements FleetInflater {
    protected DefaultFleetInflaterParams p;

    public DefaultFleetInflater(DefaultFleetInflaterParams p) {
        this.p = p;
    }

    /**
     * Adds no weapons or hull mods here, unlike the real inflater.
     */
    @Override
    public void inflate(CampaignFleetAPI fleet) {
    }
}
