// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.comm.IntelManagerAPI;
import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.ImportantPeopleAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.impl.campaign.CoreReputationPlugin.RepActionEnvelope;

import java.util.List;
import java.util.Map;

public interface SectorAPI {
    void registerPlugin(CampaignPlugin plugin);

    boolean hasScript(Class<?> scriptClass);

    void addScript(EveryFrameScript script);

    void addTransientScript(EveryFrameScript script);

    void removeScript(EveryFrameScript script);

    void removeTransientScript(EveryFrameScript script);

    void addListener(CampaignEventListener listener);

    void addTransientListener(CampaignEventListener listener);

    ListenerManagerAPI getListenerManager();

    Map<String, Object> getPersistentData();

    CampaignClockAPI getClock();

    void adjustPlayerReputation(RepActionEnvelope action, String factionId);

    void adjustPlayerReputation(RepActionEnvelope action, PersonAPI person);

    List<FactionAPI> getAllFactions();

    CampaignUIAPI getCampaignUI();

    CharacterDataAPI getCharacterData();

    EconomyAPI getEconomy();

    SectorEntityToken getEntityById(String id);

    FactionAPI getFaction(String factionId);

    ImportantPeopleAPI getImportantPeople();

    IntelManagerAPI getIntelManager();

    MemoryAPI getMemoryWithoutUpdate();

    FactionAPI getPlayerFaction();

    CampaignFleetAPI getPlayerFleet();

    PersonAPI getPlayerPerson();

    List<StarSystemAPI> getStarSystems();

    boolean isPaused();

    StarSystemAPI createStarSystem(String name);
}
