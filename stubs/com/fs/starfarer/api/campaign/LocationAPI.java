// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.List;

public interface LocationAPI {
    SectorEntityToken addCustomEntity(String id, String name, String type, String factionId);

    SectorEntityToken addCustomEntity(String id, String name, String type, String factionId, Object pluginParams);

    void addEntity(SectorEntityToken entity);

    void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color);

    List<SectorEntityToken> getAllEntities();

    SectorEntityToken getEntityById(String id);

    List<CampaignFleetAPI> getFleets();

    String getName();

    List<CampaignTerrainAPI> getTerrainCopy();

    boolean isCurrentLocation();

    boolean isHyperspace();

    void spawnFleet(SectorEntityToken anchor, float xOffset, float yOffset, CampaignFleetAPI fleet);
}
