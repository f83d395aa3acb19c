/*
 * Assignment AI that keeps a fleet circling a chosen entity. The constructor stores the fleet and
 * the target and then queues the first assignment. Each time pickNext is called it adds a 15-day
 * aggressive orbit of the target. advance pulls the fleet back with a short passive orbit whenever
 * it strays more than 4000 units away. isDone always returns false, so the AI never finishes on
 * its own.
 */
package data.scripts.campaign.fleet;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.impl.campaign.procgen.themes.BaseAssignmentAI;

import org.lazywizard.lazylib.MathUtils;

public class AL_GuardEntityFleetAI extends BaseAssignmentAI {
    protected SectorEntityToken toGuard;

    public AL_GuardEntityFleetAI(CampaignFleetAPI fleet, SectorEntityToken toGuard) {
        this.fleet = fleet;
        this.toGuard = toGuard;

        // Must come after both fields are set, because pickNext reads fleet and toGuard.
        giveInitialAssignments();
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public boolean runWhilePaused() {
        return false;
    }

    @Override
    protected void giveInitialAssignments() {
        pickNext();
    }

    @Override
    protected void pickNext() {
        fleet.addAssignment(FleetAssignment.ORBIT_AGGRESSIVE, toGuard, 15f);
    }

    @Override
    public void advance(float amount) {
        super.advance(amount);
        // Checked every advance: beyond 4000 units, all queued orders are dropped and a 3-day
        // passive orbit is put first, steering the fleet back.
        if (MathUtils.getDistance(toGuard.getLocation(), fleet.getLocation()) > 4000) {
            fleet.clearAssignments();
            fleet.addAssignmentAtStart(FleetAssignment.ORBIT_PASSIVE, toGuard, 3f, null);
        }

    }
}
