/*
 * Runs a story mission: it picks an approlight or neutral market where the seeker waits, then a
 * nearby planet that is neither a gas giant nor a star. When the search stage begins, a large
 * non-hostile fleet spawns and patrols that planet. Global flags move the mission between stages.
 * Those flags are set by dialogue rules or by the two fleet listener methods, which are registered
 * on accept and removed on ending. Success stores a permanent completion flag and, after a short
 * delay, asks the dynasty seeker manager to create its intel.
 */
package data.scripts.campaign.dynastyseeker;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.impl.campaign.missions.hub.HubMissionWithSearch;
import com.fs.starfarer.api.impl.campaign.missions.hub.HubMissionWithTriggers;
import com.fs.starfarer.api.impl.campaign.missions.hub.ReqMode;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.string.HighlightedTextParser;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.awt.Color;
import java.util.List;
import java.util.Map;

public class AL_InvitationFromSeekerMission extends HubMissionWithSearch implements FleetEventListener {
    /**
     * FAILED_BETRAY is the failure stage that carries a penalty, and FAILED_DESPAWN is the failure
     * stage without one; COMPLETED is the success stage.
     */
    public static enum Stage {
        TALKING_TO_SEEKER,
        SEARCHING_FOR_FLEET,
        BACKING_TO_SEEKER,
        COMPLETED,
        FAILED_BETRAY,
        FAILED_DESPAWN,
    }
    
    public static final String MISSION_ID = "AL_mission_ifs";
    public static final String MISSION_REF = "$" + MISSION_ID + "_ref";
    public static final String MARKET_FLAG = "$" + MISSION_ID + "_seeker_location";
    /**
     * The same key holds the global fleet reference and marks the fleet as important, and the
     * listener methods use it to recognise the mission fleet from its memory.
     */
    public static final String FLEET_FLAG = "$" + MISSION_ID + "_fleet";
    public static final String MEM_MISSION_COMPLETED = "$" + MISSION_ID + "Completed";

    /**
     * Both fields are set in create and read by the map and description code, so they are non-null
     * once create has returned true.
     */
    MarketAPI seekerMarket;
    PlanetAPI hidePlanet;

    /**
     * Returns false, and so creates no mission, if the global reference is taken or if no market
     * or planet matches.
     */
    protected boolean create(MarketAPI createdAt, boolean barEvent) {

        // Fails if the global reference is already taken
        if (!setGlobalReference(MISSION_REF)) {
            return false;
        }

        // Set mission stages. Unless set otherwise, missions start at the first stage.
        setStartingStage(Stage.TALKING_TO_SEEKER);
        setSuccessStage(Stage.COMPLETED);
        setFailureStage(Stage.FAILED_BETRAY);
        setNoPenaltyFailureStage(Stage.FAILED_DESPAWN);
        // Each flag below is a global memory key; setting it to true moves the mission to the
        // paired stage, and the listener methods below set the vanished and despawn flags
        // themselves.
        setStageOnGlobalFlag(Stage.SEARCHING_FOR_FLEET, "$" + MISSION_ID + "_startSearching");
        setStageOnGlobalFlag(Stage.BACKING_TO_SEEKER, "$" + MISSION_ID + "_fleet_vanished");
        setStageOnGlobalFlag(Stage.FAILED_BETRAY, "$" + MISSION_ID + "_failed_betray");
        setStageOnGlobalFlag(Stage.FAILED_DESPAWN, "$" + MISSION_ID + "_failed_despawn");
        setStageOnGlobalFlag(Stage.COMPLETED, "$" + MISSION_ID + "_complete");

        // Set intel info of this mission
        setNoAbandon();
        setNoRepChanges();
        setStoryMission();

        // Set mission requirements
        requireMarketFaction("approlight", "neutral");
        requireMarketNotHidden();
        requireMarketNotInHyperspace();
        preferMarketInDirectionOfOtherMissions();
        preferMarketHasSpaceport();

        // The require calls above must match, while the prefer calls only rank the candidates.
        seekerMarket = pickMarket();
        if (seekerMarket == null)
            return false;
        makeImportant(seekerMarket, MARKET_FLAG, Stage.TALKING_TO_SEEKER, Stage.BACKING_TO_SEEKER);

        requireSystemTags(ReqMode.NOT_ANY, "system_already_used_for_story");

        // Pick the planet the fleet patrols around
        preferSystemWithinRangeOf(seekerMarket.getLocationInHyperspace(), 10.0f, 30.0f);
        preferSystemWithinRangeOf(seekerMarket.getLocationInHyperspace(), 10.0f, 45.0f);
        preferSystemUnexplored();
        preferSystemNotPulsar();

        requirePlanetNotGasGiant();
        requirePlanetNotStar();
        preferPlanetUnsurveyed();
        hidePlanet = pickPlanet(true);
        if (hidePlanet == null)
            return false;


        // This trigger fires only on entering SEARCHING_FOR_FLEET, so the fleet and its global
        // reference do not exist before then.
        beginStageTrigger(Stage.SEARCHING_FOR_FLEET);
        triggerCreateFleet(HubMissionWithTriggers.FleetSize.VERY_LARGE, HubMissionWithTriggers.FleetQuality.HIGHER,
                "approlight", "patrolLarge", hidePlanet);
        // The fleet is generated from approlight's patrol template but flies under the pirate
        // faction, and its name carries no faction prefix.
        triggerSetFleetFaction("pirates");
        triggerSetFleetOfficers(HubMissionWithTriggers.OfficerNum.MORE, HubMissionWithTriggers.OfficerQuality.DEFAULT);
        triggerFleetSetNoFactionInName();
        triggerFleetSetName(Constants.ds_i18n.get("ifs_fleet_name"));
        triggerAutoAdjustFleetStrengthMajor();
        triggerMakeFleetIgnoreOtherFleets();
        triggerMakeFleetIgnoredByOtherFleets();
        triggerMakeNoRepImpact();
        triggerMakeNonHostile();
        // The fleet spawns 50 units from the planet with a patrol leash of 30.
        triggerPickLocationAroundEntity(hidePlanet, 50.0f);
        triggerFleetSetPatrolLeashRange(30.0f);
        triggerSaveGlobalFleetRef(FLEET_FLAG);
        triggerFleetMakeImportant(FLEET_FLAG, Stage.SEARCHING_FOR_FLEET);
        triggerOrderFleetPatrol(hidePlanet);
        // Because the fleet never despawns on its own, it leaves only through battle or other
        // removal, both of which the listener methods handle.
        triggerFleetNoAutoDespawn();
        triggerSpawnFleetAtPickedLocation(FLEET_FLAG, MISSION_REF);
        endTrigger();

        beginStageTrigger(Stage.TALKING_TO_SEEKER);
        endTrigger();

        beginStageTrigger(Stage.COMPLETED);
        triggerSetGlobalMemoryValuePermanent(MEM_MISSION_COMPLETED, true);
        // The 0.3 delay runs this after the completion flag is stored, and the isIntelCreated
        // check keeps a second intel from being created.
        triggerRunScriptAfterDelay(0.3f, new Script() {
            @Override
            public void run() {
                if (!AL_DynastySeekerManager.getInstance().isIntelCreated()) {
                    AL_DynastySeekerManager.checkAndCreateIntel();
                }
            }
        });
        endTrigger();
        
        return true;
    }
    
    @Override
    protected void updateInteractionDataImpl() {
        super.updateInteractionDataImpl();
    }

    @Override
    protected boolean callAction(String action, String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params,
            Map<String, MemoryAPI> memoryMap) {
        return super.callAction(action, ruleId, dialog, params, memoryMap);
    }

    @Override
    public void acceptImpl(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        // Registering here lets fleet despawn and battle events reach this mission; notifyEnding
        // unregisters it, so ended missions stop reacting.
        Global.getSector().getListenerManager().addListener(this);
    }
    
    @Override
    protected void notifyEnding() {
        Global.getSector().getListenerManager().removeListener(this);
        super.notifyEnding();
    }
    
    @Override
    protected void endFailureImpl(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        super.endFailureImpl(dialog, memoryMap);
        // Failure writes the same completed key as success, though without the permanent flag, so
        // checks on that key see the mission as finished either way.
        Global.getSector().getMemoryWithoutUpdate().set(MEM_MISSION_COMPLETED, true);
    }

    // FleetEventListener
    public void reportFleetDespawnedToListener(CampaignFleetAPI fleet,
            CampaignEventListener.FleetDespawnReason reason,
            Object param) {
        // Despawns during any other stage are ignored, so losing the fleet after it has vanished
        // cannot fail the mission.
        if (isDone() || !(getCurrentStage() == Stage.SEARCHING_FOR_FLEET))
            return;

        // Only the fleet this mission spawned matters
        if (fleet.getMemoryWithoutUpdate().contains(FLEET_FLAG)) {
            // If the fleet was destroyed in a battle the player took part in
            if (reason == CampaignEventListener.FleetDespawnReason.DESTROYED_BY_BATTLE
                    && ((BattleAPI)param).isPlayerInvolved()) {
                // For DESTROYED_BY_BATTLE the param is cast to BattleAPI. Only a battle involving
                // the player advances the mission to BACKING_TO_SEEKER.
                getGlobalMemory().set("$" + MISSION_ID + "_fleet_vanished", true);
            } else {
                // Otherwise the fleet is gone some other way and the mission fails without penalty.
                getGlobalMemory().set("$" + MISSION_ID + "_failed_despawn", true);
            }
        }
    }

    /**
     * Unlike the despawn handler, this checks no stage, only isDone. A battle counts as recent
     * when the player took part or the fleet is in the player's location within 2000 units.
     */
    public void reportBattleOccurred(CampaignFleetAPI fleet, CampaignFleetAPI primaryWinner, BattleAPI battle) {
        if (isDone() || fleet == null)
            return;
        float dist = Misc.getDistance(fleet, Global.getSector().getPlayerFleet());
        boolean recent = battle.isPlayerInvolved() || (fleet.isInCurrentLocation() && dist < 2000f);
        
        // A mission fleet in a battle that is not recent fails without penalty if it is in station
        // mode without a flagship, or not in station mode but still with one. For example, a
        // normal fleet that keeps its flagship after a battle far from the player ends the mission
        // here.
        if (fleet.getMemoryWithoutUpdate().contains(FLEET_FLAG) && battle.isInvolved(fleet) && !recent && ((fleet.isStationMode() && fleet.getFlagship() == null)
                || (!fleet.isStationMode() && fleet.getFlagship() != null))) {
            getGlobalMemory().set("$" + MISSION_ID + "_failed_despawn", true);
            return;
        }

        // When the player is involved or close by, a mission fleet on the opposing side that has
        // lost its flagship counts as vanished, which moves the mission back to the seeker.
        if (recent && battle.isInvolved(fleet) && !battle.onPlayerSide(fleet)
                && fleet.getMemoryWithoutUpdate().contains(FLEET_FLAG)
                && fleet.getFlagship() == null) {
            getGlobalMemory().set("$" + MISSION_ID + "_fleet_vanished", true);
        }
    }

    @Override
    public String getBaseName() {
        return Constants.ds_i18n.get("ifs_mission_name");
    }
    
    @Override
    public SectorEntityToken getMapLocation(SectorMapAPI map, Object stageKey) {
        // During the search the map points at the patrolled planet; other stages use the default
        // location, such as the seeker market marked important in create.
        if(stageKey == Stage.SEARCHING_FOR_FLEET)
            return hidePlanet;
        return super.getMapLocation(map, stageKey);
    }

    @Override
    public void addDescriptionForNonEndStage(TooltipMakerAPI info, float width, float height) {
        Stage stage = (Stage) getCurrentStage();
        Color highlight = Misc.getHighlightColor();
        Color textColor = Misc.getTextColor();
        float pad = 10f;

        // The seeker portrait spans the full width at a height of 128, above the stage text.
        info.addImage(SpriteUtils.getSpriteName("portraits", "portraits_DynastySeeker"), width, 128, 3f);
        info.addSpacer(pad);


        switch (stage) {
            case TALKING_TO_SEEKER:
                HighlightedTextParser.parse(Constants.ds_i18n.get("ifs_stage_talking_desc"))
                    .addPara(info, pad, textColor, highlight);
                // The quoted line uses the large insignia font and italics, and the font is reset
                // afterwards so later paragraphs are not affected.
                info.setParaInsigniaLarge();
                HighlightedTextParser.parse(Constants.ds_i18n.get("ifs_stage_talking_desc1"), seekerMarket.getName()).addPara(info, pad, textColor, highlight).italicize();
                info.setParaFontDefault();
                break;
            case SEARCHING_FOR_FLEET:
                HighlightedTextParser.parse(Constants.ds_i18n.get("ifs_stage_searching_desc"), hidePlanet.getName()).addPara(info, pad, textColor, highlight);
                // The reference is null before the spawn trigger runs, in which case no ship list
                // is drawn.
                CampaignFleetAPI fleet = (CampaignFleetAPI) getGlobalMemory().get(FLEET_FLAG);
                if (fleet != null) {
                    int numShips = fleet.getNumMembersFast();
                    // Seven columns each a seventh of the width, with numShips / 7 + 1 rows; 10
                    // ships give 2 rows, and 14 ships give 3 rows, the last one empty.
                    int col = 7;
                    info.addShipList(col, numShips / col + 1, width / 7f, fleet.getFaction().getBaseUIColor(),
                            fleet.getFleetData().getMembersListCopy(), pad);
                }
                break;
            case BACKING_TO_SEEKER:
                HighlightedTextParser.parse(Constants.ds_i18n.get("ifs_stage_backing_desc"), seekerMarket.getName()).addPara(info, pad, textColor, highlight);
                break;
            default:
                break;
        }
        
        // The base class adds its own description below the stage-specific text.
        super.addDescriptionForNonEndStage(info, width, height);
    }

    @Override
    public boolean addNextStepText(TooltipMakerAPI info, Color tc, float pad) {
        Stage stage = (Stage) getCurrentStage();
        Color highlight = Misc.getHighlightColor();
        switch (stage) {
            case TALKING_TO_SEEKER:
                // The market name fills the highlighted slot of the localized line; the other
                // stages do the same with the planet or market name.
                info.addPara(Constants.ds_i18n.get("ifs_stage_talking_short"), pad, tc, highlight, seekerMarket.getName());
                break;
            case SEARCHING_FOR_FLEET:
                info.addPara(Constants.ds_i18n.get("ifs_stage_searching_short"), pad, tc, highlight, hidePlanet.getName());
                break;
            case BACKING_TO_SEEKER:
                info.addPara(Constants.ds_i18n.get("ifs_stage_backing_short"), pad, tc, highlight, seekerMarket.getName());
                break;
            default:
                break;
        }
        // The stage line is added first, and the result comes from the base class.
        return super.addNextStepText(info, tc, pad);
    }
}
