// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.EngagementResultForFleetAPI;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.BattleAutoresolverPluginImpl.EngagementResultImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps one side's data per fleet; records the result's casualties (an engagement of the player's is reported to the campaign listeners) and takes them out of their fleets; loot, recovery and crew do nothing. */
public class FleetEncounterContext implements FleetEncounterContextPlugin {
    protected BattleAPI battle;
    protected CampaignFleetAPI winner;
    protected CampaignFleetAPI loser;
    protected final Map<CampaignFleetAPI, DataForEncounterSide> sideData = new HashMap<>();

    @Override
    public BattleAPI getBattle() {
        return battle;
    }

    public void setBattle(BattleAPI battle) {
        this.battle = battle;
    }

    @Override
    public CampaignFleetAPI getWinner() {
        return winner;
    }

    @Override
    public CampaignFleetAPI getLoser() {
        return loser;
    }

    @Override
    public DataForEncounterSide getLoserData() {
        return getDataFor(loser);
    }

    public DataForEncounterSide getDataFor(CampaignFleetAPI fleet) {
        return sideData.computeIfAbsent(fleet, f -> new DataForEncounterSide());
    }

    /** Records the result; an engagement of the player's is reported to the campaign listeners. */
    public void processEngagementResults(EngagementResultImpl result) {
        winner = result.getWinnerResult().getFleet();
        loser = result.getLoserResult().getFleet();
        for (EngagementResultForFleetAPI side : List.of(result.getWinnerResult(), result.getLoserResult())) {
            DataForEncounterSide data = getDataFor(side.getFleet());
            for (FleetMemberAPI member : side.getDisabled()) data.getOwnCasualties().add(new FleetMemberData(member, Status.DISABLED));
            for (FleetMemberAPI member : side.getDestroyed()) data.getOwnCasualties().add(new FleetMemberData(member, Status.DESTROYED));
        }
        if (battle != null && battle.isPlayerInvolved()) standin.Events.tell(listener -> listener.reportPlayerEngagement(result));
    }

    public void performPostVictoryRecovery(EngagementResultImpl result) {
    }

    /**
     * Empty here; the game's context builds the battle's loot at this call, with credits when
     * asked.
     */
    public void generateLoot(List<FleetMemberAPI> recoveredShips, boolean withCredits) {
    }

    public void autoLoot() {
    }

    public void recoverCrew(CampaignFleetAPI fleet) {
    }

    /** The casualties leave their fleets (the host despawns a fleet left empty once the battle has been reported). */
    public void applyAfterBattleEffectsIfThereWasABattle() {
        for (Map.Entry<CampaignFleetAPI, DataForEncounterSide> side : sideData.entrySet()) {
            for (FleetMemberData data : side.getValue().getOwnCasualties()) side.getKey().getFleetData().removeFleetMember(data.getMember());
        }
    }
}
