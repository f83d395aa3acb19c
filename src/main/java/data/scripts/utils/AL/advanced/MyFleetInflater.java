/*
 * A fleet inflater that first runs the default inflation. Then, for each member where
 * getBuiltInHullMods returns ids, it swaps in a cloned variant that carries those ids as permanent
 * mods. The default hook returns null, so nothing changes unless it is overridden.
 */
package data.scripts.utils.AL.advanced;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.fleets.DefaultFleetInflater;
import com.fs.starfarer.api.impl.campaign.fleets.DefaultFleetInflaterParams;
import com.fs.starfarer.api.loading.VariantSource;

public class MyFleetInflater extends DefaultFleetInflater {

    public MyFleetInflater(DefaultFleetInflaterParams p) {
        super(p);
    }

    @Override
    public void inflate(CampaignFleetAPI fleet) {
        super.inflate(fleet);

        for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
            String[] builtIns = getBuiltInHullMods(member);
            if (builtIns != null) {
                // The variant is cloned, so the change applies to this member only. Marking it
                // REFIT with no original variant makes it a standalone custom variant.
                ShipVariantAPI variant = member.getVariant().clone();
                variant.setSource(VariantSource.REFIT);
                variant.setOriginalVariant(null);
                for (String mod : builtIns) {
                    variant.addPermaMod(mod);
                }
                member.setVariant(variant, false, true);
                // Stats are recomputed so that the added permanent mods take effect on this
                // member.
                member.updateStats();
            }
        }

        // The sync runs once, after every member has been changed.
        fleet.forceSync();
    }

    protected String[] getBuiltInHullMods(final FleetMemberAPI member) {
        return null;
    }
}
