// Stand-in for the game engine's faction: its id, relationships and known ships (from its .faction file).
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.characters.PersonAPI;

import org.json.JSONArray;
import org.json.JSONException;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Faction implements FactionAPI {
    public final String id;
    /** Relationship to each other faction: -1 to 1, 0 (neutral) when none is held. */
    public final Map<String, Float> relationships = new HashMap<>();
    public final Set<String> knownShips = new LinkedHashSet<>();
    public boolean showInIntelTab = true;

    /** The hulls the faction's data/world/factions/<id>.faction lists under knownShips, as the host loads them. */
    public Faction(String id) {
        this.id = id;
        if (!(Global.getSettings() instanceof Settings settings) || !new File(settings.getModDir(), "data/world/factions/" + id + ".faction").isFile()) return;
        try {
            JSONArray hulls = settings.loadJSON("data/world/factions/" + id + ".faction").getJSONObject("knownShips").getJSONArray("hulls");
            for (int i = 0; i < hulls.length(); i++) knownShips.add(hulls.getString(i));
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A faction is cooperative with itself and neutral towards those it has no relationship with. */
    public RepLevel getRelationshipLevel(FactionAPI other) {
        if (other.getId().equals(id)) return RepLevel.COOPERATIVE;
        return level(relationships.getOrDefault(other.getId(), 0f));
    }

    /** The level of a relationship: each level spans a ninth of -1 to 1, from VENGEFUL up. */
    public static RepLevel level(float rel) {
        return RepLevel.values()[Math.max(0, Math.min(8, (int) ((rel + 1f) * 4.5f)))];
    }

    /** Changes the (mutual) relationship by delta, within -1 to 1. */
    public void adjustRelationship(String factionId, float delta) {
        set(factionId, Math.max(-1f, Math.min(1f, relationships.getOrDefault(factionId, 0f) + delta)));
    }

    private void set(String factionId, float rel) {
        relationships.put(factionId, rel);
        ((Faction) Global.getSector().getFaction(factionId)).relationships.put(id, rel);
    }

    @Override
    public PersonAPI createRandomPerson() {
        Person person = new Person();
        person.setFaction(id);
        return person;
    }

    /**
     * Every colour is white here, unlike the game, which takes the faction's colours from its
     * .faction file.
     */
    @Override public Color getBaseUIColor() { return Color.WHITE; }
    @Override public Color getBrightUIColor() { return Color.WHITE; }
    @Override public Color getColor() { return Color.WHITE; }
    /**
     * The id stands in for the display name, which the game reads from the .faction file.
     */
    @Override public String getDisplayName() { return id; }
    @Override public String getFleetTypeName(String fleetType) { return fleetType; }
    @Override public String getId() { return id; }
    @Override public Set<String> getKnownShips() { return knownShips; }
    @Override public String getLogo() { return "graphics/factions/" + id + ".png"; }
    @Override public boolean isAtBest(FactionAPI other, RepLevel level) { return getRelationshipLevel(other).compareTo(level) <= 0; }
    @Override public boolean isAtWorst(FactionAPI other, RepLevel level) { return getRelationshipLevel(other).compareTo(level) >= 0; }
    @Override public boolean isShowInIntelTab() { return showInIntelTab; }
    @Override public void setShowInIntelTab(boolean show) { showInIntelTab = show; }
    /**
     * Always the same name here; the game picks one of the faction's ship names.
     */
    @Override public String pickRandomShipName() { return "Ship"; }
    /** A relationship is mutual: both factions hold it, at the middle of the level. */
    @Override
    public void setRelationship(String factionId, RepLevel level) {
        set(factionId, (level.ordinal() + 0.5f) / 4.5f - 1f);
    }
}
