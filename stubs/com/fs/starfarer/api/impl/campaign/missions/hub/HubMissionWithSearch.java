// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.missions.hub;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import org.lwjgl.util.vector.Vector2f;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Picks a market or a planet for the mission. Only the required market factions, hidden markets
 * and stars are told apart; the other requirements and preferences are not.
 */
public abstract class HubMissionWithSearch extends HubMissionWithTriggers {
    protected final Set<String> marketFactions = new HashSet<>();
    protected boolean marketNotHidden;

    public void requireMarketFaction(String... factionIds) {
        marketFactions.addAll(Arrays.asList(factionIds));
    }

    public void requireMarketNotHidden() {
        marketNotHidden = true;
    }

    public void requireMarketNotInHyperspace() {
    }

    public void preferMarketInDirectionOfOtherMissions() {
    }

    public void preferMarketHasSpaceport() {
    }

    public MarketAPI pickMarket() {
        WeightedRandomPicker<MarketAPI> picker = new WeightedRandomPicker<>();
        for (MarketAPI market : Global.getSector().getEconomy().getMarketsCopy()) {
            if (!marketFactions.isEmpty() && !marketFactions.contains(market.getFactionId())) continue;
            if (marketNotHidden && market.isHidden()) continue;
            picker.add(market);
        }
        return picker.pick();
    }

    public void requireSystemTags(ReqMode mode, String... tags) {
    }

    public void preferSystemWithinRangeOf(Vector2f location, float minRangeLY, float maxRangeLY) {
    }

    public void preferSystemUnexplored() {
    }

    public void preferSystemNotPulsar() {
    }

    public void requirePlanetNotGasGiant() {
    }

    public void requirePlanetNotStar() {
    }

    public void preferPlanetUnsurveyed() {
    }

    public PlanetAPI pickPlanet(boolean resetSearch) {
        WeightedRandomPicker<PlanetAPI> picker = new WeightedRandomPicker<>();
        for (StarSystemAPI system : Global.getSector().getStarSystems()) {
            for (PlanetAPI planet : system.getPlanets()) {
                if (!planet.isStar()) picker.add(planet);
            }
        }
        return picker.pick();
    }
}
