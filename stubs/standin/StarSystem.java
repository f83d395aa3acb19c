// Stand-in for the game engine's star system: the entities, fleets and terrain added to it.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.impl.campaign.BaseCustomEntityPlugin;
import com.fs.starfarer.api.impl.campaign.terrain.HyperspaceTerrainPlugin;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StarSystem implements StarSystemAPI {
    public final String name;
    public final Vector2f location = new Vector2f();
    public final List<SectorEntityToken> entities = new ArrayList<>();
    public final Set<String> tags = new HashSet<>();
    public PlanetAPI star;

    public StarSystem(String name) {
        this.name = name;
    }

    /** Advances the scripts of each entity in the system, then drops the expired entities. */
    public void advance(float amount) {
        for (SectorEntityToken entity : new ArrayList<>(entities)) ((Entity) entity).advance(amount);
        entities.removeIf(SectorEntityToken::isExpired);
    }

    private <T extends Entity> T add(T entity) {
        entity.location = this;
        entities.add(entity);
        return entity;
    }

    /**
     * The coronaSize argument is ignored here, so no corona terrain forms around the star as it
     * does in the game.
     */
    @Override
    public PlanetAPI initStar(String id, String type, float radius, float coronaSize) {
        Planet planet = add(new Planet(id, name, type));
        planet.star = true;
        planet.radius = radius;
        return star = planet;
    }

    @Override
    public PlanetAPI addPlanet(String id, SectorEntityToken focus, String name, String type, float angle, float radius, float orbitRadius, float orbitDays) {
        Planet planet = add(new Planet(id, name, type));
        planet.radius = radius;
        planet.setCircularOrbit(focus, angle, orbitRadius, orbitDays);
        return planet;
    }

    @Override
    public SectorEntityToken addCustomEntity(String id, String name, String type, String factionId) {
        return addCustomEntity(id, name, type, factionId, null);
    }

    /** The entity's plugin is the class named for its type in data/config/custom_entities.json, made and given the params. */
    @Override
    public SectorEntityToken addCustomEntity(String id, String name, String type, String factionId, Object pluginParams) {
        Entity entity = add(new Entity(id, name, type, factionId));
        try {
            org.json.JSONObject spec = Global.getSettings().loadJSON("data/config/custom_entities.json").optJSONObject(type);
            String className = spec == null ? null : spec.optString("plugin", null);
            if (className != null && !className.equals("null")) {
                entity.plugin = (BaseCustomEntityPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                entity.plugin.init(entity, pluginParams);
            }
        } catch (Exception e) {
            throw new RuntimeException("Can't create custom entity " + type, e);
        }
        return entity;
    }

    /** The terrain's plugin is the class named for its id in data/config/terrain.json. */
    @Override
    public SectorEntityToken addTerrain(String terrainId, Object param) {
        try {
            String className = Global.getSettings().loadJSON("data/config/terrain.json").getJSONObject(terrainId).getString("plugin");
            Terrain terrain = add(new Terrain(terrainId, (CampaignTerrainPlugin) Class.forName(className).getDeclaredConstructor().newInstance()));
            if (terrain.plugin instanceof HyperspaceTerrainPlugin clouds) clouds.init(terrainId, terrain, param);
            return terrain;
        } catch (Exception e) {
            throw new RuntimeException("Can't create terrain " + terrainId, e);
        }
    }

    @Override
    public void addEntity(SectorEntityToken entity) {
        add((Entity) entity);
    }

    @Override
    public void spawnFleet(SectorEntityToken anchor, float xOffset, float yOffset, CampaignFleetAPI fleet) {
        addEntity(fleet);
        fleet.setLocation(anchor.getLocation().x + xOffset, anchor.getLocation().y + yOffset);
        for (CampaignEventListener listener : ((Sector) Global.getSector()).getAllListeners()) listener.reportFleetSpawned(fleet);
    }

    @Override
    public SectorEntityToken getEntityById(String id) {
        for (SectorEntityToken entity : entities) {
            if (id.equals(entity.getId())) return entity;
        }
        return null;
    }

    @Override
    public List<CampaignFleetAPI> getFleets() {
        List<CampaignFleetAPI> fleets = new ArrayList<>();
        for (SectorEntityToken entity : entities) {
            if (entity instanceof CampaignFleetAPI) fleets.add((CampaignFleetAPI) entity);
        }
        return fleets;
    }

    @Override
    public List<CampaignTerrainAPI> getTerrainCopy() {
        List<CampaignTerrainAPI> terrain = new ArrayList<>();
        for (SectorEntityToken entity : entities) {
            if (entity instanceof CampaignTerrainAPI) terrain.add((CampaignTerrainAPI) entity);
        }
        return terrain;
    }

    @Override
    public List<PlanetAPI> getPlanets() {
        List<PlanetAPI> planets = new ArrayList<>();
        for (SectorEntityToken entity : entities) {
            if (entity instanceof PlanetAPI) planets.add((PlanetAPI) entity);
        }
        return planets;
    }

    /**
     * No particle is shown, unlike the game, which draws a hit particle in the location.
     */
    @Override public void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) { }
    @Override public List<SectorEntityToken> getAllEntities() { return entities; }
    @Override public String getName() { return name; }
    @Override public boolean isCurrentLocation() { return Global.getSector().getPlayerFleet() != null && Global.getSector().getPlayerFleet().getContainingLocation() == this; }
    @Override public boolean isHyperspace() { return false; }
    /**
     * Creates no jump points, unlike the game, which adds jump points for the system in
     * hyperspace.
     */
    @Override public void autogenerateHyperspaceJumpPoints(boolean generateEntrancesAtGasGiants, boolean generateFringeJumpPoint) { }
    @Override public String getBaseName() { return name; }
    @Override public SectorEntityToken getCenter() { return star; }
    @Override public Vector2f getLocation() { return location; }
    @Override public PlanetAPI getStar() { return star; }
    /**
     * Always false here, while the game reports true for pulsar stars.
     */
    @Override public boolean hasPulsar() { return false; }
    @Override public boolean hasTag(String tag) { return tags.contains(tag); }
    /**
     * Always false here, while the game reports true for nebula systems.
     */
    @Override public boolean isNebula() { return false; }
}
