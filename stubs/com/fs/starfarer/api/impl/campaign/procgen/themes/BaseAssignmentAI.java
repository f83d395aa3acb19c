// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.procgen.themes;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;

/** Gives its fleet assignments; the base advance asks for the next one when the fleet has none left. */
public abstract class BaseAssignmentAI implements EveryFrameScript {
    protected CampaignFleetAPI fleet;

    protected abstract void giveInitialAssignments();

    protected abstract void pickNext();

    @Override
    public void advance(float amount) {
        // The fleet must be a standin.Fleet, or the cast throws ClassCastException.
        if (((standin.Fleet) fleet).assignments.isEmpty()) pickNext();
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public boolean runWhilePaused() {
        return false;
    }
}
