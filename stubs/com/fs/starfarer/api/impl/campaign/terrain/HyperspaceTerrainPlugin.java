// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import org.lwjgl.util.vector.Vector2f;

/**
 * Cloud terrain over a grid of cells. The stand-in's grid is one calm cell covering the extent
 * the params give (a radius around the terrain entity).
 */
public class HyperspaceTerrainPlugin implements CampaignTerrainPlugin {
    public static class CellStateTracker {
        public boolean storming;

        public boolean isStorming() {
            return storming;
        }
    }

    protected SectorEntityToken entity;
    protected String terrainId;
    protected CellStateTracker[][] activeCells = {{new CellStateTracker()}};
    protected float elapsed;
    protected float[] temp;
    protected float extent;

    public void init(String terrainId, SectorEntityToken entity, Object param) {
        this.terrainId = terrainId;
        this.entity = entity;
        extent = param instanceof Number ? ((Number) param).floatValue() : 0f;
    }

    public SectorEntityToken getEntity() {
        return entity;
    }

    /**
     * Only adds up the time here, unlike the game, where the clouds and storms change as time
     * passes; here no cell ever storms.
     */
    public void advance(float amount) {
        elapsed += amount;
    }

    public boolean containsEntity(SectorEntityToken other) {
        return isInClouds(other);
    }

    public boolean containsPoint(Vector2f point, float radius) {
        return isInClouds(point, radius);
    }

    public boolean isInClouds(SectorEntityToken other) {
        return isInClouds(other.getLocation(), other.getRadius());
    }

    public boolean isInClouds(Vector2f point, float radius) {
        return getTilePreferStorm(point, radius) != null;
    }

    /** The grid cell at the point, a storming one first; null when there is none. */
    public int[] getTilePreferStorm(Vector2f point, float radius) {
        Vector2f center = entity.getLocation();
        return Math.hypot(point.x - center.x, point.y - center.y) < extent + radius ? new int[]{0, 0} : null;
    }

    public int getNumMapSamples() {
        return 5;
    }

    public String getTerrainName() {
        return terrainId;
    }

    public void createTooltip(TooltipMakerAPI tooltip, boolean expanded) {
    }

    public boolean isTooltipExpandable() {
        return true;
    }
}
