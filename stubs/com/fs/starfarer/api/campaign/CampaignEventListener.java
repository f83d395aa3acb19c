// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;

public interface CampaignEventListener {
    enum FleetDespawnReason {
        DESTROYED_BY_BATTLE, REACHED_DESTINATION, PLAYER_FAR_AWAY, OTHER
    }

    void reportBattleFinished(CampaignFleetAPI primaryWinner, BattleAPI battle);

    void reportEncounterLootGenerated(FleetEncounterContextPlugin plugin, CargoAPI loot);

    void reportFleetDespawned(CampaignFleetAPI fleet, FleetDespawnReason reason, Object param);

    void reportFleetSpawned(CampaignFleetAPI fleet);

    void reportPlayerClosedMarket(MarketAPI market);

    void reportPlayerEngagement(EngagementResultAPI result);

    void reportPlayerMarketTransaction(PlayerMarketTransaction transaction);

    void reportPlayerOpenedMarket(MarketAPI market);
}
