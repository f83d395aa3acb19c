/*
 * Guard AI that gives up and despawns its fleet once the fleet has lost more than half of its
 * fleet points. The starting fleet points are recorded after construction. checkFP runs on every
 * advance and before any new guard assignment. Once it triggers, the despawning flag keeps
 * returning true, so no more orbits are queued.
 */
package data.scripts.campaign.il;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.SectorEntityToken;

import data.scripts.campaign.fleet.AL_GuardEntityFleetAI;

public class IL_FleetAI extends AL_GuardEntityFleetAI {

    private float initialFPs;
    private boolean despawning;

    public IL_FleetAI(CampaignFleetAPI fleet, SectorEntityToken toGuard) {
        super(fleet, toGuard);

        // The super constructor calls pickNext while initialFPs is still 0, so that first checkFP
        // never triggers and the fleet gets its guard order.
        initialFPs = fleet.getFleetPoints();
    }

    @Override
    protected void pickNext() {
        // While despawning, no new orbit is queued.
        if (!checkFP()) {
            super.pickNext();
        }
    }

    @Override
    public void advance(float amount) {
        super.advance(amount);

        checkFP();
    }


    public boolean checkFP() {
        if (despawning) {
            return true;
        }
        float fps = fleet.getFleetPoints();
        // Example: a fleet that starts with 200 points starts despawning once it falls below 100.
        if (fps < initialFPs * 0.5) {
            // Sends the fleet to the guarded entity to despawn there, with a 10000-day duration.
            fleet.addAssignment(FleetAssignment.GO_TO_LOCATION_AND_DESPAWN, toGuard, 10000f);
            despawning = true;
            return true;
        }
        return false;
    }
}
