// Stand-in for the game engine's campaign entity: fields, an orbit focus and the scripts added to it.
package standin;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CustomEntitySpecAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.impl.campaign.BaseCustomEntityPlugin;
import com.fs.starfarer.api.impl.campaign.procgen.Constellation;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec.DropData;
import org.lwjgl.util.vector.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class Entity implements SectorEntityToken {
    public String id, name, type, factionId;
    public MarketAPI market;
    /** The person the player talks to in a dialog with this entity; none unless set. */
    public PersonAPI activePerson;
    public LocationAPI location;
    public OrbitAPI orbit;
    public float facing, radius;
    public boolean expired, star;
    public final Vector2f loc = new Vector2f(), velocity = new Vector2f();
    public final Memory memory = new Memory();
    public final List<EveryFrameScript> scripts = new ArrayList<>();
    public final List<DropData> dropValue = new ArrayList<>();
    /** The plugin data/config/custom_entities.json names for the entity's type, if any. */
    public BaseCustomEntityPlugin plugin;

    public Entity(String id, String name, String type, String factionId) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.factionId = factionId;
    }

    /** Runs the scripts added to the entity, dropping the done ones, its plugin, and counts its memory down. */
    public void advance(float amount) {
        memory.advance(Global.getSector().getClock().convertToDays(amount));
        if (plugin != null) plugin.advance(amount);
        for (EveryFrameScript script : new ArrayList<>(scripts)) {
            if (!script.isDone()) script.advance(amount);
            if (script.isDone()) scripts.remove(script);
        }
    }

    @Override public void addDropValue(DropData data) { dropValue.add(data); }
    @Override public void addScript(EveryFrameScript script) { scripts.add(script); }
    @Override public PersonAPI getActivePerson() { return activePerson; }
    /**
     * Always null here; the game gives the constellation of the entity's star system when it has
     * one.
     */
    @Override public Constellation getConstellation() { return null; }
    @Override public LocationAPI getContainingLocation() { return location; }
    /**
     * Always null here, even for a custom entity; the game gives the spec for the entity's custom
     * type.
     */
    @Override public CustomEntitySpecAPI getCustomEntitySpec() { return null; }
    @Override public float getFacing() { return facing; }
    @Override public FactionAPI getFaction() { return Global.getSector().getFaction(factionId); }
    @Override public String getId() { return id; }
    @Override public Vector2f getLocation() { return loc; }
    @Override public MarketAPI getMarket() { return market; }
    @Override public MemoryAPI getMemoryWithoutUpdate() { return memory; }
    @Override public String getName() { return name; }
    @Override public OrbitAPI getOrbit() { return orbit; }
    @Override public float getRadius() { return radius; }
    /**
     * Fixed at full brightness here; the game fades it as sensor contact with the player's fleet
     * is gained or lost.
     */
    @Override public float getSensorContactFaderBrightness() { return 1f; }
    @Override public float getSensorFaderBrightness() { return 1f; }
    @Override public StarSystemAPI getStarSystem() { return location instanceof StarSystemAPI ? (StarSystemAPI) location : null; }
    @Override public Vector2f getVelocity() { return velocity; }
    @Override public boolean isAlive() { return !expired; }
    @Override public boolean isExpired() { return expired; }
    @Override public boolean isStar() { return star; }
    @Override public void setExpired(boolean expired) { this.expired = expired; }
    @Override public void setFacing(float facing) { this.facing = facing; }
    @Override public void setFaction(String factionId) { this.factionId = factionId; }
    @Override public void setLocation(float x, float y) { loc.set(x, y); }
    @Override public void setMarket(MarketAPI market) { this.market = market; }

    /** The entity is put on the orbit radius at the angle; it does not move along the orbit. */
    @Override
    public void setCircularOrbit(SectorEntityToken focus, float angle, float orbitRadius, float orbitDays) {
        // Only the focus is kept; the game's orbit also carries the entity round the focus, once
        // every orbitDays.
        orbit = () -> focus;
        double a = Math.toRadians(angle);
        loc.set(focus.getLocation().x + orbitRadius * (float) Math.cos(a), focus.getLocation().y + orbitRadius * (float) Math.sin(a));
    }
}
