/*
 * Builds campaign markets. addMarketplace creates a market whose id is the primary entity's id
 * plus "_market", then sets its faction, tariff, submarkets, conditions, industries and free-port
 * flag and adds the connected entities. Only after that does it register the market with the
 * sector economy and point the primary and connected entities at the new market and faction.
 * addConditions adds conditions to a market that already exists on an entity.
 */
package data.scripts.world;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import java.util.ArrayList;
import java.util.List;

public class AL_MarketUtil {
    public static MarketAPI addMarketplace(String factionID,
                                           SectorEntityToken primaryEntity,
                                           List<SectorEntityToken> connectedEntities,
                                           String name,
                                           int size,
                                           ArrayList<String> conditions,
                                           ArrayList<String> submarkets,
                                           ArrayList<String> industries,
                                           float tarrifs,
                                           boolean freePort,
                                           boolean junkAndChatter)
    {
        EconomyAPI globalEconomy = Global.getSector().getEconomy();
        String planetID = primaryEntity.getId();
        // For example, an entity with id "al_home" gets the market id "al_home_market".
        String marketID = planetID + "_market";

        MarketAPI newMarket = Global.getFactory().createMarket(marketID, name, size);
        newMarket.setFactionId(factionID);
        newMarket.setPrimaryEntity(primaryEntity);
        // The tariff is a flat modifier with the id "generator" on the market's tariff stat.
        newMarket.getTariff().modifyFlat("generator", tarrifs);

        // The submarkets and connectedEntities lists may be null and are skipped, but conditions
        // and industries are looped without a check and must not be null, though they may be
        // empty.
        if (null != submarkets) {
            for (String submarket : submarkets) {
                newMarket.addSubmarket(submarket);
            }
        }

        for (String condition : conditions) {
            newMarket.addCondition(condition);
        }

        for (String industry : industries) {
            newMarket.addIndustry(industry);
        }

        newMarket.setFreePort(freePort);

        if (null != connectedEntities) {
            for (SectorEntityToken entity : connectedEntities) {
                newMarket.getConnectedEntities().add(entity);
            }
        }

        // The market is registered only after its setup is complete, and junkAndChatter is passed
        // straight to the economy.
        globalEconomy.addMarket(newMarket, junkAndChatter);
        primaryEntity.setMarket(newMarket);
        primaryEntity.setFaction(factionID);
        // Each connected entity is linked to the market and takes the faction, the same as the
        // primary entity.
        if (null != connectedEntities) {
            for (SectorEntityToken entity : connectedEntities) {
                entity.setMarket(newMarket);
                entity.setFaction(factionID);
            }
        }

        return newMarket;
    }

    /**
     * Does nothing when the entity has no market, and passes conditions straight to addCondition
     * without removing duplicates.
     */
    public static void addConditions(SectorEntityToken entity, String... conditions) {
        MarketAPI market = entity.getMarket();
        if (market != null) {
            for (String condition : conditions) {
                market.addCondition(condition);
            }
        }
    }
}
