// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.campaign.CommDirectoryAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;
import org.lwjgl.util.vector.Vector2f;

import java.util.List;
import java.util.Set;

public interface MarketAPI {
    void addCondition(String id);

    void addIndustry(String id);

    void addPerson(PersonAPI person);

    void addSubmarket(String id);

    StatBonus getAccessibilityMod();

    CommDirectoryAPI getCommDirectory();

    Set<SectorEntityToken> getConnectedEntities();

    LocationAPI getContainingLocation();

    FactionAPI getFaction();

    String getFactionId();

    float getHazardValue();

    String getId();

    Vector2f getLocationInHyperspace();

    MemoryAPI getMemoryWithoutUpdate();

    String getName();

    List<PersonAPI> getPeopleCopy();

    PlanetAPI getPlanetEntity();

    SectorEntityToken getPrimaryEntity();

    int getSize();

    MutableStat getStability();

    float getStabilityValue();

    StarSystemAPI getStarSystem();

    MutableMarketStatsAPI getStats();

    SubmarketAPI getSubmarket(String id);

    MutableStat getTariff();

    boolean hasSubmarket(String id);

    boolean isHidden();

    boolean isInEconomy();

    boolean isPlanetConditionMarketOnly();

    boolean isPlayerOwned();

    void setFactionId(String factionId);

    void setFreePort(boolean freePort);

    void setPrimaryEntity(SectorEntityToken entity);
}
