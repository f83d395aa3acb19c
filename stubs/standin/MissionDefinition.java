// Stand-in for the game engine's mission definition: records what a mission's defineMission sets up.
package standin;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.mission.MissionDefinitionAPI;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MissionDefinition implements MissionDefinitionAPI {
    /** One side's fleet: how initFleet set it up, its tagline and the ships added to it. */
    public static class Side {
        public String shipNamePrefix, tagline;
        public FleetGoal goal;
        public boolean useDefaultAI;
        public int commandRating;
        public final List<Member> members = new ArrayList<>();
    }

    /** A ship added to a fleet; name is null when none was given. */
    public static class Member {
        public final String variantId, name;
        public final FleetMemberType type;
        public final boolean flagship;

        public Member(String variantId, FleetMemberType type, String name, boolean flagship) {
            this.variantId = variantId;
            this.type = type;
            this.name = name;
            this.flagship = flagship;
        }

        @Override
        public String toString() {
            return variantId + (name != null ? " \"" + name + "\"" : "") + (flagship ? " (flagship)" : "");
        }
    }

    /** An objective, nebula, asteroid field or planet placed on the map, with its numbers as given. */
    public static class MapItem {
        public final String kind, type;
        public final float[] values;

        public MapItem(String kind, String type, float... values) {
            this.kind = kind;
            this.type = type;
            this.values = values;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(kind + (type != null ? " " + type : ""));
            for (float value : values) text.append(' ').append(Math.round(value));
            return text.toString();
        }
    }

    public static final int DEFAULT_COMMAND_RATING = 0;

    public final Map<FleetSide, Side> fleets = new EnumMap<>(FleetSide.class);
    public final List<String> briefing = new ArrayList<>(), defeatOnShipLoss = new ArrayList<>();
    public final List<MapItem> objectives = new ArrayList<>(), nebulae = new ArrayList<>(), asteroidFields = new ArrayList<>(),
            planets = new ArrayList<>();
    /** minX, maxX, minY, maxY, or null when initMap was not called. */
    public float[] map;

    public Side fleet(FleetSide side) {
        return fleets.computeIfAbsent(side, k -> new Side());
    }

    @Override
    public void initFleet(FleetSide side, String shipNamePrefix, FleetGoal goal, boolean useDefaultAI) {
        initFleet(side, shipNamePrefix, goal, useDefaultAI, DEFAULT_COMMAND_RATING);
    }

    @Override
    public void initFleet(FleetSide side, String shipNamePrefix, FleetGoal goal, boolean useDefaultAI, int commandRating) {
        Side fleet = fleet(side);
        fleet.shipNamePrefix = shipNamePrefix;
        fleet.goal = goal;
        fleet.useDefaultAI = useDefaultAI;
        fleet.commandRating = commandRating;
    }

    @Override public void setFleetTagline(FleetSide side, String tagline) { fleet(side).tagline = tagline; }
    @Override public void addBriefingItem(String item) { briefing.add(item); }

    @Override
    public void addToFleet(FleetSide side, String variantId, FleetMemberType type, boolean isFlagship) {
        addToFleet(side, variantId, type, null, isFlagship);
    }

    @Override
    public void addToFleet(FleetSide side, String variantId, FleetMemberType type, String shipName, boolean isFlagship) {
        fleet(side).members.add(new Member(variantId, type, shipName, isFlagship));
    }

    @Override public void defeatOnShipLoss(String shipName) { defeatOnShipLoss.add(shipName); }
    @Override public void initMap(float minX, float maxX, float minY, float maxY) { map = new float[]{minX, maxX, minY, maxY}; }
    @Override public void addNebula(float x, float y, float radius) { nebulae.add(new MapItem("nebula", null, x, y, radius)); }
    @Override public void addObjective(float x, float y, String type) { objectives.add(new MapItem("objective", type, x, y)); }

    @Override
    public void addAsteroidField(float x, float y, float angle, float width, float minSpeed, float maxSpeed, int quantity) {
        asteroidFields.add(new MapItem("asteroid field", null, x, y, angle, width, minSpeed, maxSpeed, quantity));
    }

    @Override
    public void addPlanet(float x, float y, float radius, String type, float gravity, boolean noCollision) {
        // noCollision is dropped here, whereas in the game it lets ships pass through the planet.
        planets.add(new MapItem("planet", type, x, y, radius, gravity));
    }
}
