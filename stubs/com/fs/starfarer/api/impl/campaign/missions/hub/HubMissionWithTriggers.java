// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.missions.hub;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.impl.campaign.fleets.FleetFactoryV3;
import com.fs.starfarer.api.impl.campaign.fleets.FleetParamsV3;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A mission moving through stages: a stage is entered once, when its global flag is set; the actions
 * of a stage trigger run when it is entered. A trigger's fleet is made by FleetFactoryV3 (five combat
 * points a step of size, with its commander), set up by the fleet triggers that follow and spawned at
 * a random point within the picked range of the picked entity; quality, officer, strength, hostility
 * and despawn settings are not kept by the stand-in. Importance flags are set during their stages
 * (all, when none is named) and unset when the mission ends.
 */
public abstract class HubMissionWithTriggers extends BaseIntelPlugin implements HubMission {
    public static final float POINTS_PER_SIZE = 5f;

    public enum FleetSize {
        TINY, VERY_SMALL, SMALL, MEDIUM, LARGE, VERY_LARGE, HUGE, MAXIMUM
    }

    public enum FleetQuality {
        VERY_LOW, LOWER, DEFAULT, HIGHER, VERY_HIGH, SMOD_1, SMOD_2, SMOD_3
    }

    public enum OfficerNum {
        NONE, FC_ONLY, FEWER, DEFAULT, MORE, ALL_SHIPS
    }

    public enum OfficerQuality {
        LOWER, DEFAULT, HIGHER, UNUSUALLY_HIGH, AI_GAMMA, AI_BETA, AI_ALPHA, AI_MIXED
    }

    protected Random genRandom = new Random();
    protected boolean aborted;
    protected String globalRef;
    protected Object currentStage, startingStage, successStage, failureStage, noPenaltyFailureStage;
    protected final Map<String, Object> stageFlags = new LinkedHashMap<>();
    protected final Set<Object> enteredStages = new HashSet<>();
    protected final Map<Object, List<Runnable>> stageTriggers = new HashMap<>();
    protected List<Runnable> trigger;
    protected CampaignFleetAPI triggerFleet;
    protected SectorEntityToken spawnAround;
    protected float spawnRange;

    /** A memory flag that marks something important during the stages named. */
    protected record ImportantFlag(MemoryAPI memory, String flag, List<Object> stages) {
    }

    protected final List<ImportantFlag> importantFlags = new ArrayList<>();

    protected abstract boolean create(MarketAPI createdAt, boolean barEvent);

    @Override
    public void setGenRandom(Random random) {
        genRandom = random;
    }

    @Override
    public void createAndAbortIfFailed(MarketAPI market, boolean barEvent) {
        aborted = !create(market, barEvent);
        if (aborted && globalRef != null && getGlobalMemory().get(globalRef) == this) getGlobalMemory().unset(globalRef);
    }

    @Override
    public boolean isMissionCreationAborted() {
        return aborted;
    }

    @Override
    public void accept(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        Global.getSector().getIntelManager().addIntel(this);
        Global.getSector().addScript(this);
        acceptImpl(dialog, memoryMap);
        setCurrentStage(startingStage, dialog, memoryMap);
    }

    protected void acceptImpl(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
    }

    @Override
    protected void advanceImpl(float amount) {
        for (Map.Entry<String, Object> e : stageFlags.entrySet()) {
            if (!enteredStages.contains(e.getValue()) && getGlobalMemory().getBoolean(e.getKey())) {
                setCurrentStage(e.getValue(), null, null);
                return;
            }
        }
    }

    public void setCurrentStage(Object stage, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        currentStage = stage;
        enteredStages.add(stage);
        for (Runnable action : stageTriggers.getOrDefault(stage, new ArrayList<>())) action.run();
        for (ImportantFlag f : importantFlags) {
            if (f.stages().isEmpty() || f.stages().contains(stage)) f.memory().set(f.flag(), true);
            else f.memory().unset(f.flag());
        }
        if (stage != null && stage == successStage) {
            endSuccessImpl(dialog, memoryMap);
            endAfterDelay();
        } else if (stage != null && (stage == failureStage || stage == noPenaltyFailureStage)) {
            endFailureImpl(dialog, memoryMap);
            endAfterDelay();
        }
    }

    protected void endSuccessImpl(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
    }

    protected void endFailureImpl(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
    }

    @Override
    protected void notifyEnding() {
        for (ImportantFlag f : importantFlags) f.memory().unset(f.flag());
        if (globalRef != null && getGlobalMemory().get(globalRef) == this) getGlobalMemory().unset(globalRef);
    }

    public Object getCurrentStage() {
        return currentStage;
    }

    public MemoryAPI getGlobalMemory() {
        return Global.getSector().getMemoryWithoutUpdate();
    }

    public boolean setGlobalReference(String key) {
        if (getGlobalMemory().contains(key)) return false;
        getGlobalMemory().set(key, this);
        globalRef = key;
        return true;
    }

    public void setStartingStage(Object stage) {
        startingStage = stage;
    }

    public void setSuccessStage(Object stage) {
        successStage = stage;
    }

    public void setFailureStage(Object stage) {
        failureStage = stage;
    }

    public void setNoPenaltyFailureStage(Object stage) {
        noPenaltyFailureStage = stage;
    }

    public void setStageOnGlobalFlag(Object stage, String flag) {
        stageFlags.put(flag, stage);
    }

    /**
     * Empty here, unlike the game, where setNoAbandon stops the player from abandoning the
     * mission, setNoRepChanges drops its reputation changes and setStoryMission marks it as a
     * story mission.
     */
    public void setNoAbandon() {
    }

    public void setNoRepChanges() {
    }

    public void setStoryMission() {
    }

    /** Flags the market for the rules during the stages, from now if the current one is among them. */
    public void makeImportant(MarketAPI market, String flag, Object... stages) {
        importantFlags.add(new ImportantFlag(market.getMemoryWithoutUpdate(), flag, Arrays.asList(stages)));
        if (stages.length == 0 || Arrays.asList(stages).contains(currentStage)) market.getMemoryWithoutUpdate().set(flag, true);
    }

    public String getBaseName() {
        return getName();
    }

    public SectorEntityToken getMapLocation(SectorMapAPI map, Object stageKey) {
        return null;
    }

    @Override
    public SectorEntityToken getMapLocation(SectorMapAPI map) {
        return getMapLocation(map, currentStage);
    }

    public void addDescriptionForNonEndStage(TooltipMakerAPI info, float width, float height) {
    }

    public boolean addNextStepText(TooltipMakerAPI info, Color tc, float pad) {
        return false;
    }

    protected void updateInteractionDataImpl() {
    }

    protected boolean callAction(String action, String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        return false;
    }

    public void beginStageTrigger(Object stage) {
        trigger = stageTriggers.computeIfAbsent(stage, k -> new ArrayList<>());
    }

    public void endTrigger() {
        trigger = null;
    }

    public void triggerSetGlobalMemoryValuePermanent(String key, Object value) {
        trigger.add(() -> getGlobalMemory().set(key, value));
    }

    /** Runs the script once the days of the delay have passed after the stage is entered. */
    public void triggerRunScriptAfterDelay(float delay, Script script) {
        trigger.add(() -> Global.getSector().addScript(new EveryFrameScript() {
            private float days = delay;

            @Override
            public void advance(float amount) {
                days -= Global.getSector().getClock().convertToDays(amount);
                if (days <= 0f) script.run();
            }

            @Override public boolean isDone() { return days <= 0f; }
            @Override public boolean runWhilePaused() { return false; }
        }));
    }

    public void triggerCreateFleet(FleetSize size, FleetQuality quality, String factionId, String type, SectorEntityToken roughlyWhere) {
        trigger.add(() -> {
            FleetParamsV3 params = new FleetParamsV3(null, null, factionId, null, type,
                    POINTS_PER_SIZE * (size.ordinal() + 1), 0f, 0f, 0f, 0f, 0f, 0f);
            triggerFleet = FleetFactoryV3.createFleet(params);
            FleetFactoryV3.addCommanderAndOfficers(triggerFleet, params, genRandom);
            spawnAround = roughlyWhere;
            spawnRange = 0f;
        });
    }

    public void triggerSetFleetFaction(String factionId) {
        trigger.add(() -> triggerFleet.setFaction(factionId, true));
    }

    public void triggerSetFleetOfficers(OfficerNum num, OfficerQuality quality) {
    }

    public void triggerFleetSetNoFactionInName() {
        trigger.add(() -> triggerFleet.setNoFactionInName(true));
    }

    public void triggerFleetSetName(String name) {
        trigger.add(() -> triggerFleet.setName(name));
    }

    public void triggerAutoAdjustFleetStrengthMajor() {
    }

    public void triggerMakeFleetIgnoreOtherFleets() {
    }

    public void triggerMakeFleetIgnoredByOtherFleets() {
    }

    public void triggerMakeNoRepImpact() {
    }

    public void triggerMakeNonHostile() {
    }

    public void triggerPickLocationAroundEntity(SectorEntityToken entity, float range) {
        trigger.add(() -> {
            spawnAround = entity;
            spawnRange = range;
        });
    }

    /**
     * Empty here, unlike the game, where it limits how far the spawned fleet may stray while it
     * patrols.
     */
    public void triggerFleetSetPatrolLeashRange(float range) {
    }

    public void triggerSaveGlobalFleetRef(String key) {
        trigger.add(() -> getGlobalMemory().set(key, triggerFleet));
    }

    public void triggerFleetMakeImportant(String flag, Object... stages) {
        trigger.add(() -> importantFlags.add(new ImportantFlag(triggerFleet.getMemoryWithoutUpdate(), flag, Arrays.asList(stages))));
    }

    /** Patrols the first entity for good. */
    public void triggerOrderFleetPatrol(SectorEntityToken... entities) {
        trigger.add(() -> triggerFleet.addAssignment(FleetAssignment.PATROL_SYSTEM, entities[0], Float.MAX_VALUE));
    }

    public void triggerFleetNoAutoDespawn() {
    }

    /** Marks the fleet with the flag and this mission under refKey, and spawns it. */
    public void triggerSpawnFleetAtPickedLocation(String flag, String refKey) {
        trigger.add(() -> {
            triggerFleet.getMemoryWithoutUpdate().set(flag, true);
            triggerFleet.getMemoryWithoutUpdate().set(refKey, this);
            float angle = genRandom.nextFloat() * 360f, dist = genRandom.nextFloat() * spawnRange;
            Vector2f offset = Misc.getUnitVectorAtDegreeAngle(angle);
            spawnAround.getContainingLocation().spawnFleet(spawnAround, offset.x * dist, offset.y * dist, triggerFleet);
        });
    }
}
