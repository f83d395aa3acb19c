// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;

/** Registers itself with the sector when asked to; every report does nothing. */
public class BaseCampaignEventListener implements CampaignEventListener {
    public BaseCampaignEventListener(boolean permaRegister) {
        if (permaRegister) Global.getSector().addListener(this);
    }

    @Override
    public void reportBattleFinished(CampaignFleetAPI primaryWinner, BattleAPI battle) {
    }

    @Override
    public void reportEncounterLootGenerated(FleetEncounterContextPlugin plugin, CargoAPI loot) {
    }

    @Override
    public void reportFleetDespawned(CampaignFleetAPI fleet, FleetDespawnReason reason, Object param) {
    }

    @Override
    public void reportFleetSpawned(CampaignFleetAPI fleet) {
    }

    @Override
    public void reportPlayerClosedMarket(MarketAPI market) {
    }

    @Override
    public void reportPlayerEngagement(EngagementResultAPI result) {
    }

    @Override
    public void reportPlayerMarketTransaction(PlayerMarketTransaction transaction) {
    }

    @Override
    public void reportPlayerOpenedMarket(MarketAPI market) {
    }
}
