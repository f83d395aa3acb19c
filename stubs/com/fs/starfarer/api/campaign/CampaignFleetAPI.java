// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.MutableFleetStatsAPI;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec.DropData;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.List;

public interface CampaignFleetAPI extends SectorEntityToken {
    void addAssignment(FleetAssignment assignment, SectorEntityToken target, float maxDurationInDays);

    void addAssignmentAtStart(FleetAssignment assignment, SectorEntityToken target, float maxDurationInDays, Script onCompletion);

    void addDropRandom(DropData data);

    void addEventListener(FleetEventListener listener);

    void addFloatingText(String text, Color color, float duration);

    void clearAssignments();

    void deflate();

    void despawn();

    void forceSync();

    CampaignFleetAIAPI getAI();

    AbilityPlugin getAbility(String id);

    BattleAPI getBattle();

    CargoAPI getCargo();

    PersonAPI getCommander();

    MutableCharacterStatsAPI getCommanderStats();

    FleetMemberAPI getFlagship();

    FleetDataAPI getFleetData();

    int getFleetPoints();

    Vector2f getLocationInHyperspace();

    List<FleetMemberAPI> getMembersWithFightersCopy();

    int getNumMembersFast();

    StatBonus getSensorRangeMod();

    MutableFleetStatsAPI getStats();

    boolean hasAbility(String id);

    void inflateIfNeeded();

    boolean isAIMode();

    boolean isDespawning();

    boolean isEmpty();

    boolean isInCurrentLocation();

    boolean isInflated();

    boolean isPlayerFleet();

    boolean isStationMode();

    boolean knowsWhoPlayerIs();

    void removeAbility(String id);

    void setCommander(PersonAPI commander);

    void setInflater(FleetInflater inflater);

    void setName(String name);

    void setNoFactionInName(boolean noFactionInName);

    void setTransponderOn(boolean on);

    void setFaction(String factionId, boolean includeCaptains);
}
