// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.intel.bar.events;

import com.fs.starfarer.api.impl.campaign.intel.bar.PortsideBarEvent;

public class BaseBarEventCreator implements BarEventManager.GenericBarEventCreator {
    @Override
    public PortsideBarEvent createBarEvent() {
        return null;
    }

    @Override
    public float getBarEventAcceptedTimeoutDuration() {
        return 0f;
    }
}
