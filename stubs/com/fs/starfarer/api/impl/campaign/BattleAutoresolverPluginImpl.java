// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.BattleAutoresolverPlugin;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.EngagementResultForFleetAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.ArrayList;
import java.util.List;

/** Resolves a battle between the combined fleets of its two sides in an encounter context. */
public class BattleAutoresolverPluginImpl implements BattleAutoresolverPlugin {
    public static class EngagementResultForFleetImpl implements EngagementResultForFleetAPI {
        protected final CampaignFleetAPI fleet;
        protected final List<FleetMemberAPI> disabled = new ArrayList<>();
        protected final List<FleetMemberAPI> destroyed = new ArrayList<>();
        protected FleetGoal goal;
        protected boolean winner;

        public EngagementResultForFleetImpl(CampaignFleetAPI fleet) {
            this.fleet = fleet;
        }

        @Override
        public CampaignFleetAPI getFleet() {
            return fleet;
        }

        @Override
        public List<FleetMemberAPI> getDestroyed() {
            return destroyed;
        }

        @Override
        public List<FleetMemberAPI> getDisabled() {
            return disabled;
        }

        @Override
        public void setGoal(FleetGoal goal) {
            this.goal = goal;
        }

        public void setWinner(boolean winner) {
            this.winner = winner;
        }
    }

    public static class EngagementResultImpl implements EngagementResultAPI {
        protected final BattleAPI battle;
        protected final EngagementResultForFleetAPI winnerResult;
        protected final EngagementResultForFleetAPI loserResult;

        public EngagementResultImpl(BattleAPI battle, CampaignFleetAPI winner, CampaignFleetAPI loser) {
            this.battle = battle;
            winnerResult = new EngagementResultForFleetImpl(winner);
            loserResult = new EngagementResultForFleetImpl(loser);
        }

        public EngagementResultForFleetAPI getWinnerResult() {
            return winnerResult;
        }

        @Override
        public EngagementResultForFleetAPI getLoserResult() {
            return loserResult;
        }

        @Override
        public boolean didPlayerWin() {
            return battle.isOnPlayerSide(winnerResult.getFleet());
        }
    }

    protected final BattleAPI battle;
    protected CampaignFleetAPI one;
    protected CampaignFleetAPI two;
    protected EngagementResultImpl result;
    protected FleetEncounterContext context;

    public BattleAutoresolverPluginImpl(BattleAPI battle) {
        this.battle = battle;
        List<CampaignFleetAPI> fleets = battle.getBothSides();
        if (fleets.isEmpty()) return;
        one = battle.getCombinedFor(fleets.get(0));
        for (CampaignFleetAPI fleet : fleets) {
            if (!battle.getSideFor(fleets.get(0)).contains(fleet)) {
                two = battle.getCombinedFor(fleet);
                break;
            }
        }
    }

    @Override
    public void resolve() {
        context = new FleetEncounterContext();
        context.setBattle(battle);
        resolveEngagement(context, true, true);
    }

    @Override
    public FleetEncounterContext getContext() {
        return context;
    }

    /** The plain resolution: the combined fleet with more fleet points wins (side one on a tie); every member of the other is disabled. */
    protected void resolveEngagement(FleetEncounterContext context, boolean genLoot, boolean triggerReadyToLeave) {
        // The game's autoresolver fights the sides out in rounds by their strength and damages,
        // disables or destroys members one by one, so both sides can take losses; this stub only
        // compares fleet points and never harms the winner.
        if (one == null || two == null) return;
        CampaignFleetAPI winner = one.getFleetPoints() >= two.getFleetPoints() ? one : two, loser = winner == one ? two : one;
        result = new EngagementResultImpl(battle, winner, loser);
        result.getLoserResult().getDisabled().addAll(loser.getFleetData().getMembersListCopy());
        ((EngagementResultForFleetImpl) result.getWinnerResult()).setWinner(true);
        context.processEngagementResults(result);
        context.applyAfterBattleEffectsIfThereWasABattle();
    }

    /**
     * Empty in this stub; the game's plugin applies the member's damage here.
     */
    protected void applyDamageToFleetMember(FleetMemberAPI member, float hullFraction) {
    }
}
