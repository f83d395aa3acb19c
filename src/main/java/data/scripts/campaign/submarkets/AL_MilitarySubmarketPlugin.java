/*
 * Runs a military market whose stock is rebuilt on player visits and which opens and closes on a
 * repeating seven-day cycle. advance() accumulates elapsed days into the stock timers and the
 * open/closed toggle, and isEnabled and getTooltipAppendix read that toggle. A restock fills
 * weapons, fighters, home-faction ships, extra ships from other factions and hull mods. The extra
 * ships come from a faction picker weighted by hostility to the market's faction and by rarities
 * in a static map filled by loadNexusLimitation. When Nexerelin is present, alliances with the
 * commission or player faction also count as a commission.
 */
package data.scripts.campaign.submarkets;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CoreUIAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.FactionDoctrineAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.fleets.FleetFactoryV3;
import com.fs.starfarer.api.impl.campaign.fleets.FleetParamsV3;
import com.fs.starfarer.api.impl.campaign.submarkets.MilitarySubmarketPlugin;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.utils.AL.ModConfig;
import data.scripts.utils.AL.string.I18nUtils;

import exerelin.campaign.AllianceManager;
import exerelin.campaign.PlayerFactionStore;
import exerelin.utilities.NexUtilsFaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AL_MilitarySubmarketPlugin extends MilitarySubmarketPlugin {
    private static final I18nUtils.I18nSection i18n = new I18nUtils.I18nSection("Agustin", "AL_specialMilitary", true);
    /**
     * Faction id to rarity multiplier, shared by every instance; a missing id means a multiplier
     * of 1 and a value of 0 keeps that faction out of the extra ships.
     */
    private static final Map<String, Float> LIMITED_FACTION_MAP = new HashMap<>();
    private static final float CYCLE_OPEN_DAYS = 7f;
    /**
     * Days since the open/closed state last flipped, kept between 0 and CYCLE_OPEN_DAYS.
     */
    private float enableDuration = 0f;
    /**
     * Starts true, so a new market is open for its first seven days.
     */
    private boolean spEnabled = true;

    /**
     * Clears the map first, then loads the "faction" and "rarity" columns of the merged CSV; a bad
     * row stops the loop and logs, leaving only earlier rows loaded.
     */
    public static void loadNexusLimitation(){
        try {
            LIMITED_FACTION_MAP.clear();
            JSONArray facList = Global.getSettings().getMergedSpreadsheetDataForMod("faction",
                    "data/config/approlight/AL_nexus_limitedFactions.csv", "ApproLight");
            for (int i = 0; i < facList.length(); i++) {
                JSONObject row = facList.getJSONObject(i);
                LIMITED_FACTION_MAP.put(row.getString("faction"), (float) row.getDouble("rarity"));
            }
        } catch (Exception e) {
            Global.getLogger(AL_MilitarySubmarketPlugin.class).error("Error loading Nexus Faction Limiter..." + e);
        }
    }

    @Override
    public void init(SubmarketAPI submarket) {
        super.init(submarket);
    }

    @Override
    public void updateCargoPrePlayerInteraction() {
        // The timer counts days, so it is converted to seconds before stockpiles are adjusted,
        // then reset so the same time is not applied twice.
        addAndRemoveStockpiledResources(Global.getSector().getClock().convertToSeconds(sinceLastCargoUpdate), false, true, true);
        sinceLastCargoUpdate = 0f;

        if (okToUpdateShipsAndWeapons()) {
            sinceSWUpdate = 0f;

            pruneWeapons(0f);

            // Counts grow with market size above 3; for size 6, weapons 14 to 16 and wings 5 to 7,
            // while size 3 or below gives 8 to 10 and 2 to 4.
            int waMin = 8 + Math.max(0, market.getSize() - 3) * 2;
            int waMax = waMin + 2;
            int baseFP = 2 + Math.max(0, market.getSize() - 3);
            int wingMin = baseFP;
            int wingMax = baseFP + 2;
            int maxTier = 3;

            addWeapons(waMin, waMax, maxTier, submarket.getFaction().getId());
            // Fighters use the market's faction while weapons and ships use the submarket's
            // faction.
            addFighters(wingMin, wingMax, maxTier, market.getFactionId());

            // Stability mapped to 0..1 with a floor of 0.1, so stability 5 gives 62.5 ship points
            // and stability 0 still gives 12.5.
            float stability = Math.max(0.1f, market.getStabilityValue() / 10f);
            // Ship stock is replaced on each restock rather than accumulated.
            getCargo().getMothballedShips().clear();

            float ships = 125f * stability;
            float freighter = 15f;
            float tanker = 10f;
            float personnel = 10f;
            float fast = 10f;
            float combat = 10f;
            addShips(submarket.getFaction().getId(), ships, freighter, tanker, personnel, fast, combat, null, 0f, null, null);

            addExtraShips();

            // nextInt(4) yields 0 to 3, so the second argument ranges from 2 to 5.
            addHullMods(4, 2 + itemGenRandom.nextInt(4));
        }

        getCargo().sort();
    }

    @Override
    public void advance(float amount) {
        float days = Global.getSector().getClock().convertToDays(amount);
        sinceSWUpdate += days;
        sinceLastCargoUpdate += days;

        // The toggle timer runs whether or not the player visits, so the market alternates seven
        // days open and seven days closed.
        enableDuration += days;
        // Resetting to zero instead of subtracting drops any excess past seven days within one
        // frame.
        if (enableDuration >= CYCLE_OPEN_DAYS){
            enableDuration = 0f;
            if (spEnabled)
                spEnabled = false;
            else
                spEnabled = true;
        }
    }

    @Override
    public boolean isEnabled(CoreUIAPI ui) {
        return super.isEnabled(ui) && isSpEnabled();
    }

    private boolean isSpEnabled() {
        return spEnabled;
    }

    @Override
    public String getTooltipAppendix(CoreUIAPI ui) {
        // When the base rules already disable the market their message wins; otherwise show
        // remaining closed days rounded up, so 2.3 days elapsed gives ceil(4.7) = 5.
        if (!super.isEnabled(ui)) return super.getTooltipAppendix(ui);
        else return isSpEnabled() ? null : i18n.format("require", "" + (int)Math.ceil(CYCLE_OPEN_DAYS - enableDuration));
    }

    private void addExtraShips() {
        int size = market.getSize();

        WeightedRandomPicker<FactionAPI> picker = new WeightedRandomPicker<>();
        float foreignWeightTotal = 0;
        for (FactionAPI faction : Global.getSector().getAllFactions()) {
            // Only factions listed in the intel tab and other than the market's own can supply
            // extra ships.
            if (!faction.isShowInIntelTab()) continue;
            if (faction == submarket.getFaction()) continue;

            float mult = 1;
            if (LIMITED_FACTION_MAP.containsKey(faction.getId())) {
                mult = LIMITED_FACTION_MAP.get(faction.getId());
                if (mult == 0) continue;   // banned faction no random
            }

            float w;
            // Tests run from worst standing upward, so a vengeful faction weighs 5 and neutral
            // weighs 1; factions friendlier than neutral are skipped.
            if (faction.isAtBest(submarket.getFaction(), RepLevel.VENGEFUL)) w = 5;
            else if (faction.isAtBest(submarket.getFaction(), RepLevel.HOSTILE)) w = 4;
            else if (faction.isAtBest(submarket.getFaction(), RepLevel.INHOSPITABLE)) w = 3;
            else if (faction.isAtBest(submarket.getFaction(), RepLevel.SUSPICIOUS)) w = 2;
            else if (faction.isAtBest(submarket.getFaction(), RepLevel.NEUTRAL)) w = 1;
            else continue;

            // For example a hostile faction with rarity 0.5 ends with weight 4 × 0.5 = 2.
            w *= mult;   // nex rarity limitation

            foreignWeightTotal += w;
            picker.add(faction, w);
        }
        // Without foreign candidates no extra ships are made, so the home faction never appears
        // here alone.
        if (picker.isEmpty()) return;

        // Home weight is half the foreign total: foreign weights summing to 10 give the home
        // faction 5, about a third of the first pick.
        picker.add(submarket.getFaction(), foreignWeightTotal*0.5f);
        float stability = Math.max(0.1f, market.getStabilityValue() / 10f);
        float ships = 50f * stability;
        float freighter = 15f;
        float tanker = 10f;
        float personnel = 10f;
        float fast = 5f;
        float combat = 5f;
        float d = -0.5f;
        // Arguments bind by position: ships feeds the combat points and the local named combat
        // feeds the capital parameter.
        addShipsByFactionPicker(picker, ships, freighter, tanker, personnel, fast, combat,
                null, d, null, null);
    }

    /**
     * Draws up to three distinct factions, builds one patrolLarge fleet for each at the player's
     * hyperspace location, and offers boardable members as bare hulls. Quality is the market's
     * ship quality for that faction plus qualityMod, unless qualityOverride is given, which then
     * replaces the base.
     */
    public void addShipsByFactionPicker(WeightedRandomPicker<FactionAPI> factionPicker, float combat, float freighter, float tanker, float personnel,
                                        float fast, float capital, Float qualityOverride, float qualityMod,
                                        FactionAPI.ShipPickMode modeOverride, FactionDoctrineAPI doctrineOverride) {
        for (int i = 0; i < 3; i++) {
            // With fewer than three factions in the picker, fewer fleets are built.
            if (factionPicker.isEmpty()) return;
            String faction = factionPicker.pickAndRemove().getId();

            FleetParamsV3 params = new FleetParamsV3(market, Global.getSector().getPlayerFleet().getLocationInHyperspace(), faction, null,
                    "patrolLarge", combat, freighter, tanker, personnel, fast, capital, 0);
            // Seeding from itemGenRandom ties each fleet to the submarket's item random stream.
            params.random = new Random(itemGenRandom.nextLong());

            params.qualityOverride = Misc.getShipQuality(market, faction) + qualityMod;
            if (qualityOverride != null) {
                params.qualityOverride = qualityOverride + qualityMod;
            }
            params.withOfficers = false;
            params.forceAllowPhaseShipsEtc = true;
            params.treatCombatFreighterSettingAsFraction = true;

            params.modeOverride = Misc.getShipPickMode(market, faction);
            if (modeOverride != null) {
                params.modeOverride = modeOverride;
            }
            params.doctrineOverride = doctrineOverride;

            CampaignFleetAPI fleet = FleetFactoryV3.createFleet(params);
            // A failed fleet still uses up one of the three picks.
            if (fleet == null) continue;

            float keepChance = 0.5f;
            for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
                if (member.getHullSpec().getHints().contains(ShipHullSpecAPI.ShipTypeHints.UNBOARDABLE)) continue;
                // Each member is kept only when the roll is at most 0.5, so about half the
                // boardable hulls reach the cargo.
                if (itemGenRandom.nextFloat() > keepChance) continue;
                addShip(member.getHullId() + "_Hull", true, params.qualityOverride);
            }
        }
    }


    @Override
    public String getName() {
        return null;
    }

    @Override
    protected boolean hasCommission() {
        // With Nexerelin, a commission counts if the commission faction or the player's faction is
        // allied with this faction, or the commission is this faction itself.
        if (ModConfig.isNexerelinExists()) {
            String commission = NexUtilsFaction.getCommissionFactionId();
            if (commission != null && AllianceManager.areFactionsAllied(commission, submarket.getFaction().getId())) return true;
            if (AllianceManager.areFactionsAllied(PlayerFactionStore.getPlayerFactionId(), submarket.getFaction().getId())) return true;
            return submarket.getFaction().getId().equals(commission);
        }
        return super.hasCommission();
    }
}
