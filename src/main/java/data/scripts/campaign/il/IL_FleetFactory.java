/*
 * Builds fleets whose size, ship mix, officers and gear quality scale with one difficulty number.
 * loadILVariantEntries reads variant rows from a mod spreadsheet into a static list.
 * generateILFleetMemberPicker filters and weights those rows for a faction and difficulty.
 * generateImmortalLightFleet draws ships from that picker, adds officers scaled against the
 * player's officers, fits the ships through IL_FleetInflater and stores an encounter config in the
 * fleet's memory. getILCurDifficulty derives the difficulty from player level, game cycle and
 * recorded destroyed DP.
 */
package data.scripts.campaign.il;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.campaign.FleetInflater;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.OfficerDataAPI;
import com.fs.starfarer.api.combat.BattleCreationContext;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.FleetEncounterContext;
import com.fs.starfarer.api.impl.campaign.FleetInteractionDialogPluginImpl;
import com.fs.starfarer.api.impl.campaign.fleets.DefaultFleetInflaterParams;
import com.fs.starfarer.api.impl.campaign.fleets.FleetFactoryV3;
import com.fs.starfarer.api.impl.campaign.fleets.FleetParamsV3;
import com.fs.starfarer.api.impl.campaign.ids.Abilities;
import com.fs.starfarer.api.impl.campaign.ids.FleetTypes;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec;
import com.fs.starfarer.api.impl.campaign.rulecmd.salvage.SalvageEntity;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.utils.AL.CampaignUtils;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.ModConfig;
import data.scripts.utils.AL.MyMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("DuplicatedCode")
public class IL_FleetFactory {

    /**
     * One spreadsheet row: a variant id, a weight that changes with difficulty, the difficulty
     * range in which it spawns, and the factions that may not use it.
     */
    private static class IL_VariantEntry {
        private String variantId;

        private float baseWeight;
        private float minWeight;
        private float maxWeight;
        private float deltaWeight;

        private int createAtDifficulty;
        private int endAtDifficulty;

        private String[] excludedFactions;
    }

    /**
     * Entries are appended by loadILVariantEntries and nothing here clears the list, so each load
     * call adds its rows again.
     */
    private static final List<IL_VariantEntry> IL_VARIANT_ENTRIES = new ArrayList<>();


    public static void loadILVariantEntries() {
        try {
            // Rows are merged across mods using the variantId column as the key.
            JSONArray csv = Global.getSettings().getMergedSpreadsheetDataForMod("variantId", "data/config/approlight/il_fleet_variants.csv", "ApproLight");

            for (int i = 0; i < csv.length(); i++) {
                JSONObject row = csv.getJSONObject(i);

                IL_VariantEntry entry = new IL_VariantEntry();
                entry.variantId = row.optString("variantId");

                // Rows with no variant id are skipped.
                if (entry.variantId.isEmpty()) continue;

                entry.baseWeight = (float) row.optDouble("baseWeight", 0d);
                entry.minWeight = (float) row.optDouble("minWeight", 0d);
                entry.maxWeight = (float) row.optDouble("maxWeight", 0d);
                entry.deltaWeight = (float) row.optDouble("deltaWeight", 0d);

                entry.createAtDifficulty = row.optInt("createAtDifficulty", 0);
                entry.endAtDifficulty = row.optInt("endAtDifficulty", 0);

                // A comma-separated list, trimmed below; a missing column gives the single entry
                // "none", which only excludes a faction with that exact id.
                entry.excludedFactions = row.optString("excludedFactions", "none").split(",");
                for (int j = 0; j < entry.excludedFactions.length; j++) {
                    entry.excludedFactions[j] = entry.excludedFactions[j].trim();
                }

                IL_VARIANT_ENTRIES.add(entry);
            }
        } catch (Exception e) {
            // Any failure stops the loop and is logged; rows added before the failure stay in the
            // list.
            Global.getLogger(IL_FleetFactory.class).error("Error loading IL Fleet Picker..." + e);
        }
    }

    public static WeightedRandomPicker<String> generateILFleetMemberPicker(String factionId, int difficulty) {
        WeightedRandomPicker<String> picker = new WeightedRandomPicker<>();

        for (IL_VariantEntry entry : IL_VARIANT_ENTRIES) {
            boolean contains = false;
            for (String eFaction : entry.excludedFactions) {
                // Exact, case-sensitive match against the trimmed names.
                if (factionId.contentEquals(eFaction)) {
                    contains = true;
                    break;
                }
            }
            if (contains) continue;

            // check if it should spawn at all
            if (difficulty < entry.createAtDifficulty) continue;
            // An end of 0 means no upper bound; otherwise the row spawns from createAtDifficulty
            // inclusive up to endAtDifficulty exclusive.
            if (entry.endAtDifficulty != 0) {
                if (difficulty >= entry.endAtDifficulty) continue;
            }

            // Example: base 10, delta 0.5, createAt 20 and difficulty 30 give 10 + 0.5 * 10 = 15.
            float weight = entry.baseWeight + entry.deltaWeight * (difficulty - entry.createAtDifficulty);

            // obey maximum / minimum
            if (entry.minWeight >= 0) {
                // With the default minimum of 0, negative weights are still raised to 0; only a
                // negative minimum turns this floor off.
                weight = Math.max(entry.minWeight, weight);
            }
            // A maximum of 0 means no cap; a cap of 12 would cut the 15 above down to 12.
            if (entry.maxWeight > 0) {
                weight = Math.min(entry.maxWeight, weight);
            }

            picker.add(entry.variantId, weight);
        }

        // If no row qualifies, the picker comes back empty.
        return picker;
    }

    public static CampaignFleetAPI generateImmortalLightFleet(String fName, float multiplier) {
        // Uses the "immortallight" faction and the current difficulty from getILCurDifficulty.
        return generateImmortalLightFleet(fName, "immortallight", getILCurDifficulty(), multiplier);
    }

    public static CampaignFleetAPI generateImmortalLightFleet(String fName, String factionId, int curDifficulty, float multiplier) {

        CampaignFleetAPI fleet = FleetFactoryV3.createEmptyFleet(factionId, FleetTypes.PATROL_LARGE, null);
        Random random = new Random();

        // The difficulty is appended to the name, so difficulty 12 adds " (H.12)".
        String curDifficultyString = " (H." + curDifficulty + ")";

        fleet.setName(fName + curDifficultyString);

        int ilShipCount = getILShipCountByDifficulty(random, curDifficulty, multiplier);
        WeightedRandomPicker<String> picker = generateILFleetMemberPicker(factionId, curDifficulty);

        for (int i = 0; i < ilShipCount; i++) {
            // Each ship is an independent draw, so one variant can appear several times.
            FleetMemberAPI ship = Global.getFactory().createFleetMember(FleetMemberType.SHIP, picker.pick());
            ship.updateStats();
            fleet.getFleetData().addFleetMember(ship);
            ship.getRepairTracker().setCR(1.0F);
        }
        // The fleet's faction becomes "immortallight" even when another factionId was passed; the
        // picker, the inflater and the drop rules still use factionId.
        fleet.setFaction("immortallight", true);
        // Combat points are set at 12 per ship; here these params only feed commander and officer
        // creation.
        FleetParamsV3 p = new FleetParamsV3(null, null, null, 1f, FleetTypes.PATROL_LARGE, ilShipCount * 12, 0, 0, 0, 0, 0, 0);
        // Example: difficulty 20 gives round(1.5) = 2 and a bonus of 0; the difficulty part is
        // capped at 3, so this starts between -2 and +1.
        int officerLevelBonus = -2 + Math.min(Math.round(curDifficulty * 0.075f), 3);
        float playerShipAverageLevel = 0;
        FleetDataAPI playerFleetData = Global.getSector().getPlayerFleet().getFleetData();
        if (playerFleetData != null) {
            float officerLevelSum = 0;
            float playerShipOfficers = 0;
            float playerBestShipLevel = 0;
            for (OfficerDataAPI officer : playerFleetData.getOfficersCopy()) {
                if (officer.getPerson() != null && !officer.getPerson().isPlayer()) {
                    playerShipOfficers++;
                    int officerLevel = officer.getPerson().getStats().getLevel();
                    officerLevelSum += officerLevel;
                    if (officerLevel > playerBestShipLevel) {
                        playerBestShipLevel = officerLevel;
                    }
                }
            }
            playerShipAverageLevel = ((officerLevelSum / playerShipOfficers) + (playerBestShipLevel - (officerLevelSum / playerShipOfficers)) * 0.5f);

            if (playerShipAverageLevel > 5) {
                officerLevelBonus += (int) (playerShipAverageLevel - 5);
            }
        }
        // Example: difficulty 25 gives round(2.5) = 3 extra officers.
        p.officerNumberBonus = Math.round(curDifficulty * 0.1f);
        p.officerLevelBonus = officerLevelBonus;

        FleetFactoryV3.addCommanderAndOfficers(fleet, p, random);

        // Adds 3 to the maximum burn of every ship in the fleet.
        fleet.getStats().getFleetwideMaxBurnMod().modifyFlat("IL", 3f);

        DefaultFleetInflaterParams fParams = new DefaultFleetInflaterParams();
        // Example: difficulty 10 gives 0.9; from difficulty 17 on the bonus is capped at 0.25, so
        // quality stays at 1.0.
        fParams.quality = 0.75f + Math.min(curDifficulty * 0.015f, 0.25f);
        fParams.seed = random.nextLong();
        fParams.mode = FactionAPI.ShipPickMode.PRIORITY_THEN_ALL;
        fParams.timestamp = p.timestamp;
        // Example: difficulty 25 gives 1 + round(1.0) = 2; from difficulty 38 on it stays at 3.
        fParams.averageSMods = 1 + Math.min(Math.round(curDifficulty * 0.04f), 2);

        // The fleet counts as a Blade of Conviction fleet only when factionId is exactly
        // "bladeofconviction".
        FleetInflater inflater = new IL_FleetInflater(fParams, factionId.contentEquals("bladeofconviction"));

        inflater.inflate(fleet);
        // Removing the inflater after this one pass keeps it from being applied to the fleet
        // again.
        fleet.setInflater(null);

        // Marks the fleet data as changed so the sync that follows actually runs before the
        // members are sorted.
        fleet.getFleetData().setSyncNeeded();
        fleet.getFleetData().syncIfNeeded();
        fleet.getFleetData().sort();

        fleet.forceSync();
        fleet.removeAbility(Abilities.SENSOR_BURST);
        fleet.removeAbility(Abilities.GO_DARK);
        fleet.setTransponderOn(true);

        MemoryAPI memory = fleet.getMemoryWithoutUpdate();
        memory.set("$sawPlayerTransponderOn", true);
        memory.set("$cfai_longPursuit", true);
        memory.set("$cfai_noJump", true);
        memory.set("$cfai_holdVsStronger", true);
        memory.set("$ignorePlayerCommRequests", false);
        // Stores the config generator in memory so encounters with this fleet use
        // ILFleetInteractionConfigGen.
        memory.set("$fidConifgGen", new ILFleetInteractionConfigGen());

        return fleet;
    }


    public static int getILCurDifficulty() {
        // Player level divided by the maximum level, with that maximum capped at 40, then clamped
        // to 0..1; the next line maps it to 1.0..1.5.
        float mul = MyMath.clamp01((float) CampaignUtils.getPlayerLevel() / Math.min(Global.getSettings().getLevelupPlugin().getMaxLevel(), 40));
        mul = mul * 0.5f + 1f; // 1.0 ~ 1.5

        int cycle = Global.getSector().getClock().getCycle();

        float killedFactor = 0;
        Integer IL_killed_DP = DataUtils.getPersistentSectorData(IL_KILLED_DP_KEY);
        if(IL_killed_DP != null && IL_killed_DP > 0){
            // Every 3000 destroyed DP counts like one extra cycle in the formula below.
            killedFactor = IL_killed_DP / 3000f;
        }

        // Example: cycle 210 and no kills give sqrt(4 * 0.8) ≈ 1.79, which is above the floor of
        // 1.
        float daysDelta = Math.max((float) MyMath.sqrt((cycle - 210 + 4 + killedFactor) * 0.8f), 1);

        // Continuing the example at level 0 with a multiplier of 1: (1.79 * 1.0 - 1) * 10 ≈ 7.9,
        // truncated to 7; the result never goes below 0.
        return Math.max((int) ((daysDelta * mul - 1) * 10f * ModConfig.getIL_difficultyMultiplier()), 0);
    }

    public static final String IL_KILLED_DP_KEY = "IL_killedTotalDP";

    public static int getILShipCountByDifficulty(Random random, int difficulty, float multiplier) {
        // Each difficulty point adds 5%, so difficulty 20 doubles the base count.
        float difficY = 1f + difficulty * 0.05f;
        int maxShipsInFleet = Global.getSettings().getMaxShipsInFleet();

        // A random factor between 0.8 and 1.0 applies: a base of 10 at difficulty 20 with
        // multiplier 1 gives between 16 and 20 ships.
        int ilFleetShipCount = Math.round((ModConfig.getIL_spawnBaseShipCount() * difficY) * multiplier * (random.nextFloat() * 0.2f + 0.8f));

        // Capped at 1.5 times the game's fleet limit, so a limit of 30 allows at most 45 ships.
        if (ilFleetShipCount > maxShipsInFleet * 1.5f) ilFleetShipCount = (int) (maxShipsInFleet * 1.5f);

        return ilFleetShipCount;
    }

    /**
     * Builds the encounter config for these fleets: transponder status is hidden, extra salvage
     * drop groups are added according to the ships the fleet lost, and retreat is forbidden in
     * battle.
     */
    public static class ILFleetInteractionConfigGen implements FleetInteractionDialogPluginImpl.FIDConfigGen {
        public FleetInteractionDialogPluginImpl.FIDConfig createConfig() {
            FleetInteractionDialogPluginImpl.FIDConfig config = new FleetInteractionDialogPluginImpl.FIDConfig();
            config.showTransponderStatus = false;
            config.delegate = new FleetInteractionDialogPluginImpl.BaseFIDDelegate() {
                public void postPlayerSalvageGeneration(InteractionDialogAPI dialog, FleetEncounterContext context, CargoAPI salvage) {
                    // Extra salvage is generated only when the interaction target is a fleet.
                    if (dialog.getInteractionTarget() instanceof CampaignFleetAPI) {
                        CampaignFleetAPI fleet = (CampaignFleetAPI) dialog.getInteractionTarget();
                        FleetEncounterContextPlugin.DataForEncounterSide data = context.getDataFor(fleet);

                        List<FleetMemberAPI> members = new ArrayList<>();
                        for (Object o : data.getOwnCasualties()) {
                            FleetEncounterContextPlugin.FleetMemberData dmg = (FleetEncounterContextPlugin.FleetMemberData) o;
                            members.add(dmg.getMember());
                        }


                        List<SalvageEntityGenDataSpec.DropData> dropGroups = new ArrayList<>();

                        // Each index matches the drop group at the same index in dropGroupIds.
                        float[] weights = new float[]{0, 0, 0, 0, 0, 0};
                        String[] dropGroupIds = new String[]{"rem_frigate", "rem_destroyer", "rem_cruiser", "rem_capital", "guaranteed_alpha", "ilfleet"};
                        for (FleetMemberAPI member : members) {
                            // Each lost member counts once, in the first branch it matches, and
                            // stations are tested first.
                            if (member.isStation()) {
                                weights[4] += 1;
                                weights[3] += 0.75f;
                                weights[5] += 1f;
                            } else if (member.isCapital()) {
                                weights[3] += 0.75f;
                                weights[5] += 1f;
                            } else if (member.isCruiser()) {
                                // Example: losing two cruisers and one frigate gives a cruiser
                                // weight of 1.2, a frigate weight of 0.3 and an "ilfleet" weight
                                // of 0.9.
                                weights[2] += 0.60f;
                                weights[5] += 0.4f;
                            } else if (member.isDestroyer()) {
                                weights[1] += 0.45f;
                                weights[5] += 0.2f;
                            } else if (member.isFrigate()) {
                                weights[0] += 0.30f;
                                weights[5] += 0.1f;
                            }
                        }

                        if (fleet.getFaction().getId().equals("bladeofconviction")) {
                            // Blade of Conviction fleets get half the "ilfleet" weight.
                            weights[5] = (float) (weights[5] * 0.5);
                        }

                        for (int i = 0; i < weights.length; i++) {
                            float w = weights[i];
                            if (w <= 0.0F) continue;
                            SalvageEntityGenDataSpec.DropData d = new SalvageEntityGenDataSpec.DropData();
                            d.group = dropGroupIds[i];
                            // Rounding up gives any positive weight at least one chance, so the
                            // example above yields 2, 1 and 1 chances.
                            d.chances = (int) Math.ceil(w);
                            dropGroups.add(d);
                        }


                        // The seed comes from the fleet, so the same fleet yields the same extra
                        // salvage; the extra cargo is then merged into the normal salvage.
                        CargoAPI extra = SalvageEntity.generateSalvage(new Random(Misc.getSalvageSeed(fleet)), 1f, 1f, 1f, 1f, null, dropGroups);
                        for (CargoStackAPI stack : extra.getStacksCopy()) {
                            salvage.addFromStack(stack);
                        }
                    }
                }

                public void battleContextCreated(InteractionDialogAPI dialog, BattleCreationContext bcc) {
                    // The enemy may not retreat and fights until destroyed.
                    bcc.aiRetreatAllowed = false;
                    bcc.fightToTheLast = true;
                }
            };

            return config;
        }
    }
}
