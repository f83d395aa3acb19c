/*
 * Fleet-wide repair hull mod. While any non-mothballed ship in a fleet in the current location
 * carries it, every other member keeps a short-lived RecoverBuff that doubles base CR recovery,
 * adds 50 percent repair rate and 3 percent hull. Each campaign tick resets that buff's duration
 * to 0.1 or adds a new one. When a new buff is added, it forces a fleet sync. Once no carrier is
 * present, the refresh stops and the buffs run out. The mod reports every ship as ineligible for
 * it.
 */
package data.hullmods;

import com.fs.starfarer.api.campaign.BuffManagerAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.HullModFleetEffect;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.List;

public class AL_RepairFactory extends BaseHullMod implements HullModFleetEffect {

    private static final float CR_RECOVER_RATE_INCREASE = 100f;
    private static final float REPAIR_RATE_INCREASE = 50f;
    private static final float HULL_BONUS = 3f;
    private static final String ID = "AL_repairFactory";

    @Override
    public void advanceInCampaign(CampaignFleetAPI fleet) {
        // Fleets away from the current location are skipped.
        if (!fleet.isInCurrentLocation()) return;

        String id = "AL_repairFactory";

        boolean enable = false;

        for (FleetMemberAPI fleetMemberAPI : fleet.getFleetData().getMembersListCopy()) {
            // Mothballed carriers do not count toward enabling the buff.
            if (fleetMemberAPI.isMothballed()) continue;

            if (fleetMemberAPI.getVariant() == null) continue;

            if (fleetMemberAPI.getVariant().hasHullMod(ID)) {
                enable = true;
                break;
            }
        }

        if (enable) {
            boolean buffAdded = false;
            for (FleetMemberAPI fleetMemberAPI : fleet.getFleetData().getMembersListCopy()) {
                // Carriers themselves are skipped, so they never receive the buff.
                if (fleetMemberAPI.getVariant() == null || fleetMemberAPI.getVariant().hasHullMod(ID)) continue;

                BuffManagerAPI.Buff buff = fleetMemberAPI.getBuffManager().getBuff(ID);

                // An existing buff under this ID only has its duration reset to 0.1, so members
                // never hold two of them.
                if (buff instanceof RecoverBuff) {
                    ((RecoverBuff) buff).setDur(0.1f);
                } else {
                    fleetMemberAPI.getBuffManager().addBuff(new RecoverBuff(ID, 0.1f));
                    buffAdded = true;
                }
            }

            // A sync is forced only when a buff was newly added; refreshed buffs already have
            // their stats applied.
            if (buffAdded) fleet.forceSync();
        }
    }

    @Override
    public boolean withAdvanceInCampaign() {
        return true;
    }

    @Override
    public boolean withOnFleetSync() {
        return false;
    }

    @Override
    public void onFleetSync(CampaignFleetAPI fleet) {

    }

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Cuts the zero-flux speed boost to a tenth, so 50 becomes 5.
        stats.getZeroFluxSpeedBoost().modifyMult(id, 0.1f);
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        if (index == 0) return "100%";
        if (index == 1) return "50%";
        if (index == 2) return "3%";
        if (index == 3) return "0.1";
        return null;
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        return false;
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        return null;
    }

    @Override
    public boolean affectsOPCosts() {
        return false;
    }

    public static class RecoverBuff implements BuffManagerAPI.Buff {
        private String id;
        /**
         * Remaining duration, lowered by advance; the buff counts as expired at 0 or below.
         */
        private float dur;

        public RecoverBuff(String id, float dur) {
            this.id = id;
            this.dur = dur;
        }

        @Override
        public void advance(float v) {
            dur -= v;
        }

        @Override
        public void apply(FleetMemberAPI fleetMemberAPI) {
            // Modifiers are keyed by the ID passed to the constructor, which is AL_repairFactory
            // when created in advanceInCampaign.
            fleetMemberAPI.getStats().getBaseCRRecoveryRatePercentPerDay().modifyPercent(getId(), CR_RECOVER_RATE_INCREASE);
            fleetMemberAPI.getStats().getRepairRatePercentPerDay().modifyPercent(getId(), REPAIR_RATE_INCREASE);
            fleetMemberAPI.getStats().getHullBonus().modifyPercent(getId(), HULL_BONUS);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public boolean isExpired() {
            return dur <= 0;
        }

        public float getDur() {
            return dur;
        }

        public void setDur(float dur) {
            this.dur = dur;
        }
    }
}
