/*
 * Supplies the lock box bar event, building a new AL_LockBoxBarEvent for each request and using
 * the base creator's default timeouts.
 */
package data.scripts.campaign.events.bars;

import com.fs.starfarer.api.impl.campaign.intel.bar.PortsideBarEvent;
import com.fs.starfarer.api.impl.campaign.intel.bar.events.BaseBarEventCreator;

public class AL_LockBoxBarEventCreator extends BaseBarEventCreator {
    @Override
    public PortsideBarEvent createBarEvent() {
        return new AL_LockBoxBarEvent();
    }
}
