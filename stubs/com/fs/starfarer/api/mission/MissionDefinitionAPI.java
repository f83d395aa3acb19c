// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.mission;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberType;

public interface MissionDefinitionAPI {
    void initFleet(FleetSide side, String shipNamePrefix, FleetGoal goal, boolean useDefaultAI);

    void initFleet(FleetSide side, String shipNamePrefix, FleetGoal goal, boolean useDefaultAI, int commandRating);

    void setFleetTagline(FleetSide side, String tagline);

    void addBriefingItem(String item);

    void addToFleet(FleetSide side, String variantId, FleetMemberType type, boolean isFlagship);

    void addToFleet(FleetSide side, String variantId, FleetMemberType type, String shipName, boolean isFlagship);

    void defeatOnShipLoss(String shipName);

    void initMap(float minX, float maxX, float minY, float maxY);

    void addNebula(float x, float y, float radius);

    void addObjective(float x, float y, String type);

    void addAsteroidField(float x, float y, float angle, float width, float minSpeed, float maxSpeed, int quantity);

    void addPlanet(float x, float y, float radius, String type, float gravity, boolean noCollision);
}
