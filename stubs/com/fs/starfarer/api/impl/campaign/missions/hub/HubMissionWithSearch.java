// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.missions.hub;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import com.fs.starfarer.api.util.Misc;
import org.lwjgl.util.vector.Vector2f;
import standin.Entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Picks a market or a planet for the mission. For a market only the required factions and hidden
 * markets are told apart. A planet meets every system and planet requirement; each system
 * preference in turn keeps the planets whose system meets it, when any does. Exploration, surveys
 * and pulsars are not kept by the stand-in, so those preferences keep every planet.
 */
public abstract class HubMissionWithSearch extends HubMissionWithTriggers {
    protected final Set<String> marketFactions = new HashSet<>();
    protected boolean marketNotHidden;
    protected final List<Predicate<StarSystemAPI>> systemReqs = new ArrayList<>(), systemPrefs = new ArrayList<>();
    protected final List<Predicate<PlanetAPI>> planetReqs = new ArrayList<>();

    public void requireMarketFaction(String... factionIds) {
        marketFactions.addAll(Arrays.asList(factionIds));
    }

    public void requireMarketNotHidden() {
        marketNotHidden = true;
    }

    /**
     * Adds no requirement in this stub, so markets in hyperspace can still be picked; the real
     * search leaves them out.
     */
    public void requireMarketNotInHyperspace() {
    }

    public void preferMarketInDirectionOfOtherMissions() {
    }

    /**
     * Adds no preference here, unlike the real search, which favours markets with a spaceport.
     */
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
        systemReqs.add(system -> {
            long matchingTags = Arrays.stream(tags).filter(system::hasTag).count();
            return switch (mode) {
                case ALL -> matchingTags == tags.length;
                case ANY -> matchingTags > 0;
                case NOT_ALL -> matchingTags < tags.length;
                case NOT_ANY -> matchingTags == 0;
            };
        });
    }

    public void preferSystemWithinRangeOf(Vector2f location, float minRangeLY, float maxRangeLY) {
        systemPrefs.add(system -> {
            float ly = Misc.getDistance(system.getLocation(), location) / Misc.getUnitsPerLightYear();
            return ly >= minRangeLY && ly <= maxRangeLY;
        });
    }

    public void preferSystemUnexplored() {
    }

    public void preferSystemNotPulsar() {
    }

    public void requirePlanetNotGasGiant() {
        planetReqs.add(planet -> !"gas_giant".equals(((Entity) planet).type));
    }

    public void requirePlanetNotStar() {
        planetReqs.add(planet -> !planet.isStar());
    }

    public void preferPlanetUnsurveyed() {
    }

    /** A new search starts with no requirements and preferences for systems and planets, when asked. */
    public PlanetAPI pickPlanet(boolean resetSearch) {
        List<PlanetAPI> planets = new ArrayList<>();
        for (StarSystemAPI system : Global.getSector().getStarSystems()) {
            if (!systemReqs.stream().allMatch(req -> req.test(system))) continue;
            for (PlanetAPI planet : system.getPlanets()) {
                if (planetReqs.stream().allMatch(req -> req.test(planet))) planets.add(planet);
            }
        }
        for (Predicate<StarSystemAPI> pref : systemPrefs) {
            List<PlanetAPI> kept = planets.stream().filter(planet -> pref.test(planet.getStarSystem())).toList();
            if (!kept.isEmpty()) planets = kept;
        }
        if (resetSearch) {
            systemReqs.clear();
            systemPrefs.clear();
            planetReqs.clear();
        }
        WeightedRandomPicker<PlanetAPI> picker = new WeightedRandomPicker<>();
        for (PlanetAPI planet : planets) picker.add(planet);
        return picker.pick();
    }
}
