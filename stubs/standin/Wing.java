// Stand-in for the game engine's fighter wing in battle with the launch bay it flies from: the carrier's fighters of one wing spec.
package standin;

import com.fs.starfarer.api.combat.FighterLaunchBayAPI;
import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.WingRole;

import java.util.ArrayList;
import java.util.List;

public class Wing implements FighterWingAPI, FighterLaunchBayAPI {
    public final WingSpec spec;
    public final Ship carrier;
    public final List<ShipAPI> members = new ArrayList<>();
    public int extraDeployments, extraDeploymentLimit;
    public float extraDuration;

    public Wing(WingSpec spec, Ship carrier) {
        this.spec = spec;
        this.carrier = carrier;
    }

    @Override public FighterWingSpecAPI getSpec() { return spec; }
    @Override public WingRole getRole() { return spec.role; }
    @Override public float getRange() { return spec.range; }
    @Override public ShipAPI getSourceShip() { return carrier; }
    @Override public ShipAPI getLeader() { return members.isEmpty() ? null : members.get(0); }
    @Override public List<ShipAPI> getWingMembers() { return members; }
    /**
     * Always false in this stub, unlike the game, which reports a fighter flying back to its
     * carrier.
     */
    @Override public boolean isReturning(ShipAPI fighter) { return false; }
    @Override public FighterWingAPI getWing() { return this; }
    @Override public void setExtraDeployments(int extraDeployments) { this.extraDeployments = extraDeployments; }
    @Override public void setExtraDeploymentLimit(int extraDeploymentLimit) { this.extraDeploymentLimit = extraDeploymentLimit; }
    @Override public void setExtraDuration(float extraDuration) { this.extraDuration = extraDuration; }
}
