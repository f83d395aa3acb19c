// Stand-in for the game engine's sector: scripts, listeners, campaign plugins, persistent data and clock.
package standin;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.CharacterDataAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.comm.IntelManagerAPI;
import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.ImportantPeopleAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.impl.campaign.CoreReputationPlugin.CustomRepImpact;
import com.fs.starfarer.api.impl.campaign.CoreReputationPlugin.RepActionEnvelope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Sector implements SectorAPI {
    public final List<EveryFrameScript> scripts = new ArrayList<>();
    public final List<EveryFrameScript> transientScripts = new ArrayList<>();
    public final List<CampaignEventListener> listeners = new ArrayList<>();
    public final List<CampaignEventListener> transientListeners = new ArrayList<>();
    public final List<CampaignPlugin> plugins = new ArrayList<>();
    public final Map<String, Object> persistentData = new LinkedHashMap<>();
    public final Clock clock = new Clock();
    public final ListenerManager listenerManager = new ListenerManager(this);
    /** Set by the launcher or a test; null until then, but for the memory, economy, important people and intel manager. */
    public CampaignFleetAPI playerFleet;
    public PersonAPI playerPerson;
    public FactionAPI playerFaction;
    public CampaignUIAPI campaignUI;
    public final Memory characterMemory = new Memory();
    public CharacterDataAPI characterData = () -> characterMemory;
    public EconomyAPI economy = new Economy();
    public ImportantPeopleAPI importantPeople = new ImportantPeople();
    public IntelManagerAPI intelManager = new IntelManager();
    public MemoryAPI memory = new Memory();
    public boolean paused;
    public final Map<String, FactionAPI> factions = new LinkedHashMap<>();
    public final List<StarSystemAPI> starSystems = new ArrayList<>();

    /**
     * Runs every script once for this frame, drops the done ones, advances the systems (and the player's fleet outside
     * them), markets and memory, drops ended intel, then moves the clock. While paused (a dialog shows) only the scripts
     * that run while paused run.
     */
    public void advance(float amount) {
        for (List<EveryFrameScript> list : List.of(scripts, transientScripts)) {
            for (EveryFrameScript script : new ArrayList<>(list)) {
                if (!script.isDone() && (!paused || script.runWhilePaused())) script.advance(amount);
                if (script.isDone()) list.remove(script);
            }
        }
        if (paused) return;
        for (StarSystemAPI system : starSystems) ((StarSystem) system).advance(amount);
        // The player's fleet is advanced by its system, or here when it is in none.
        if (playerFleet instanceof Fleet fleet && fleet.getContainingLocation() == null) fleet.advance(amount);
        if (economy instanceof Economy e) e.advance(amount);
        if (memory instanceof Memory m) m.advance(clock.convertToDays(amount));
        if (intelManager instanceof IntelManager i) i.advance();
        clock.advance(amount);
    }

    public List<CampaignEventListener> getAllListeners() {
        List<CampaignEventListener> all = new ArrayList<>(listeners);
        all.addAll(transientListeners);
        return all;
    }

    @Override
    public void registerPlugin(CampaignPlugin plugin) {
        plugins.add(plugin);
    }

    @Override
    public boolean hasScript(Class<?> scriptClass) {
        for (EveryFrameScript script : scripts) {
            if (script.getClass() == scriptClass) return true;
        }
        for (EveryFrameScript script : transientScripts) {
            if (script.getClass() == scriptClass) return true;
        }
        return false;
    }

    @Override
    public void addScript(EveryFrameScript script) {
        scripts.add(script);
    }

    @Override
    public void addTransientScript(EveryFrameScript script) {
        transientScripts.add(script);
    }

    @Override
    public void removeScript(EveryFrameScript script) {
        scripts.remove(script);
    }

    @Override
    public void removeTransientScript(EveryFrameScript script) {
        transientScripts.remove(script);
    }

    @Override
    public void addListener(CampaignEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addTransientListener(CampaignEventListener listener) {
        transientListeners.add(listener);
    }

    @Override
    public ListenerManagerAPI getListenerManager() {
        return listenerManager;
    }

    @Override
    public Map<String, Object> getPersistentData() {
        return persistentData;
    }

    @Override
    public Clock getClock() {
        return clock;
    }

    /** A custom impact changes the faction's relationship with the player by its delta, if the relationship is within its required levels. */
    @Override
    public void adjustPlayerReputation(RepActionEnvelope action, String factionId) {
        Faction faction = (Faction) getFaction(factionId);
        // Only a CustomRepImpact param is handled here, while the game's reputation plugin also
        // handles the other RepActions values.
        CustomRepImpact impact = (CustomRepImpact) action.param;
        if (applies(impact, faction.getRelationshipLevel(playerFaction))) faction.adjustRelationship(playerFaction.getId(), impact.delta);
    }

    /** A custom impact changes the person's relation to the player in the same way. */
    @Override
    public void adjustPlayerReputation(RepActionEnvelope action, PersonAPI person) {
        CustomRepImpact impact = (CustomRepImpact) action.param;
        if (applies(impact, Faction.level(person.getRelToPlayer().getRel()))) person.getRelToPlayer().adjustRelationship(impact.delta, impact.limit);
    }

    private static boolean applies(CustomRepImpact impact, RepLevel level) {
        return (impact.requireAtWorst == null || level.compareTo(impact.requireAtWorst) >= 0)
                && (impact.requireAtBest == null || level.compareTo(impact.requireAtBest) <= 0);
    }

    @Override
    public List<FactionAPI> getAllFactions() {
        return new ArrayList<>(factions.values());
    }

    @Override
    public FactionAPI getFaction(String factionId) {
        // An unknown id creates a new faction here, while the game returns null for a faction it
        // has not loaded.
        return factionId == null ? null : factions.computeIfAbsent(factionId, Faction::new);
    }

    @Override
    public FactionAPI getPlayerFaction() {
        return playerFaction;
    }

    @Override
    public CampaignFleetAPI getPlayerFleet() {
        return playerFleet;
    }

    @Override
    public PersonAPI getPlayerPerson() {
        return playerPerson;
    }

    @Override
    public CampaignUIAPI getCampaignUI() {
        return campaignUI;
    }

    @Override
    public CharacterDataAPI getCharacterData() {
        return characterData;
    }

    @Override
    public EconomyAPI getEconomy() {
        return economy;
    }

    @Override
    public ImportantPeopleAPI getImportantPeople() {
        return importantPeople;
    }

    @Override
    public IntelManagerAPI getIntelManager() {
        return intelManager;
    }

    @Override
    public MemoryAPI getMemoryWithoutUpdate() {
        return memory;
    }

    @Override
    public List<StarSystemAPI> getStarSystems() {
        return starSystems;
    }

    /** Looks among the star systems' entities. */
    @Override
    public SectorEntityToken getEntityById(String id) {
        for (StarSystemAPI system : starSystems) {
            SectorEntityToken entity = system.getEntityById(id);
            if (entity != null) return entity;
        }
        return null;
    }

    @Override
    public StarSystemAPI createStarSystem(String name) {
        StarSystem system = new StarSystem(name);
        starSystems.add(system);
        return system;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }
}
