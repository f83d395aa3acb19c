// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.BattleAutoresolverPluginImpl.EngagementResultImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps one side's data per fleet; the after-battle steps (loot, recovery, crew) do nothing. */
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

    public void processEngagementResults(EngagementResultImpl result) {
    }

    public void performPostVictoryRecovery(EngagementResultImpl result) {
    }

    public void generateLoot(List<FleetMemberAPI> recoveredShips, boolean withCredits) {
    }

    public void autoLoot() {
    }

    public void recoverCrew(CampaignFleetAPI fleet) {
    }

    public void applyAfterBattleEffectsIfThereWasABattle() {
    }
}
