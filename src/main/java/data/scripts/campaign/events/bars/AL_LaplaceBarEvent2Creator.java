/*
 * Factory that builds AL_LaplaceBarEvent2 for the bar event system. It reports an accepted timeout
 * of 10000000000, far beyond any normal campaign length.
 */
package data.scripts.campaign.events.bars;

import com.fs.starfarer.api.impl.campaign.intel.bar.PortsideBarEvent;
import com.fs.starfarer.api.impl.campaign.intel.bar.events.BaseBarEventCreator;

public class AL_LaplaceBarEvent2Creator extends BaseBarEventCreator {
    @Override
    public PortsideBarEvent createBarEvent() {
        return new AL_LaplaceBarEvent2();
    }

    @Override
    public float getBarEventAcceptedTimeoutDuration() {
        return 10000000000f;
    }
}
