// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import org.lwjgl.util.vector.Vector2f;

import java.util.List;

public interface StarSystemAPI extends LocationAPI {
    PlanetAPI initStar(String id, String type, float radius, float coronaSize);

    PlanetAPI addPlanet(String id, SectorEntityToken focus, String name, String type, float angle, float radius, float orbitRadius, float orbitDays);

    SectorEntityToken addTerrain(String terrainId, Object param);

    void autogenerateHyperspaceJumpPoints(boolean generateEntrancesAtGasGiants, boolean generateFringeJumpPoint);

    String getBaseName();

    SectorEntityToken getCenter();

    Vector2f getLocation();

    List<PlanetAPI> getPlanets();

    PlanetAPI getStar();

    boolean hasPulsar();

    boolean hasTag(String tag);

    boolean isNebula();
}
