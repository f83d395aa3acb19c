/*
 * Hull mod with a combat part and a campaign part. A ship carrying it costs 50 percent more
 * supplies per month. In combat, each frame, every living ship on its side gets speed and turning
 * bonuses. In the player's fleet, each fleet sync counts the distinct base hulls that carry the
 * mod and gives every member a stat buff that grows with that count.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BuffManagerAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.HullModFleetEffect;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import data.scripts.utils.AL.OwnerUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AL_PrimeShip extends BaseHullMod implements HullModFleetEffect {
    public static final String ID = "AL_primeship";

    private static final float EXTRA_SUPPLY_PERCENT = 50f;

    /**
     * Tooltip literals; index 2 and index 3 match the burn cap of 7 and the +1 burn in
     * PrimeShipBuff.
     */
    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        if (index == 0) return "2.5%";
        if (index == 1) return "2.5%";
        if (index == 2) return "7";
        if (index == 3) return "1";
        if (index == 4) return "5%";
        if (index == 5) return "7.5%";
        if (index == 6) return "50%";
        return null;
    }

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getSuppliesPerMonth().modifyPercent(id, EXTRA_SUPPLY_PERCENT);
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        CombatEngineAPI engineAPI = Global.getCombatEngine();

        List<ShipAPI> ships = engineAPI.getShips();

        // The modifier ID comes from the carrier's hull ID, so two carriers of the same hull write
        // the same modifier instead of stacking, while carriers of different hulls add up.
        String id = ship.getHullSpec().getHullId() + "_primeBuff";

        // The carrier passes both checks, so it buffs itself too.
        for (ShipAPI otherShip : ships) {
            if (!otherShip.isAlive()) continue;
            if (!OwnerUtils.isSameOwner(otherShip, ship)) continue;

            MutableShipStatsAPI statsAPI = otherShip.getMutableStats();

            statsAPI.getMaxSpeed().modifyPercent(id, 5f);
            statsAPI.getAcceleration().modifyPercent(id, 7.5f);
            statsAPI.getDeceleration().modifyPercent(id, 7.5f);
            statsAPI.getMaxTurnRate().modifyPercent(id, 7.5f);
            statsAPI.getTurnAcceleration().modifyPercent(id, 7.5f);
        }
    }

    @Override
    public void advanceInCampaign(CampaignFleetAPI fleet) {

    }

    /**
     * Returning false opts out of per-tick campaign calls, leaving onFleetSync as the only
     * campaign hook in use.
     */
    @Override
    public boolean withAdvanceInCampaign() {
        return false;
    }

    @Override
    public boolean withOnFleetSync() {
        return true;
    }

    @Override
    public void onFleetSync(CampaignFleetAPI fleet) {
        if (!fleet.isPlayerFleet()) return;

        // A set of base hull IDs counts duplicates once: three carriers of one hull give 1, and
        // two different hulls give 2.
        Set<String> ids = new HashSet<>();

        List<FleetMemberAPI> membersList = fleet.getFleetData().getMembersListCopy();

        for (FleetMemberAPI member : membersList) {
            if (!member.getVariant().hasHullMod(ID)) continue;

            ids.add(member.getHullSpec().getBaseHullId());
        }

        for (FleetMemberAPI member : membersList) {
            // The old buff is removed first, so each sync replaces it instead of adding another.
            // If no carriers remain, members are left with no buff.
            member.getBuffManager().removeBuff(PrimeShipBuff.ID);

            if (!ids.isEmpty()) {
                member.getBuffManager().addBuffOnlyUpdateStat(new PrimeShipBuff(ids.size()));
            }
        }
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {

    }

    public static final class PrimeShipBuff implements BuffManagerAPI.Buff {
        private static final String ID = "AL_primeShipCampaignBuff";

        /**
         * Remaining life, reduced by advance; the buff expires once 10000 of elapsed time has
         * passed.
         */
        private float dur = 10000f;

        private int primeSize;

        public PrimeShipBuff(int primeSize) {
            this.primeSize = primeSize;
        }

        @Override
        public void apply(FleetMemberAPI member) {
            MutableShipStatsAPI statsAPI = member.getStats();

            // Each distinct hull adds 2.5 percent, so two hulls give 5 percent more hull, armor,
            // flux capacity and dissipation.
            float percent = primeSize * 2.5f;

            statsAPI.getHullBonus().modifyPercent(ID, percent);
            statsAPI.getArmorBonus().modifyPercent(ID, percent);
            statsAPI.getFluxCapacity().modifyPercent(ID, percent);
            statsAPI.getFluxDissipation().modifyPercent(ID, percent);

            // The extra burn level applies only below 7: a ship at 6 goes to 7, and one at 7 gets
            // nothing.
            if (statsAPI.getMaxBurnLevel().getModifiedValue() < 7f) {
                statsAPI.getMaxBurnLevel().modifyFlat(ID, 1f);
            }
        }

        @Override
        public String getId() {
            return ID;
        }

        @Override
        public boolean isExpired() {
            return dur <= 0;
        }

        @Override
        public void advance(float v) {
            dur -= v;
        }
    }
}
