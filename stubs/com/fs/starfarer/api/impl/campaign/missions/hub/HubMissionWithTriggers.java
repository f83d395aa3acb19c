// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.missions.hub;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A mission moving through stages: a stage is entered once, when its global flag is set; the actions
 * of a stage trigger run when it is entered. Fleet triggers configure fleets this stand-in does not
 * spawn, so they do nothing.
 */
public abstract class HubMissionWithTriggers extends BaseIntelPlugin implements HubMission {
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

    public void setNoAbandon() {
    }

    public void setNoRepChanges() {
    }

    public void setStoryMission() {
    }

    /** Flags the market for the rules; the stages it is meant for are not tracked. */
    public void makeImportant(MarketAPI market, String flag, Object... stages) {
        market.getMemoryWithoutUpdate().set(flag, true);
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

    /** Runs the script when the stage is entered; the delay is not waited. */
    public void triggerRunScriptAfterDelay(float delay, Script script) {
        trigger.add(script::run);
    }

    public void triggerCreateFleet(FleetSize size, FleetQuality quality, String factionId, String type, SectorEntityToken roughlyWhere) {
    }

    public void triggerSetFleetFaction(String factionId) {
    }

    public void triggerSetFleetOfficers(OfficerNum num, OfficerQuality quality) {
    }

    public void triggerFleetSetNoFactionInName() {
    }

    public void triggerFleetSetName(String name) {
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
    }

    public void triggerFleetSetPatrolLeashRange(float range) {
    }

    public void triggerSaveGlobalFleetRef(String key) {
    }

    public void triggerFleetMakeImportant(String flag, Object... stages) {
    }

    public void triggerOrderFleetPatrol(SectorEntityToken... entities) {
    }

    public void triggerFleetNoAutoDespawn() {
    }

    public void triggerSpawnFleetAtPickedLocation(String flag, String refKey) {
    }
}
