// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.procgen.themes;

import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.util.Misc;
import org.lwjgl.util.vector.Vector2f;

import java.util.Random;
import java.util.Set;

/** Places entities at points around an entity or in a system; no gap or hiding place is searched for. */
public class BaseThemeGenerator {
    public static class EntityLocation {
        public Vector2f location;
    }

    public static class AddedEntity {
        public SectorEntityToken entity;
        public EntityLocation location;
        public String entityType;

        public AddedEntity(SectorEntityToken entity, EntityLocation location, String entityType) {
            this.entity = entity;
            this.location = location;
            this.entityType = entityType;
        }
    }

    /**
     * Gives a bare point at the center's radius plus minGap, with no orbit, unlike the game, which
     * looks for a free gap between existing orbits.
     */
    public static EntityLocation createLocationAtRandomGap(Random random, SectorEntityToken center, float minGap) {
        EntityLocation loc = new EntityLocation();
        float angle = random.nextFloat() * 360f;
        float dist = center.getRadius() + minGap;
        loc.location = new Vector2f(center.getLocation().x + (float) Math.cos(Math.toRadians(angle)) * dist,
                center.getLocation().y + (float) Math.sin(Math.toRadians(angle)) * dist);
        return loc;
    }

    /**
     * Ignores the system, gap and exclude set, unlike the game, which uses them to pick its point.
     */
    public static EntityLocation pickHiddenLocation(Random random, StarSystemAPI system, float gap, Set<String> exclude) {
        EntityLocation loc = new EntityLocation();
        loc.location = new Vector2f((random.nextFloat() - 0.5f) * 20000f, (random.nextFloat() - 0.5f) * 20000f);
        return loc;
    }

    public static AddedEntity addEntity(Random random, LocationAPI where, EntityLocation loc, String type, String factionId) {
        SectorEntityToken entity = where.addCustomEntity(Misc.genUID(), null, type, factionId);
        if (loc != null && loc.location != null) entity.setLocation(loc.location.x, loc.location.y);
        return new AddedEntity(entity, loc, type);
    }
}
