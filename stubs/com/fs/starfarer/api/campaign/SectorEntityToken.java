// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.impl.campaign.procgen.Constellation;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec.DropData;
import org.lwjgl.util.vector.Vector2f;

public interface SectorEntityToken {
    void addDropValue(DropData data);

    void addScript(EveryFrameScript script);

    PersonAPI getActivePerson();

    Constellation getConstellation();

    LocationAPI getContainingLocation();

    CustomEntitySpecAPI getCustomEntitySpec();

    float getFacing();

    FactionAPI getFaction();

    String getId();

    Vector2f getLocation();

    MarketAPI getMarket();

    MemoryAPI getMemoryWithoutUpdate();

    String getName();

    OrbitAPI getOrbit();

    float getRadius();

    float getSensorContactFaderBrightness();

    float getSensorFaderBrightness();

    StarSystemAPI getStarSystem();

    Vector2f getVelocity();

    boolean isAlive();

    boolean isExpired();

    boolean isStar();

    void setExpired(boolean expired);

    void setFacing(float facing);

    void setFaction(String factionId);

    void setLocation(float x, float y);

    void setMarket(MarketAPI market);

    void setCircularOrbit(SectorEntityToken focus, float angle, float orbitRadius, float orbitDays);
}
