// Stand-in for the game engine's fleet member: a variant, a captain (a default one unless set), a combat readiness and its stats.
package standin;

import com.fs.starfarer.api.campaign.BuffManagerAPI;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberStatusAPI;
import com.fs.starfarer.api.fleet.RepairTrackerAPI;

/**
 * No overview: the stub's fleet points, deployment cost, stat updates and damage reset are fixed
 * or empty rather than derived from the hull as in the game.
 */
public class FleetMember implements FleetMemberAPI, FleetMemberStatusAPI, RepairTrackerAPI {
    public static final int FLEET_POINTS = 10;

    public ShipVariantAPI variant;
    /** The member's own stats; the combat ship's when the member is in a battle. */
    public MutableShipStatsAPI stats = new ShipStats();
    public PersonAPI captain;
    public FleetDataAPI fleetData;
    public String shipName;
    public float cr = 0.7f;
    public boolean mothballed, flagship;
    public final BuffManager buffs = new BuffManager(this);

    /** Each member starts with a default captain. */
    public FleetMember(ShipVariantAPI variant) {
        this.variant = variant;
        Person person = new Person();
        person.isDefault = true;
        captain = person;
    }

    private boolean is(ShipAPI.HullSize size) { return getHullSpec().getHullSize() == size; }

    @Override public BuffManagerAPI getBuffManager() { return buffs; }
    @Override public PersonAPI getCaptain() { return captain; }
    @Override public void setCaptain(PersonAPI captain) { this.captain = captain; }
    /**
     * The same fixed cost for every hull, unlike the game, which takes deployment and fleet point
     * costs from the hull spec.
     */
    @Override public float getDeploymentPointsCost() { return FLEET_POINTS; }
    @Override public FleetDataAPI getFleetData() { return fleetData; }
    @Override public int getFleetPointCost() { return FLEET_POINTS; }
    @Override public String getHullId() { return getHullSpec().getHullId(); }
    @Override public ShipHullSpecAPI getHullSpec() { return variant.getHullSpec(); }
    @Override public RepairTrackerAPI getRepairTracker() { return this; }
    @Override public String getShipName() { return shipName; }
    @Override public void setShipName(String name) { shipName = name; }
    @Override public MutableShipStatsAPI getStats() { return stats; }
    @Override public FleetMemberStatusAPI getStatus() { return this; }
    @Override public ShipVariantAPI getVariant() { return variant; }
    /**
     * The refit and stats-update flags are ignored here; the variant is only swapped.
     */
    @Override public void setVariant(ShipVariantAPI variant, boolean withRefit, boolean withStatsUpdate) { this.variant = variant; }
    @Override public boolean isCapital() { return is(ShipAPI.HullSize.CAPITAL_SHIP); }
    @Override public boolean isCruiser() { return is(ShipAPI.HullSize.CRUISER); }
    @Override public boolean isDestroyer() { return is(ShipAPI.HullSize.DESTROYER); }
    @Override public boolean isFrigate() { return is(ShipAPI.HullSize.FRIGATE); }
    @Override public boolean isFighterWing() { return false; }
    @Override public boolean isFlagship() { return flagship; }
    @Override public void setFlagship(boolean flagship) { this.flagship = flagship; }
    @Override public boolean isMothballed() { return mothballed; }
    @Override public boolean isStation() { return false; }
    /**
     * Empty in this stub, so nothing is recomputed, unlike the game, where this updates the
     * member's stats.
     */
    @Override public void updateStats() { }
    @Override public void resetDamageTaken() { }
    @Override public float getCR() { return cr; }
    @Override public void setCR(float cr) { this.cr = cr; }
    @Override public void setMothballed(boolean mothballed) { this.mothballed = mothballed; }
}
