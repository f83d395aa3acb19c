/*
 * A campaign script that keeps one fleet supplied. Each time checkInterval elapses, it creates a
 * fleet if none is tracked, or tops the fleet up when its fleet points fall below leastFP.
 * Subclasses set checkInterval and leastFP, supply the FleetFactoryV3 params and decide which
 * members may be discarded on a refresh. stopRespawning blocks both creating and refreshing, and
 * the script does not run while the game is paused.
 */
package data.scripts.utils.AL.fleet;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.fleets.FleetFactoryV3;
import com.fs.starfarer.api.impl.campaign.fleets.FleetParamsV3;
import com.fs.starfarer.api.util.IntervalUtil;

public abstract class RenewableFleetScript implements EveryFrameScript {

    protected IntervalUtil checkInterval;

    protected int leastFP;

    protected int refreshTimes = 0;

    protected CampaignFleetAPI fleet;

    protected boolean isDone = false;

    protected boolean stopRespawning = false;

    @Override
    public boolean isDone() {
        return isDone;
    }

    @Override
    public boolean runWhilePaused() {
        return false;
    }

    protected abstract FleetParamsV3 getRenewParams();

    public CampaignFleetAPI createFleet(boolean isInit) {
        // Each call counts toward refreshTimes and overwrites the tracked fleet, which becomes
        // null if the factory returns null.
        refreshTimes += 1;
        fleet = FleetFactoryV3.createFleet(getRenewParams());
        return fleet;
    }

    public void refreshFleet() {
        // Saved beforehand because createFleet overwrites the fleet field.
        CampaignFleetAPI oldFleet = fleet;
        CampaignFleetAPI f = createFleet(false);
        if (f != null) {
            // createFleet replaces the tracked fleet; keep the existing one and merge the new members into it
            if (oldFleet != null) fleet = oldFleet;
            FleetDataAPI fleetData = fleet.getFleetData();
            // Iterates over a copy, so members can be removed during the loop.
            for (FleetMemberAPI member : fleetData.getMembersListCopy()) {
                if (isMemberRemovable(member)) {
                    // Only non-default captains are officers, so only those are removed along with
                    // their ship.
                    if (!member.getCaptain().isDefault()) {
                        fleetData.removeOfficer(member.getCaptain());
                    }
                    fleetData.removeFleetMember(member);
                }
            }
            // Members of the newly built fleet, and their officers, are moved into the tracked
            // fleet; the new fleet itself is not kept.
            for (FleetMemberAPI memberAPI : f.getFleetData().getMembersListCopy()) {
                fleetData.addFleetMember(memberAPI);
                if (!memberAPI.getCaptain().isDefault()) {
                    fleetData.addOfficer(memberAPI.getCaptain());
                }
            }
            fleet.forceSync();
        }
    }

    /**
     * is the member can be removed when refresh
     */
    protected abstract boolean isMemberRemovable(FleetMemberAPI member);

    @Override
    public void advance(float amount) {
        checkInterval.advance(amount);
        if (checkInterval.intervalElapsed()) {
            // A fleet that is empty or despawning but still tracked enters this branch and nothing
            // happens; only a null fleet leads to creation.
            if (fleet == null || fleet.isEmpty() || fleet.isDespawning()) {
                if (fleet == null && !stopRespawning) {
                    // The argument is true only for the very first creation, while refreshTimes is
                    // still 0.
                    createFleet(refreshTimes == 0);
                }
            } else if (fleet != null) {
                // For example, with leastFP at 100, a fleet at 80 points is refreshed and one at
                // 120 is left alone.
                if (fleet.getFleetPoints() < leastFP && !stopRespawning) {
                    refreshFleet();
                }
            }
        }
    }

    public void setStopRespawning(boolean stopRespawning) {
        this.stopRespawning = stopRespawning;
    }
}
