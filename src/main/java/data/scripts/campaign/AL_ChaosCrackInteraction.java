/*
 * Builds a ship from a blueprint special item plus three commodities through a three-stage
 * campaign dialog. loadPrimeInfo must run before any dialog opens, because option labels, demand
 * lookups and the build step all read the static map it fills. init sets stage 0 and calls
 * updateOptions, which redraws text and options for the current stage. optionSelected changes the
 * stage through nextStage, lastStage or convertToStage, and each of these clears the text panel
 * and calls updateOptions again. The chosen hull id is kept in a field between stages and cleared
 * once the ship is built.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.VisualPanelAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.rulecmd.AddRemoveCommodity;

import data.scripts.utils.AL.string.I18nUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用来打造Prime
 */
public class AL_ChaosCrackInteraction implements InteractionDialogPlugin {

    /**
     * Labels for the fixed options, filled once by the static block below.
     */
    private static final HashMap<OptionId, String> OPTIONS_NAME_MAP = new HashMap<>();
    /**
     * Keyed by hull id and filled only by loadPrimeInfo, so it stays empty until that method is
     * called.
     */
    private static final HashMap<String, PrimeInfo> PRIME_ID_TO_INFO_MAP = new HashMap<>();
    /**
     * The index of each part here is the index passed to PrimeInfo.getDemand, so the display,
     * check and removal loops pair each commodity with its matching count.
     */
    private static final String[] PRIME_PARTS_ORDER = new String[]{"AL_primecore", "AL_primematerial", "AL_primeperipheral"};
    private static final Logger logger = Global.getLogger(AL_ChaosCrackInteraction.class);

    static {
        OPTIONS_NAME_MAP.put(OptionId.LEAVE,I18nUtils.getShort("leave"));
        OPTIONS_NAME_MAP.put(OptionId.BACK,I18nUtils.getShort("back"));
        OPTIONS_NAME_MAP.put(OptionId.CONFIRM,I18nUtils.getShort("confirm"));
    }

    /**
     * 加载Prime舰船的相关信息
     */
    public static void loadPrimeInfo() {
        try {
            // Rows merged across mods are keyed by the hull column, so each hull id gives one row.
            JSONArray primes = Global.getSettings().getMergedSpreadsheetDataForMod("hull", "data/config/approlight/prime_build.csv", "ApproLight");
            for (int i = 0; i < primes.length(); i++) {
                JSONObject prime = primes.getJSONObject(i);
                String hullId = prime.getString("hull");
                String shipName = Global.getSettings().getHullSpec(hullId).getNameWithDesignationWithDashClass();
                // The variant id is the hull id followed by "_Hull"; it is later passed to
                // createFleetMember.
                String variantId = hullId + "_Hull";
                String optionName = getString("build") + shipName;
                // A missing column counts as 1, so a row with only a hull needs one of each part.
                int core = prime.optInt("core", 1);
                int material = prime.optInt("material", 1);
                int peripheral = prime.optInt("peripheral", 1);

                // If a hull id appears twice, the later put replaces the earlier entry.
                PRIME_ID_TO_INFO_MAP.put(hullId, new PrimeInfo(hullId, optionName, shipName, variantId, core, material, peripheral));
            }
        } catch (Exception e) {
            logger.error("Error loading prime builds infos..." + e);
            throw new RuntimeException(e);
        }


    }

    private static String getString(String ID) {
        return Global.getSettings().getString("ChaosCrack", ID);
    }

    private InteractionDialogAPI dialog;
    private TextPanelAPI textPanel;
    private OptionPanelAPI options;
    private VisualPanelAPI visual;
    private CampaignFleetAPI playerFleet;
    private CargoAPI cargo;
    /**
     * Set when the player picks a blueprint option, read in stages 1 and 2, and reset to null
     * after the build.
     */
    private String selectedBpHullId = null;
    /**
     * Rebuilt from cargo each time stage 0 is drawn, and used to match the labels of clicked
     * options.
     */
    private List<String> primeBpHullOwned = new ArrayList<>();

    /**
     * Holds one of the Stage constants; nextStage and lastStage add or subtract 1.
     */
    private int stage;

    @Override
    public void init(InteractionDialogAPI dialog) {
        this.dialog = dialog;
        textPanel = dialog.getTextPanel();
        options = dialog.getOptionPanel();
        visual = dialog.getVisualPanel();

        stage = Stage.INIT_STAGE;
        playerFleet = Global.getSector().getPlayerFleet();
        cargo = playerFleet.getCargo();

        // Escape acts the same as choosing Leave.
        dialog.setOptionOnEscape(getOptionName(OptionId.LEAVE), OptionId.LEAVE);
        visual.showImagePortion("illustrations", "jump_point_normal", 400, 400, 100, 0, 400, 400);

        updateOptions();
    }


    @Override
    public void optionMousedOver(String optionText, Object optionData) {
    }

    @Override
    public void advance(float amount) {
    }

    @Override
    public void optionSelected(String optionText, Object optionData) {
        // Each blueprint option is given a fresh OptionId with no meaning, so the pick is found by
        // comparing the label text; if two hulls share a label, the first owned one wins.
        for (String primeHullId : primeBpHullOwned) {
            if (optionText.contentEquals(getOptionName(primeHullId))) {
                selectedBpHullId = primeHullId;
                nextStage();
                return;
            }
        }

        // Confirm moves stage 1 to stage 2, and drawing stage 2 performs the build.
        if (optionData == OptionId.CONFIRM)
            nextStage();

        // Back is added only in stage 1, so in practice lastStage returns to stage 0; the stage 2
        // branch jumps straight to stage 0.
        if (optionData == OptionId.BACK)
            if (stage == Stage.AFTER_CONFIRM_STAGE) {
                convertToStage(Stage.INIT_STAGE);
            } else lastStage();


        if (optionData == OptionId.LEAVE) {
            dialog.dismiss();
        }
    }

    private void updateOptions() {
        // Options are rebuilt from scratch on every redraw, so no option from an earlier stage
        // remains.
        options.clearOptions();

        switch (stage) {
            case Stage.INIT_STAGE:
                addText(getString("initstage1"));

                // Must run before the loop below, because it refills primeBpHullOwned.
                checkPrimeBluePrintsAndAddText();

                if (!primeBpHullOwned.isEmpty()){
                    for (String primeHullId : primeBpHullOwned) {
                        PrimeInfo primeInfo = getPrimeInfo(primeHullId);
                        StringBuilder extraText = new StringBuilder(getString("need"));
                        for (int i = 0; i < PRIME_PARTS_ORDER.length; i++) {
                            String part = PRIME_PARTS_ORDER[i];
                            int demand = primeInfo.getDemand(i);
                            extraText.append("\n").append(I18nUtils.getCommodityName(part)).append(" x ").append(demand);
                        }
                        // The hover text lists each part with its count; for core 2, material 1
                        // and peripheral 1 it shows three lines ending in " x 2", " x 1" and " x
                        // 1".
                        options.addOption(getOptionName(primeHullId), new OptionId(), extraText.toString());
                    }
                }


                break;
            case Stage.CONFIRM_BUILD_STAGE: {
                options.addOption(getOptionName(OptionId.CONFIRM), OptionId.CONFIRM);
                options.addOption(getOptionName(OptionId.BACK), OptionId.BACK);
                // Confirm stays visible but disabled while any part is short.
                if (!checkPrimeParts(cargo, getPrimeInfo(selectedBpHullId))) {
                    options.setEnabled(OptionId.CONFIRM, false);
                    addText(getString("buildstage1"));
                } else
                    addText(getString("buildstage2"));
                break;
            }
            // Entering this stage builds the ship at once: it adds a mothballed member, removes
            // the parts and removes one blueprint.
            case Stage.AFTER_CONFIRM_STAGE: {
                PrimeInfo primeInfo = getPrimeInfo(selectedBpHullId);
                addText(getString("confirmstage1"));

                FleetMemberAPI fleetMember = Global.getFactory().createFleetMember(FleetMemberType.SHIP, primeInfo.variantId);
                fleetMember.getRepairTracker().setMothballed(true);
                AddRemoveCommodity.addFleetMemberGainText(fleetMember.getVariant(), textPanel);
                for (int i = 0; i < PRIME_PARTS_ORDER.length; i++) {
                    String part = PRIME_PARTS_ORDER[i];
                    AddRemoveCommodity.addCommodityLossText(part, primeInfo.getDemand(i), textPanel);
                    // The amounts removed are the same demands that checkPrimeParts tested in
                    // stage 1.
                    cargo.removeItems(CargoAPI.CargoItemType.RESOURCES, part, primeInfo.getDemand(i));
                }
                // The blueprint is matched by its special id together with its data, which holds
                // the hull id, so only the chosen hull's blueprint is removed.
                SpecialItemData key = new SpecialItemData("AL_prime_bp", selectedBpHullId);
                cargo.removeItems(CargoAPI.CargoItemType.SPECIAL, key, 1);
                selectedBpHullId = null;
                playerFleet.getFleetData().addFleetMember(fleetMember);
                break;
            }

        }

        // Added after the switch so Leave is always the last option in every stage.
        options.addOption(getOptionName(OptionId.LEAVE), OptionId.LEAVE);//永远要放在最底部
    }

    private void nextStage() {
        // Every stage change clears the text panel before redrawing.
        textPanel.clear();
        stage++;
        updateOptions();
    }

    private void lastStage() {
        textPanel.clear();
        stage--;
        updateOptions();
    }

    /**
     * Lets a stage be set directly instead of by a step of one.
     */
    private void convertToStage(int _stage) {
        textPanel.clear();
        stage = _stage;
        updateOptions();
    }

    @Override
    public void backFromEngagement(EngagementResultAPI battleResult) {
        // no battle create, so nothing here
    }

    @Override
    public Object getContext() {
        // The dialog has no context object to give.
        return null;
    }

    @Override
    public Map<String, MemoryAPI> getMemoryMap() {
        // No memory map is provided for this dialog.
        return null;
    }

    private void addText(String text) {
        textPanel.addParagraph(text);
    }

    private void addText(String text, Color color) {
        textPanel.addParagraph(text, color);
    }

    private void appendText(String text) {
        // Concatenating with "" turns a null argument into the text "null".
        textPanel.appendToLastParagraph("" + text);
    }

    private String getOptionName(OptionId i) {
        return OPTIONS_NAME_MAP.get(i);
    }
    private String getOptionName(String id) {
        // Throws NullPointerException if the hull id was not loaded by loadPrimeInfo.
        return PRIME_ID_TO_INFO_MAP.get(id).optionName;
    }

    private PrimeInfo getPrimeInfo(String id) {
        return PRIME_ID_TO_INFO_MAP.get(id);
    }


    /**
     * 检查是否有prime蓝图 有则黄色显示 没有则红色提示
     */
    private void checkPrimeBluePrintsAndAddText() {
        // Cleared first so repeated visits to stage 0 do not add duplicate entries.
        primeBpHullOwned.clear();
        addText("");
        addText(getString("nowbp"));
        List<CargoStackAPI> cargoStacks;
        cargoStacks = new ArrayList<>();
        // Keeps only special stacks whose special id is the prime blueprint id.
        for (CargoStackAPI item : cargo.getStacksCopy()) {
            if (item.isSpecialStack()) {
                if (item.getSpecialDataIfSpecial().getId().equals("AL_prime_bp"))
                    cargoStacks.add(item);
            }
        }

        for (CargoStackAPI item : cargoStacks) {
            String name = item.getDisplayName();
            SpecialItemData specialData = item.getSpecialDataIfSpecial();
            // The special data of a blueprint stack is the hull id; one entry is added per stack.
            primeBpHullOwned.add(specialData.getData());
            addText(name, Color.yellow);
        }

        if (primeBpHullOwned.isEmpty())
            addText(getString("nobp"), Color.red);
    }


    /**
     * 检查是否有足够的prime部件
     *
     * @return 是否满足条件
     */
    private boolean checkPrimeParts(CargoAPI cargo, PrimeInfo primeInfo) {
        for (int i = 0; i < PRIME_PARTS_ORDER.length; i++) {
            String part = PRIME_PARTS_ORDER[i];
            int demand = primeInfo.getDemand(i);
            // With a demand of 2 and only 1 in cargo this returns false, and it stops at the first
            // short part.
            if (cargo.getCommodityQuantity(part) < demand)
                return false;
        }
        return true;
    }

    public static PrimeInfo getPrimeInfoByHullId(String hullId) {
        return PRIME_ID_TO_INFO_MAP.get(hullId);
    }

    public static List<String> getPrimePartsOrder() {
        // A fixed-size list backed by the array, so callers cannot add or remove entries.
        return Arrays.asList(PRIME_PARTS_ORDER);
    }

    public static final class PrimeInfo {
        /**
         * hull id
         */
        String id;
        /**
         * 选项名称：build文本加舰船名称
         */
        String optionName;
        /**
         * 舰船名称（带型号与舰级）
         */
        String shipName;
        /**
         * variant id：hull id加_Hull
         */
        String variantId;
        /**
         * 需要多少个核心
         */
        final int core;
        /**
         * 需要多少个材料
         */
        final int material;
        /**
         * 需要多少个外设
         */
        final int peripheral;

        public PrimeInfo(String id, String optionName, String shipName, String variantId, int core, int material, int peripheral) {
            this.id = id;
            this.optionName = optionName;
            this.shipName = shipName;
            this.variantId = variantId;
            this.core = core;
            this.material = material;
            this.peripheral = peripheral;
        }

        /**
         * 获取指定部件需求的数量
         *
         * @param i 部件序号 0-核心 1-材料 2-外设
         */
        public int getDemand(int i) {
            // An index outside 0 to 2 asks for nothing and returns 0.
            switch (i) {
                case 0:
                    return core;
                case 1:
                    return material;
                case 2:
                    return peripheral;
                default:
                    return 0;
            }
        }
    }

    /**
     * The values are consecutive so that adding or subtracting 1 moves between adjacent stages.
     */
    private final static class Stage {
        static final int INIT_STAGE = 0;
        static final int CONFIRM_BUILD_STAGE = 1;
        static final int AFTER_CONFIRM_STAGE = 2;
    }

    /**
     * Instances hold no data and are compared by identity with ==.
     */
    private static final class OptionId {
        static OptionId BACK = new OptionId();
        static OptionId LEAVE = new OptionId();
        static OptionId CONFIRM = new OptionId();
    }
}
