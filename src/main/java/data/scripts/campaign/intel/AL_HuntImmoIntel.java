/*
 * Runs a timed hunt: the constructor picks a remote planet as a hideout, spawns a target fleet
 * there and registers itself both as a sector script and as that fleet's event listener. Each
 * frame advanceImpl counts days, switches the fleet's faction depending on whether it shares the
 * player's location, and after 120 days fails the hunt once the fleet is out of view. Battle and
 * despawn callbacks settle the outcome in the shared result field, and a player victory moves the
 * HuntItemData reward into the ration center and the ration card. Every path that sets result then
 * calls cleanUpFleetAndEndIfNecessary, and the tooltip methods read result to choose what they
 * show.
 */
package data.scripts.campaign.intel;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.characters.RelationshipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.impl.campaign.intel.PersonBountyIntel.BountyResult;
import com.fs.starfarer.api.impl.campaign.intel.PersonBountyIntel.BountyResultType;
import com.fs.starfarer.api.impl.campaign.procgen.Constellation;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.campaign.AL_OriginemManager;
import data.scripts.campaign.il.IL_FleetFactory;
import data.scripts.campaign.ration.AL_RationCardData;
import data.scripts.campaign.ration.AL_RationCenterManager;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL_RandomData;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.lazywizard.lazylib.MathUtils;

/**
 * Acts as the intel entry, as the per-frame script that times the hunt, and as the listener on the
 * target fleet, so one object holds all mission state.
 */
public class AL_HuntImmoIntel extends BaseIntelPlugin implements EveryFrameScript, FleetEventListener {
    /**
     * The target fleet, or null once cleanup has released it; the null check in later calls keeps
     * them from touching a fleet that is already leaving.
     */
    private CampaignFleetAPI fleet;
    private PersonAPI person;

    /**
     * The planet the fleet orbits; it stays null only when no suitable system or planet was found,
     * in which case the intel ends at once.
     */
    private SectorEntityToken hideoutLocation = null;
    private float elapsedDays;
    /**
     * Days the hunt lasts, counted against elapsedDays; the remaining time shown in the bullet
     * points is duration minus elapsedDays.
     */
    private float duration = 120;
    /**
     * Stays null while the hunt is open; the first callback that sets it wins, because every
     * handler returns early when it is already set.
     */
    private BountyResult result = null;
    private HuntItemData huntData;

    /**
     * The order matters: spawnFleet needs the hideout, and if either step ends the intel the
     * script is never registered. huntData is assigned only after both steps succeed.
     */
    public AL_HuntImmoIntel(HuntItemData huntData) {
        pickHideoutLocation();
        if (isDone())
            return;
        spawnFleet();
        if (isDone())
            return;
        Global.getSector().addScript(this);
        this.huntData = huntData;
    }

    // 船队不在玩家所在位置时，转为中立船队
    @Override
    protected void advanceImpl(float amount) {
        // Converts the frame's real time into game days so the limit is measured on the campaign
        // clock.
        float days = Global.getSector().getClock().convertToDays(amount);
        elapsedDays += days;

        // Timeout is deferred while the fleet sits in the player's location, so it never vanishes
        // in front of the player; it fires on the first frame after the player leaves.
        if (elapsedDays >= duration && !isDone() && (fleet == null || !fleet.isInCurrentLocation())) {
            result = new BountyResult(BountyResultType.END_TIME, 0, null);
            sendUpdateIfPlayerHasIntel(result, false);
            // Only the timeout path costs relationship; losing the target to others or to a
            // despawn does not.
            failAndDisappointOri();
            cleanUpFleetAndEndIfNecessary();
            return;
        }

        if (fleet != null) {
            // Each call to setFaction happens only when the faction differs, so the switch runs
            // once per change of location rather than every frame.
            if (fleet.isInCurrentLocation() && !fleet.getFaction().getId().equals("immortallight")) {
                fleet.setFaction("immortallight", true);
            } else if (!fleet.isInCurrentLocation() && !fleet.getFaction().getId().equals("neutral")) {
                fleet.setFaction("neutral", true);
            }
        }
    }

    @Override
    public void reportFleetDespawnedToListener(CampaignFleetAPI despawned,
            CampaignEventListener.FleetDespawnReason reason, Object param) {
        // This guard also swallows the despawn that cleanup itself orders, since result is already
        // set by then.
        if (isDone() || result != null)
            return;

        if (fleet == despawned) {
            // The despawned fleet gets a fresh random commander, so it no longer has the commander
            // that person refers to.
            despawned.setCommander(despawned.getFaction().createRandomPerson());
            result = new BountyResult(BountyResultType.END_OTHER, 0, null);
            sendUpdateIfPlayerHasIntel(result, false);
            cleanUpFleetAndEndIfNecessary();
        }
    }

    @Override
    public void reportBattleOccurred(CampaignFleetAPI fleet, CampaignFleetAPI primaryWinner, BattleAPI battle) {
        if (isDone() || result != null)
            return;

        if (battle.isInvolved(fleet) && !battle.isPlayerInvolved()) {
            // The target counts as defeated below a quarter of its starting fleet points, rounded:
            // with $startFP 120 the threshold is 30, so 29 points left is a defeat and 30 is not.
            boolean defeated = fleet.getFleetPoints() < Math
                    .round((Integer) fleet.getMemoryWithoutUpdate().get("$startFP") * 0.25f);
            if (defeated) {
                result = new BountyResult(BountyResultType.END_OTHER, 0, null);
                sendUpdateIfPlayerHasIntel(result, false);
                cleanUpFleetAndEndIfNecessary();
                return;
            }
        }

        // Only a battle where the player fought against the target pays out; a target beaten by
        // others ends the hunt with END_OTHER and no reward.
        if (battle.isPlayerInvolved() && battle.isInvolved(fleet) &&
                !battle.onPlayerSide(fleet)) {
            boolean defeated = fleet.getFleetPoints() < Math
                    .round((Integer) fleet.getMemoryWithoutUpdate().get("$startFP") * 0.25f);
            if (defeated) {
                result = new BountyResult(BountyResultType.END_PLAYER_BOUNTY, 0, null);
                sendUpdateIfPlayerHasIntel(result, false);
                cleanUpFleetAndEndIfNecessary();
                succeed();
            }
        }
    }

    /**
     * Pays the reward: the hunt cargo goes into the ration center's stock and the gil amount is
     * credited to the current ration card.
     */
    private void succeed() {
        AL_RationCenterManager.getInstance().getRationCenterCargo().addAll(huntData.getCargo());
        AL_RationCardData.getCurCardData().increase(huntData.getGil());
    }

    private void pickHideoutLocation() {
        WeightedRandomPicker<StarSystemAPI> systemPicker = new WeightedRandomPicker<>();

        // Each system's pick weight is planet-based points times a tag weight times the distance
        // left to 50000 from the sector origin. For example, 4 planets, two with a hazard-0
        // market, give 4 + 10 = 14 points; with the ruins tag (5) at distance 20000 the weight is
        // 14 × 5 × 30000 = 2,100,000.
        for (StarSystemAPI system : Global.getSector().getStarSystems()) {
            float weight = 0f;
            if (system.hasPulsar())
                continue;

            // A system that has none of these tags keeps weight 0 and is skipped below.
            if (system.hasTag("theme_misc_skip"))
                weight = 1f;
            else if (system.hasTag("theme_misc"))
                weight = 3f;
            else if (system.hasTag("theme_remnant_no_fleets"))
                weight = 3f;
            else if (system.hasTag("theme_ruins"))
                weight = 5f;
            else if (system.hasTag("theme_remnant_destroyed"))
                weight = 3f;
            else if (system.hasTag("theme_core_unpopulated"))
                weight = 1f;

            // Any market that is not hidden disqualifies the whole system, regardless of its tag.
            for (MarketAPI market : Misc.getMarketsInLocation(system)) {
                if (!market.isHidden()) {
                    weight = 0f;
                    break;
                }
            }

            if (Misc.getDistanceToPlayerLY(system.getLocation()) < Global.getSettings()
                    .getFloat("personBountyNoSpawnRangeAroundPlayerLY")) {
                weight = 0f;
            }

            if (weight <= 0)
                continue;

            // Planet count is the base score, and the star counts toward it; low-hazard markets on
            // non-star planets add 5, 3 or 1 on top.
            float points = system.getPlanets().size();

            for (PlanetAPI planet : system.getPlanets()) {
                if (planet.isStar())
                    continue;
                MarketAPI market = planet.getMarket();
                if (market != null) {
                    float hazard = market.getHazardValue();
                    if (hazard <= 0)
                        points += 5;
                    else if (hazard <= 0.25f)
                        points += 3;
                    else if (hazard <= 0.5f)
                        points += 1;
                }
            }

            // Systems 50000 or more from the origin get weight 0, so the picker never chooses
            // them.
            systemPicker.add(system, points * weight * Math.max(0, 50000 - system.getLocation().length()));
        }

        StarSystemAPI pick = systemPicker.pick();
        if (pick != null) {
            WeightedRandomPicker<SectorEntityToken> locationPicker = new WeightedRandomPicker<>();
            for (SectorEntityToken planet : pick.getPlanets()) {
                if (planet.isStar())
                    continue;
                // Only planets with no market, or with a market that holds just planet conditions,
                // may host the hideout.
                if (planet.getMarket() != null && !planet.getMarket().isPlanetConditionMarketOnly())
                    continue;
                locationPicker.add(planet);
            }
            hideoutLocation = locationPicker.pick();
        }

        // Reached when there was no eligible system or no eligible planet in the one picked; the
        // constructor sees isDone and stops before spawning.
        if (hideoutLocation == null) {
            endImmediately();
        }
    }

    private void spawnFleet() {
        // The second argument is drawn from 2 to 3 each time, so fleets differ from one hunt to
        // the next.
        fleet = IL_FleetFactory.generateImmortalLightFleet("TARGET", MathUtils.getRandomNumberInRange(2f, 3f));

        if (fleet.getCommander() != null)
            person = fleet.getCommander();
        else
            person = fleet.getFaction().createRandomPerson();

        fleet.getMemoryWithoutUpdate().set("$isPirate", true);
        fleet.setNoFactionInName(true);
        fleet.setFaction("neutral", true);
        // Stores the starting fleet points that reportBattleOccurred compares against to decide
        // defeat.
        fleet.getMemoryWithoutUpdate().set("$startFP", fleet.getFleetPoints());
        fleet.getMemoryWithoutUpdate().set("$hunted", true);
        Misc.makeImportant(fleet, "AL_huntimmo");

        hideoutLocation.getContainingLocation().addEntity(fleet);
        fleet.addEventListener(this);

        fleet.getFleetData().sort();
        // Places the fleet 500 units off the hideout on each axis rather than on top of it.
        fleet.setLocation(hideoutLocation.getLocation().x - 500, hideoutLocation.getLocation().y + 500);
        // The very long duration keeps the fleet orbiting until cleanup replaces the assignment.
        fleet.getAI().addAssignment(FleetAssignment.ORBIT_AGGRESSIVE, hideoutLocation, 1000000, null);
    }

    @Override
    public void createSmallDescription(TooltipMakerAPI info, float width, float height) {
        Color h = Misc.getHighlightColor();
        Color g = Misc.getGrayColor();
        float opad = 3f;
        float pad = 10f;

        info.addImage(person.getPortraitSprite(), width, 128, pad);

        String para = Constants.intel_i18n.format("huntImmo_person");
        info.addPara(para, pad);
        addBulletPoints(info, ListInfoMode.IN_DESC);

        // Once a result exists the text depends on its type; the hideout and ship preview below
        // appear only while the hunt is open.
        if (result != null) {
            if (result.type == BountyResultType.END_PLAYER_BOUNTY) {
                info.addPara(Constants.intel_i18n.get("huntImmo_succeed0"), pad * 2f);
                huntData.show(info, 5f);
                info.addPara(Constants.intel_i18n.get("huntImmo_succeed1"), pad * 2f);
                bullet(info);
                AL_RationCardData.addGilGainText(info, huntData.getGil());
                if (!AL_RationCardData.doesPlayerHasCard())
                    info.addPara(Constants.intel_i18n.get("huntImmo_succeed_warning"), 0f);
                unindent(info);
            } else if (result.type == BountyResultType.END_TIME) {
                para = Constants.intel_i18n.format("huntImmo_endTime");
                info.addPara(para, pad);
            } else {
                para = Constants.intel_i18n.format("huntImmo_endOther");
                info.addPara(para, pad);
            }
        }

        if (result == null) {
            if (hideoutLocation != null) {
                para = Constants.intel_i18n.format("huntImmo_hidePosition", hideoutLocation.getStarSystem().getName(),
                        hideoutLocation.getName());
                info.addPara(para, pad);
            }

            int cols = 7;
            float w = width / cols;

            boolean inflatedHere = false;
            // An uninflated fleet lacks ship details for the preview, so it is inflated just for
            // this call and deflated at the end. The faction set here stays until advanceImpl sets
            // it again according to location.
            if (!fleet.isInflated()) {
                fleet.setFaction("immortallight", true);
                fleet.inflateIfNeeded();
                inflatedHere = true;
            }

            List<FleetMemberAPI> leftovers = new ArrayList<>();

            // Seeding from the commander's name makes the same ships appear each time the tooltip
            // is rebuilt.
            Random random = new Random(person.getNameString().hashCode() * 170000L);
            List<FleetMemberAPI> members = fleet.getFleetData().getMembersListCopy();
            int max = 7;
            outer: for (FleetMemberAPI member : members) {
                if (leftovers.size() >= max)
                    break outer;

                if (member.isFighterWing())
                    continue outer;

                // Chance to show a ship is its fleet points over 20 plus 7 divided by the fleet
                // size. With 14 members, a 10-point ship gets 0.5 + 0.5 = 1.0 and always shows, a
                // 4-point ship gets 0.7. The flagship's 1 always passes, since nextFloat is below
                // 1.
                float p = (member.getFleetPointCost() / 20f) + (max / (float) members.size());
                if (member.isFlagship()) {
                    p = 1;
                }
                if (random.nextFloat() > p)
                    continue outer;
                // Copies are shown so that captain changes stay off the real fleet's members.
                FleetMemberAPI copy = Global.getFactory().createFleetMember(FleetMemberType.SHIP, member.getVariant());
                if (member.isFlagship()) {
                    copy.setCaptain(person);
                }
                leftovers.add(copy);
            }

            if (!leftovers.isEmpty()) {
                info.addPara(Constants.intel_i18n.format("huntImmo_shipSize"), pad);
                info.addShipList(cols, 1, w, getFactionForUIColors().getBaseUIColor(), leftovers, pad);

                // Estimates the unseen ships as the hidden count times 1 to 1.5, then rounds down
                // to 0, 5, 10 or 20. For example, 16 members with 7 shown gives 9 × 1.2 = 10.8,
                // rounded to 11, reported as 10.
                int shipSize = Math.round((members.size() - leftovers.size()) * (1f + random.nextFloat() * 0.5f));
                if (shipSize < 5)
                    shipSize = 0;
                else if (shipSize < 10)
                    shipSize = 5;
                else if (shipSize < 20)
                    shipSize = 10;
                else
                    shipSize = 20;
                para = Constants.intel_i18n.format("huntImmo_shipSize2");
                info.addPara(para, pad, h, shipSize + "");
            }

            if (inflatedHere) {
                fleet.deflate();
            }
        }
    }

    @Override
    public void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode) {
        Color h = Misc.getHighlightColor();
        Color g = Misc.getGrayColor();
        Color c = getTitleColor(mode);
        float opad = 3f;
        float pad = 10f;

        info.addPara(getName(), c, 0f);
        addBulletPoints(info, mode);
    }

    @Override
    protected void addBulletPoints(TooltipMakerAPI info, ListInfoMode mode) {
        Color h = Misc.getHighlightColor();
        Color g = Misc.getGrayColor();
        float opad = 3f;
        float pad = 10f;

        if (mode == ListInfoMode.IN_DESC) {

        }

        Color tc = getBulletColorForMode(mode);

        bullet(info);

        boolean isUpdate = getListInfoParam() != null;

        // While open, the bullet shows the days left; after an outcome only a player success adds
        // a line.
        if (result == null) {
            addDays(info, Constants.intel_i18n.format("short_remain"), duration - elapsedDays, tc);
            unindent(info);
        } else {
            switch (result.type) {
                case END_PLAYER_BOUNTY:
                    info.addPara(Constants.intel_i18n.format("huntImmo_succeed"), opad);
                    break;
                default:
                    break;
            }
            unindent(info);
        }
    }

    @Override
    public String getName() {
        // Player outcomes are labelled completed and time or other outcomes failed; while open, or
        // for any other type, the bare event name is returned.
        if (result != null) {
            switch (result.type) {
                case END_PLAYER_BOUNTY:
                case END_PLAYER_NO_BOUNTY:
                case END_PLAYER_NO_REWARD:
                    return Constants.intel_i18n.format("huntImmo_eventName") + " - " + Constants.intel_i18n.format("short_completed");
                case END_TIME:
                case END_OTHER:
                    return Constants.intel_i18n.format("huntImmo_eventName") + " - " + Constants.intel_i18n.format("short_failed");
            }
        }
        return Constants.intel_i18n.format("huntImmo_eventName");
    }

    private void failAndDisappointOri() {
        // Because of the absolute value, a negative relation also moves down: -0.5 becomes -0.6.
        RelationshipAPI rel = AL_OriginemManager.getOriginem().getRelToPlayer();
        // The relation drops by 20% of the size of its current value, so 0.5 becomes 0.4.
        rel.adjustRelationship(-Math.abs(rel.getRel()) * 0.2f, null);
    }

    @Override
    public void notifyEnding() {
        super.notifyEnding();
        // Releasing the fleet here covers endings that did not come from a battle, despawn or
        // timeout.
        cleanUpFleetAndEndIfNecessary();
    }

    @Override
    protected void notifyEnded() {
        super.notifyEnded();
        // Removes the script registered in the constructor, so advanceImpl stops running once the
        // intel is over.
        Global.getSector().removeScript(this);
    }

    private void cleanUpFleetAndEndIfNecessary() {
        if (fleet != null) {
            Misc.makeUnimportant(fleet, "AL_huntimmo");
            fleet.clearAssignments();
            // With a hideout the fleet flies there before despawning instead of vanishing in
            // place.
            if (hideoutLocation != null) {
                fleet.getAI().addAssignment(FleetAssignment.GO_TO_LOCATION_AND_DESPAWN, hideoutLocation, 1000000,
                        null);
            } else {
                fleet.despawn();
            }

            // Clearing the field makes later calls skip the fleet block, so cleanup is safe to
            // reach more than once.
            fleet = null;
        }

        // The guard keeps a repeat call, such as the one from notifyEnding, from starting another
        // delayed end.
        if (!isEnding() && !isEnded()) {
            endAfterDelay();
        }
    }

    @Override
    public String getSortString() {
        return Constants.intel_i18n.format("sort_originemMissions");
    }

    @Override
    public Set<String> getIntelTags(SectorMapAPI map) {
        Set<String> tags = super.getIntelTags(map);
        tags.add("Originem");
        tags.add("immortallight");
        return tags;
    }

    @Override
    public SectorEntityToken getMapLocation(SectorMapAPI map) {
        SectorEntityToken entity = hideoutLocation;
        Constellation c = hideoutLocation.getConstellation();
        // Prefers the constellation's label on the map, falling back to the hideout itself when
        // there is no constellation, map or label.
        if (c != null && map != null) {
            SectorEntityToken test = map.getConstellationLabelEntity(c);
            if (test != null)
                entity = test;
        }
        return entity;
    }

    @Override
    public String getSmallDescriptionTitle() {
        return getName();
    }

    @Override
    public String getIcon() {
        return person.getPortraitSprite();
    }

    /**
     * The reward for a successful hunt, fixed when the data is built and paid out by succeed.
     */
    public static class HuntItemData {
        private CargoAPI cargo;
        private float gil;

        public HuntItemData() {
            // Both the cargo and the gil are drawn from the random source returned by
            // AL_RandomData.getMonthRandom.
            Random monthRandom = AL_RandomData.getMonthRandom();
            cargo = AL_RationCenterManager.pickRandomLocked(monthRandom, 2);
            // nextInt(751) returns 0 to 750, so gil ranges from 250 to 1000 inclusive.
            gil = 250 + monthRandom.nextInt(751);
        }

        public void show(TooltipMakerAPI api, float height) {
            api.showCargo(cargo, 10, true, height);
        }

        public CargoAPI getCargo() {
            return cargo;
        }

        public float getGil() {
            return gil;
        }
    }
}
