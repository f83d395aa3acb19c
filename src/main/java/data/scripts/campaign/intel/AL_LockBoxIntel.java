/*
 * Places a lockbox special item in two places: a hidden supply cache in a remote star system
 * guarded by a pirate fleet, and one unit in a randomly weighted black market. The constructor
 * runs spawnPirateFleet and then addToBlackMarket, and ends the intel at once if either one placed
 * nothing. Each frame, advanceImpl ends the intel once the shared LockBoxData progress reaches
 * MAX_PROGRESS. It also moves the black-market copy into a new cache if that market stops being a
 * live market, and switches the guard fleet between pirate and neutral factions by whether it is
 * in the player's location. LockBoxData keeps the unlock counter in sector persistent data, so all
 * instances share it.
 */
package data.scripts.campaign.intel;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.fleets.FleetFactoryV3;
import com.fs.starfarer.api.impl.campaign.fleets.FleetParamsV3;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec;
import com.fs.starfarer.api.impl.campaign.procgen.themes.BaseThemeGenerator;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.campaign.fleet.AL_GuardEntityFleetAI;
import data.scripts.utils.AL.string.I18nUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.lazywizard.lazylib.MathUtils;

public class AL_LockBoxIntel extends BaseIntelPlugin implements EveryFrameScript{
    /**
     * Marks the market that received the lockbox. It is unset when the item is moved into a cache,
     * so the cache is created only once.
     */
    public static final String MEM_LB = "$AL_lbmarket";
    private StarSystemAPI pirateFleetSystem;
    private MarketAPI blackMarket;
    private CampaignFleetAPI fleet;
    private static final I18nUtils.I18nSection SECTION = new I18nUtils.I18nSection("AL_intel", "lb", true);

    @Override
    protected void advanceImpl(float amount) {
        // Progress lives in LockBoxData rather than in this intel, so whatever code calls
        // advanceProgress also decides when this intel ends.
        if(!isEnded() && !isEnding() && LockBoxData.getData().isTotallyUnlocked()) {
            endAfterDelay();
        }

        // Triggers when the chosen market has left the economy or is only a condition market, and
        // only while the MEM_LB flag is still set.
        if(blackMarket!=null && (!blackMarket.isInEconomy()||blackMarket.isPlanetConditionMarketOnly()) && blackMarket.getMemoryWithoutUpdate().is(MEM_LB, true)) {
            blackMarket.getMemoryWithoutUpdate().unset(MEM_LB);
            Random r = new Random();
            // The new cache is placed in a random gap near the old market's primary entity, in the
            // same location, so the item can still be reached after the market is gone.
            BaseThemeGenerator.EntityLocation loc = BaseThemeGenerator.createLocationAtRandomGap(r, blackMarket.getPrimaryEntity(), 100);
            BaseThemeGenerator.AddedEntity entity = BaseThemeGenerator.addEntity(r, blackMarket.getContainingLocation(), loc, "supply_cache_small", "neutral");
            SalvageEntityGenDataSpec.DropData d = new SalvageEntityGenDataSpec.DropData();
            d.addSpecialItem("AL_lockboxpw", 1);

            d.value=1;
            entity.entity.addDropValue(d);
            Misc.makeImportant(entity.entity, "AL_lockBox");
        }

        if(fleet!=null) {
            // The guard shows as pirates only while it shares the player's location and is neutral
            // elsewhere. The equality checks avoid calling setFaction again on every frame.
            if(fleet.isInCurrentLocation()&&!fleet.getFaction().getId().equals("pirates")){
                fleet.setFaction("pirates", true);
            } else if (!fleet.isInCurrentLocation()&&!fleet.getFaction().getId().equals("neutral")){
                fleet.setFaction("neutral", true);
            }

            // Once the guard is destroyed the reference is dropped, and later frames skip this
            // block.
            if(!fleet.isAlive()) fleet = null;
        }
    }

    @Override
    protected void notifyEnded() {
        super.notifyEnded();
        Global.getSector().removeScript(this);
    }

    public static class LockBoxData {
        public static final int MAX_PROGRESS = 2;
        private static final String KEY = "AL_lbdata";
        /**
         * Reaches MAX_PROGRESS after two advanceProgress calls: 0, then 1, then 2.
         */
        public int unlockProcess = 0;

        /**
         * Creates the record on first use and stores it in persistent data, so later calls and
         * saved games get the same instance.
         */
        public static LockBoxData getData(){
            LockBoxData lb;
            if(!Global.getSector().getPersistentData().containsKey(KEY)) {
                lb = new LockBoxData();
                Global.getSector().getPersistentData().put(KEY, lb);
            } else {
                lb = (LockBoxData) Global.getSector().getPersistentData().get(KEY);
            }

            return lb;
        }

        public void advanceProgress(){
            unlockProcess++;
        }

        public boolean isTotallyUnlocked(){
            return unlockProcess>=MAX_PROGRESS;
        }
    }

    /**
     * The script is added even after endImmediately; notifyEnded removes it again.
     */
    public AL_LockBoxIntel() {
        spawnPirateFleet();
        addToBlackMarket();
        if(pirateFleetSystem==null||blackMarket==null){
            endImmediately();
        }
        Global.getSector().addScript(this);
    }

    private void spawnPirateFleet() {
        final StarSystemAPI s = pickSystem();
        if (s != null) {
            Random r = new Random();
            // Hides the cache at a hidden location in the chosen system and makes it important so
            // it shows for the player.
            BaseThemeGenerator.AddedEntity entity = BaseThemeGenerator.addEntity(r, s, BaseThemeGenerator.pickHiddenLocation(r, s, 70, null), "supply_cache_small", "neutral");
            SalvageEntityGenDataSpec.DropData d = new SalvageEntityGenDataSpec.DropData();
            d.addSpecialItem("AL_lockboxpw", 1);
            d.value=1;
            entity.entity.addDropValue(d);
            Misc.makeImportant(entity.entity, "AL_lockBox");
            // A random 25 to 40, times 8, becomes the fleet's combat points, so 200 to 320. For
            // example, 30 gives 240. The other point types are zero.
            int ma = MathUtils.getRandomNumberInRange(25,40);
            FleetParamsV3 p = new FleetParamsV3(
                    null,
                    null,
                    "pirates",
                    1f,
                    "patrolLarge",
                    ma*8f,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0
            );
            fleet = FleetFactoryV3.createFleet(p);
            s.spawnFleet(entity.entity, 0, 0, fleet);
            // The guard AI keeps the fleet tied to the cache entity it spawned on.
            fleet.addScript(new AL_GuardEntityFleetAI(fleet, entity.entity));
            pirateFleetSystem = s;
        }
    }

    /**
     * Skips remnant-themed systems, pulsars, systems with no star, systems with any non-hidden
     * market and systems within the player no-spawn range. Points start at the planet list size,
     * gain 5, 3 or 1 per market planet by hazard, and are multiplied by the theme weight and the
     * distance factor.
     */
    private StarSystemAPI pickSystem() {
        WeightedRandomPicker<StarSystemAPI> systems = new WeightedRandomPicker<>();
        for (StarSystemAPI system : Global.getSector().getStarSystems()) {
            if (system.hasTag("theme_remnant")) continue;
            if (system.hasPulsar()) continue;

            if (system.getStar() == null) continue;

            float weight = 1f;
            if (system.hasTag("theme_misc")) {
                weight = 3f;
            } else if (system.hasTag("theme_remnant_no_fleets")) {
                weight = 3f;
            } else if (system.hasTag("theme_ruins")) {
                weight = 5f;
            } else if (system.hasTag("theme_remnant_destroyed")) {
                weight = 3f;
            }

            // no spawning in systems with visible markets
            for (MarketAPI market : Misc.getMarketsInLocation(system)) {
                if (!market.isHidden()) {
                    weight = 0;
                    break;
                }
            }

            // no spawning in systems close to the player
            if (Misc.getDistanceToPlayerLY(system.getLocation())
                    < Global.getSettings().getFloat("personBountyNoSpawnRangeAroundPlayerLY")) {
                weight = 0;
            }

            // A zero weight from a visible market or from nearness to the player drops the system
            // completely.
            if (weight <= 0) continue;

            float points = system.getPlanets().size();
            for (PlanetAPI planet : system.getPlanets()) {
                if (!planet.isStar() && planet.getMarket() != null) {
                    float hazard = planet.getMarket().getHazardValue();
                    // Lower hazard adds more. For example, a ruins system (weight 5) with 4
                    // planets and one hazard-0 market scores (4 + 5) * 5 = 45 before the distance
                    // factor.
                    if (hazard <= 0) {
                        points += 5;
                    } else if (hazard <= 0.25f) {
                        points += 3;
                    } else if (hazard <= 0.5f) {
                        points += 1;
                    }
                }
            }

            points *= weight;


            // systems closer to the sector center weigh more
            points *= Math.max(1, 40000 - system.getLocation().length());
            // Continuing the example at 10000 units from the origin: 45 * (40000 - 10000) =
            // 1,350,000. Beyond 40000 units the factor stays at 1, so far systems still remain
            // possible picks.
            systems.add(system, points);
        }

        // Returns null when no system qualified, which leaves pirateFleetSystem null and makes the
        // constructor end the intel.
        return systems.pick();
    }

    /**
     * Only markets that have a black market submarket are candidates, weighted by stability and
     * halved for approlight. For example, stability 8 gives weight 8, or 4 if the market is
     * approlight. A market with stability 0 gets weight 0.
     */
    private void addToBlackMarket() {
        List<MarketAPI> mks = Global.getSector().getEconomy().getMarketsCopy();
        WeightedRandomPicker<MarketAPI> markets = new WeightedRandomPicker<>();
        FactionAPI approlight = Global.getSector().getFaction("approlight");
        for(MarketAPI mk: mks){
            float w = 1f;
            if(mk.hasSubmarket("black_market")) {
                if(mk.getFaction()==approlight){
                    w*=0.5f;
                }
                markets.add(mk, w*mk.getStabilityValue());
            }
        }
        MarketAPI pick = markets.pick();
        // With no candidate, blackMarket stays null and the constructor ends the intel.
        if (pick == null) return;
        pick.getSubmarket("black_market").getCargo().addSpecial(new SpecialItemData("AL_lockboxpw", null), 1);
        pick.getMemoryWithoutUpdate().set(MEM_LB, true);
        blackMarket = pick;
    }

    @Override
    public void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode) {
        Color h = Misc.getHighlightColor();
        Color g = Misc.getGrayColor();
        Color tc = getTitleColor(mode);
        float pad = 3f;
        float opad = 10f;
        info.addPara(getName(), tc, 0f);
        addBulletPoints(info, mode);
    }

    @Override
    public String getSmallDescriptionTitle() {
        return getName();
    }

    @Override
    public void createSmallDescription(TooltipMakerAPI info, float width, float height) {
        Color h = Misc.getHighlightColor();
        Color g = Misc.getGrayColor();
        Color tc = Misc.getTextColor();
        float pad = 3f;
        float opad = 10f;
        info.addPara(SECTION.format("summary"), pad);

        addBulletPoints(info, ListInfoMode.IN_DESC);
    }

    /**
     * In the description view the bullet spacing grows from 3 to 10. Both lines read
     * pirateFleetSystem and blackMarket, which the constructor has required to be set for the
     * intel to stay active.
     */
    protected void addBulletPoints(TooltipMakerAPI info, ListInfoMode mode) {
        Color h = Misc.getHighlightColor();
        Color g = Misc.getGrayColor();
        float pad = 3f;
        float opad = 10f;

        if (mode == ListInfoMode.IN_DESC) {
            pad = opad;
        }

        Color c = getBulletColorForMode(mode);

        bullet(info);
        boolean isUpdate = getListInfoParam() != null;

        info.addPara(SECTION.format("place1", this.pirateFleetSystem.getName()), pad);
        info.addPara(SECTION.format("place2", this.blackMarket.getStarSystem().getName(), this.blackMarket.getName()), pad);

        unindent(info);
    }

    @Override
    public Set<String> getIntelTags(SectorMapAPI map) {
        Set<String> tags = super.getIntelTags(map);
        tags.add("Story");
        return tags;
    }

    /**
     * Draws two arrows from the player fleet: one to the guarded system's center and one to the
     * black-market market.
     */
    @Override
    public List<ArrowData> getArrowData(SectorMapAPI map) {
        List<ArrowData> result = new ArrayList<>();
        CampaignFleetAPI fleet = Global.getSector().getPlayerFleet();

        ArrowData arrow = new ArrowData(fleet, pirateFleetSystem.getCenter());
        arrow.color = getFactionForUIColors().getBaseUIColor();
        ArrowData arrow2 = new ArrowData(fleet, blackMarket.getPrimaryEntity());
        arrow2.color = getFactionForUIColors().getBaseUIColor();
        result.add(arrow);
        result.add(arrow2);
        return result;
    }

    @Override
    public SectorEntityToken getMapLocation(SectorMapAPI map) {
        return Global.getSector().getPlayerFleet();
    }

    @Override
    public String getIcon() {
        return Global.getSettings().getSpriteName("intel","AL_lockBox");
    }

    @Override
    public String getName() {
        // The completed suffix appears as soon as ending starts, not only after the intel has
        // fully ended.
        return isEnded()||isEnding() ? SECTION.format("title") +" - "+ SECTION.nm_format("short_completed") : SECTION.format("title");
    }
}
