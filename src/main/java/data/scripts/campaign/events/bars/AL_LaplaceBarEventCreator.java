/*
 * Supplies the first Laplace bar event to the bar event manager.
 */
package data.scripts.campaign.events.bars;

import com.fs.starfarer.api.impl.campaign.intel.bar.PortsideBarEvent;
import com.fs.starfarer.api.impl.campaign.intel.bar.events.BaseBarEventCreator;

public class AL_LaplaceBarEventCreator extends BaseBarEventCreator {
    @Override
    public PortsideBarEvent createBarEvent() {
        // A fresh AL_LaplaceBarEvent is built every time the manager asks for one.
        return new AL_LaplaceBarEvent();
    }

    @Override
    public float getBarEventAcceptedTimeoutDuration() {
        // Accepted once: the Laplace intel and AL_LaplaceBarEvent2 carry the story on from there.
        return 10000000000f;
    }
}
