/*
 * Runs the dialog at the Unos station as a small tree of stages: an entry check, a supplies and
 * greeting menu, a meeting with Originem, then either a hunt contract or a sponsorship. Each
 * stage's init script clears the panels, adds text and options, and registers Scripts keyed by
 * option text. optionSelected passes the chosen text to the current stage, and those scripts
 * reassign the shared stage field to move between screens. Month records and flags are read and
 * written through AL_OriginemManager, so the limits hold across visits.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.InteractionDialogImageVisual;
import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.VisualPanelAPI;
import com.fs.starfarer.api.campaign.events.CampaignEventTarget;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;
import com.fs.starfarer.api.impl.campaign.rulecmd.AddRemoveCommodity;
import com.fs.starfarer.api.ui.ValueDisplayMode;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.intel.AL_HuntImmoIntel;
import data.scripts.campaign.ration.AL_RationCardData;
import data.scripts.utils.AL.CampaignUtils;
import data.scripts.utils.AL.ModConfig;
import data.scripts.utils.AL.string.I18nUtils;
import data.scripts.utils.AL_InteractionStage;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class AL_UnosInteraction implements InteractionDialogPlugin {
    /**
     * Maps the shared CONFIRM, LEAVE and BACK options to localized labels. The same label is both
     * the button text and the key its handler is registered under.
     */
    private static final Map<OptionId, String> OPTIONS_NAME_MAP = new HashMap<>();

    static {
        OPTIONS_NAME_MAP.put(OptionId.CONFIRM, I18nUtils.getShort("confirm"));
        OPTIONS_NAME_MAP.put(OptionId.LEAVE, I18nUtils.getShort("leave"));
        OPTIONS_NAME_MAP.put(OptionId.BACK, I18nUtils.getShort("back"));
    }

    private InteractionDialogAPI dialog;
    private TextPanelAPI textPanel;
    private OptionPanelAPI options;
    private VisualPanelAPI visual;
    private SectorAPI sector;
    private CampaignFleetAPI playerFleet;
    private CargoAPI cargo;
    private CampaignEventTarget eventTarget;
    private InteractionDialogImageVisual image;

    /**
     * The stage whose handlers answer the next option click. Handler scripts replace it as the
     * player moves through the menus.
     */
    private AL_InteractionStage.Stage stage;

    /**
     * Reads a localized string from the "Unos" settings category. Every dialog line and option
     * label comes through here.
     */
    private static String str(String key) {
        return Global.getSettings().getString("Unos", key);
    }

    @Override
    public void init(InteractionDialogAPI d) {
        dialog = d;
        textPanel = dialog.getTextPanel();
        options = dialog.getOptionPanel();
        visual = dialog.getVisualPanel();

        sector = Global.getSector();
        playerFleet = sector.getPlayerFleet();
        cargo = playerFleet.getCargo();
        eventTarget = new CampaignEventTarget(dialog.getInteractionTarget());

        image = new InteractionDialogImageVisual("illustrations", "AL_Unos_Station_PNG", 640, 400);
        stage = createInitStage();
        // Pressing Escape is treated exactly like choosing Leave.
        dialog.setOptionOnEscape(getOptionName(OptionId.LEAVE), OptionId.LEAVE);
    }

    @Override
    public void optionSelected(String optionText, Object optionData) {
        // Handlers are looked up by the clicked option's text rather than its data object. The
        // dialog is dismissed only after the handler has run, and only for LEAVE.
        stage.callHandler(optionText);
        if(optionData == OptionId.LEAVE){
            dialog.dismiss();
        }
    }

    @Override
    public void optionMousedOver(String optionText, Object optionData) {

    }

    @Override
    public void advance(float amount) {

    }

    @Override
    public void backFromEngagement(EngagementResultAPI battleResult) {

    }

    @Override
    public Object getContext() {
        return null;
    }

    @Override
    public Map<String, MemoryAPI> getMemoryMap() {
        return null;
    }

    private void addText(String text) {
        textPanel.addParagraph(text);
    }

    private void addText(String text, Color color) {
        textPanel.addParagraph(text, color);
    }

    private void appendText(String text) {
        // The leading space separates the appended text from the end of the previous paragraph.
        textPanel.appendToLastParagraph(" " + text);
    }

    private String getOptionName(OptionId option) {
        return OPTIONS_NAME_MAP.get(option);
    }

    // <--------------------- 阶段信息 ---------------------> //
    private AL_InteractionStage.Stage createInitStage() {
        // Each stage is built from the stage it is reached from. askAboutAppro comes from the
        // entry stage and meetOriginem from askAboutAppro, while helpOriginem and sponsorOriginem
        // both branch from meetOriginem.
        AL_InteractionStage.Stage initStage = new AL_InteractionStage.Stage();
        AL_InteractionStage.Stage askAboutAppro = new AL_InteractionStage.Stage(initStage);
        AL_InteractionStage.Stage meetOriginem = new AL_InteractionStage.Stage(askAboutAppro);
        AL_InteractionStage.Stage helpOriginem = new AL_InteractionStage.Stage(meetOriginem);
        AL_InteractionStage.Stage sponsorOriginem = new AL_InteractionStage.Stage(meetOriginem);

        // ---------------------  开始阶段处理(初始化部分) ---------------------
        initStage.setInitScriptToRun(new Script() {
            @Override
            public void run() {
                //////// 选项组1: Initial Stage  ////////
                clearOptionsAndText(true);
                addText(str("initstage0"));
                // Entry needs at least Friendly standing with approlight and an alliance or
                // commission with them. The location must also belong to approlight.
                boolean isReqMet = true;
                // 检查声望与委任条件
                if (!Global.getSector().getFaction("approlight").isAtWorst(Global.getSector().getPlayerFaction(), RepLevel.FRIENDLY)) {
                    isReqMet = false;
                }
                if (!CampaignUtils.isAllianceOrCommission("approlight")) {
                    isReqMet = false;
                }

                // An entity whose own faction is not approlight is given the faction of the body
                // it orbits, and that change persists on the entity. An entity with no orbit keeps
                // its faction and fails this check.
                boolean isLocationPatronedByOri = eventTarget.getFaction().getId().equals("approlight");
                if (!isLocationPatronedByOri) {
                    // 交互实体的势力跟随其环绕的焦点
                    SectorEntityToken interactEntity = eventTarget.getEntity();
                    OrbitAPI orbit = interactEntity.getOrbit();
                    if (orbit != null) {
                        String curOrbitFactionId = orbit.getFocus().getFaction().getId();
                        interactEntity.setFaction(curOrbitFactionId);
                        isLocationPatronedByOri = curOrbitFactionId.contentEquals("approlight");
                    }
                }
                // On failure, each unmet requirement is listed in the negative highlight colour
                // and only Leave is offered. The Nexerelin-specific hint is appended only when
                // that mod is present.
                if (!(isReqMet) || !isLocationPatronedByOri) {
                    addText(str("initstage10"));
                    addText(str("initstage11"));
                    addText(str("initstage12"));
                    Color color = Misc.getNegativeHighlightColor();

                    addText(str("init_condition_title"), Misc.getHighlightColor());
                    if (!Global.getSector().getFaction("approlight").isAtWorst(Global.getSector().getPlayerFaction(), RepLevel.FRIENDLY)) {
                        addText(" - " + str("init_condition1"), color);
                    }
                    if (!CampaignUtils.isAllianceOrCommission("approlight")) {
                        String result = " - " + str("init_condition2");
                        if (ModConfig.isNexerelinExists()) {
                            result += str("init_condition2_nex");
                        }
                        addText(result, color);
                    }
                    if (!isLocationPatronedByOri) {
                        addText(" - " + str("init_condition3"), color);
                    }
                } else {
                    addText(str("initstage20"));
                    addText(str("initstage21"));
                    String option0Text = str("opt0");
                    options.addOption(option0Text, OptionId.COMM1);
                    // The continue option exists only when every requirement passes, so
                    // askAboutAppro cannot be reached otherwise.
                    initStage.setHandler(option0Text, getConvertToStageHandler(askAboutAppro));
                }

                options.addOption(getOptionName(OptionId.LEAVE), OptionId.LEAVE);
            }
        });
        // ---------------------  开始阶段处理(初始化结束) ---------------------


        // ---------------------  对话阶段处理 ---------------------
        askAboutAppro.setInitScriptToRun(new Script() {
            @Override
            public void run() {
                //////// 对话选项组  ////////
                clearOptionsAndText(true);
                addText(str("interDesc0"));
                // 每月限领一次, 且补给需低于50
                boolean canClaimSupplies = Global.getSector().getClock().getMonth() != AL_OriginemManager.getSupplyMonthRecord()
                        && cargo.getSupplies() < 50f;

                String opt1 = str("opt1");
                String opt1Prop1 = str("opt1t1");
                String opt1Prop0 = str("opt1t0");
                if(!canClaimSupplies){
                    // When the claim is unavailable, the extra explanation is appended to the
                    // option's tooltip instead of hiding the option.
                    opt1Prop0 += opt1Prop1;
                }
                Script opt1AfterScript = new Script() {
                    @Override
                    public void run() {
                        cargo.addSupplies(100f);
                        // The month is recorded before the stage switch, so any rebuilt supplies
                        // option sees that this month's claim is used.
                        AL_OriginemManager.setSupplyMonthRecord(Global.getSector().getClock().getMonth());
                        stage = AL_InteractionStage.Stage.convertToStage(askAboutAppro);
                        addText(str("opt1y"), Color.yellow);
                    }
                };
                String opt2 = str("opt2");
                String opt2Prop0 = str("opt2t0");

                options.addOption(opt1, OptionId.COMM1, opt1Prop0);
                options.addOption(opt2, OptionId.COMM2, opt2Prop0);

                // Disabling rather than omitting the option keeps it visible with its explanatory
                // tooltip.
                options.setEnabled(OptionId.COMM1, canClaimSupplies);

                options.addOption(getOptionName(OptionId.BACK), OptionId.BACK);

                autoBuildBackHandler(askAboutAppro);

                askAboutAppro.setHandler(opt1, opt1AfterScript);
                askAboutAppro.setHandler(opt2, getConvertToStageHandler(meetOriginem));
            }
        });

        // ---------------------  选项二级菜单 ---------------------
        meetOriginem.setInitScriptToRun(new Script() {
            @Override
            public void run() {
                clearOptionsAndText(true);
                addText(str("interDesc1"));
                // Originem can be met only on day 7 of a month (DAY_IN_UNOS). Dev mode bypasses
                // the check so the branch can be tested on any day.
                boolean isSameDay = Global.getSector().getClock().getDay() == AL_OriginemManager.getDayInUnos();
                // 开发模式下跳过日期限制
                if (Global.getSettings().isDevMode()) {
                    isSameDay = true;
                }
                if (!isSameDay) {
                    addText(str("interDesc2"));
                } else {
                    addText(str("interDesc3"));
                    addText(String.format(str("interDesc4"), Global.getSector().getPlayerPerson().getName().getFullName()), Color.cyan);
                    appendText(str("interDesc5"));

                    visual.showPersonInfo(AL_OriginemManager.getOriginem());
                    String opt1 = str("opt3");
                    String opt1Prop = str("opt3t0");

                    String opt2 = str("opt4");
                    String opt2Prop = str("opt4t0");

                    options.addOption(opt1, OptionId.COMM1, opt1Prop);
                    // Sponsoring is limited to once per month number: once a sponsorship has been
                    // recorded this month, the option stays visible but disabled.
                    if (AL_OriginemManager.getSponsorMonthRecord() == Global.getSector().getClock().getMonth()) {
                        options.setEnabled(OptionId.COMM1, false);
                    }
                    // The hunt contract appears only at a relationship of at least 0.20. It is
                    // greyed out while the intel manager reports any AL_HuntImmoIntel, so only one
                    // hunt runs at a time.
                    if (AL_OriginemManager.getOriginem().getRelToPlayer().getRel() >= 0.20f) {
                        options.addOption(opt2, OptionId.COMM2, opt2Prop);
                        meetOriginem.setHandler(opt2, getConvertToStageHandler(helpOriginem));

                        if (Global.getSector().getIntelManager().getIntelCount(AL_HuntImmoIntel.class, true) > 0) {
                            options.setEnabled(OptionId.COMM2, false);
                        }
                    }

                    meetOriginem.setHandler(opt1, getConvertToStageHandler(sponsorOriginem));
                }

                options.addOption(getOptionName(OptionId.BACK), OptionId.BACK);
                autoBuildBackHandler(meetOriginem);
            }
        });

        // ---------------------  任务接取 ---------------------
        helpOriginem.setInitScriptToRun(new Script() {
            @Override
            public void run() {
                // Passing false leaves the visual panel as it was, so the Originem portrait from
                // meetOriginem stays on screen.
                clearOptionsAndText(false);
                if (Global.getSector().getIntelManager().getIntelCount(AL_HuntImmoIntel.class, true) == 0) {
                    addText(str("interDesc10"), Color.cyan);
                    // The same HuntItemData shown in the tooltip is the one handed to the new
                    // intel on confirm, so the player accepts exactly the terms displayed.
                    AL_HuntImmoIntel.HuntItemData data = new AL_HuntImmoIntel.HuntItemData();
                    addText(str("interDesc11"));
                    data.show(textPanel.beginTooltip(), 0);
                    textPanel.addTooltip();
                    addText(str("interDesc12"), Color.green);

                    options.addOption(getOptionName(OptionId.CONFIRM), OptionId.CONFIRM);
                    helpOriginem.setHandler(getOptionName(OptionId.CONFIRM), new Script(){

                        @Override
                        public void run() {
                            // The back handler runs first to leave the stage, and the intel is
                            // added afterwards, reporting to the same text panel.
                            getBackHandler(helpOriginem).run();
                            Global.getSector().getIntelManager().addIntel(new AL_HuntImmoIntel(data), false, textPanel);
                        }
                    });
                } else {
                    addText(str("interDesc13"), Color.cyan);
                }

                options.addOption(getOptionName(OptionId.BACK), OptionId.BACK);
                autoBuildBackHandler(helpOriginem);
            }
        });

        // ---------------------  资助 ---------------------
        sponsorOriginem.setInitScriptToRun(new Script() {
            @Override
            public void run() {
                clearOptionsAndText(false);
                addText(str("interDesc19"), Color.cyan);

                String opt1 = str("opt6");
                String opt1Prop = str("opt6t0");

                // The selector runs from 0 to the credits held when the screen is built, so the
                // chosen amount cannot exceed that balance.
                options.addSelector(opt1, OptionId.COMM1, Color.green, 400f, 100f, 0, cargo.getCredits().get(), ValueDisplayMode.VALUE, opt1Prop);
                options.addOption(getOptionName(OptionId.CONFIRM), OptionId.CONFIRM);
                options.addOption(getOptionName(OptionId.BACK), OptionId.BACK);

                sponsorOriginem.setHandler(getOptionName(OptionId.CONFIRM), new Script() {

                    @Override
                    public void run() {
                        float amount = options.getSelectorValue(OptionId.COMM1);
                        // The whole selected amount is deducted up front. Any remainder too small
                        // for the next level buys nothing.
                        cargo.getCredits().subtract(amount);
                        AddRemoveCommodity.addCreditsLossText((int) amount, textPanel);

                        // 每提升一级所需金额随当前关系递增
                        int levelsBought = 0;
                        // Each level costs 10000 + (levels already bought + current relationship ×
                        // 100) × 3000, and negative relationships count as 0. At relationship 0.05
                        // with 60000 spent, the first level costs 25000, leaving 35000. The second
                        // costs 28000, leaving 7000, which is below the third level's 31000, so
                        // two levels are bought.
                        int curBuffLevel = Math.max(0, (int)(AL_OriginemManager.getOriginem().getRelToPlayer().getRel() * 100));
                        float requiredAmount = 10000f + (levelsBought + curBuffLevel) * 3000f;
                        while(amount >= requiredAmount){
                            levelsBought++;
                            amount -= requiredAmount;
                            requiredAmount = 10000f + (levelsBought + curBuffLevel) * 3000f;
                        }

                        options.clearOptions();
                        if(levelsBought == 0){
                            addText(str("interDesc20"), Color.cyan);
                        }else{
                            addText(str("interDesc21"), Color.cyan);
                            addText(String.format(str("interDesc22"), ""+levelsBought), Color.green);
                            // Each level raises the relationship with Originem by 0.01, so the two
                            // levels in the example add 0.02.
                            AL_OriginemManager.getOriginem().getRelToPlayer().adjustRelationship(levelsBought * 0.01f, null);

                            // The special clone is granted once, guarded by $isCloneGived. It
                            // requires the relationship to show 100 after the adjustment.
                            if(!AL_OriginemManager.getOriginem().getMemoryWithoutUpdate().getBoolean("$isCloneGived")
                                    && Math.round(AL_OriginemManager.getOriginem().getRelToPlayer().getRel() * 100) >= 100){
                                addText(str("interDesc23"), Color.green);
                                addText(str("interDesc24"), Color.cyan);
                                AL_OriginemManager.getOriginem().getMemoryWithoutUpdate().set("$isCloneGived", true);
                                // 给予起源复活专用克隆体
                                Global.getSector().getPlayerFleet().getFleetData().addOfficer(AL_OriginemCloneManager.generateSpecialCloneOfficer());
                            }
                        }
                        // The ration card level is refreshed and the sponsor month recorded even
                        // when no level was bought. Any confirmed sponsorship therefore uses up
                        // the month's turn.
                        AL_RationCardData.getCurCardData().refreshLevel();
                        AL_OriginemManager.setSponsorMonthRecord(Global.getSector().getClock().getMonth());

                        options.addOption(getOptionName(OptionId.BACK), OptionId.BACK);
                        // This replaces the BACK handler registered by autoBuildBackHandler below,
                        // so Back after confirming goes to meetOriginem, where the sponsor option
                        // is now disabled.
                        sponsorOriginem.setHandler(getOptionName(OptionId.BACK), getConvertToStageHandler(meetOriginem));
                    }
                });

                autoBuildBackHandler(sponsorOriginem);
            }
        });

        // Running the entry stage's init script builds the first screen, and its return value
        // becomes the starting current stage.
        return initStage.runInitScript();
    }

    // <-------------------------------------------------------------> //

    private void clearOptionsAndText(boolean keepVisual) {
        // Options and text are always cleared. keepVisual only decides whether the station
        // illustration is redrawn; with false, any portrait already shown stays.
        options.clearOptions();
        textPanel.clear();
        if(keepVisual){
            visual.showImageVisual(image);
        }
    }

    private Script getRebuildHandler(AL_InteractionStage.Stage nowStage) {
        return new Script() {
            @Override
            public void run() {
                nowStage.runInitScript();
            }
        };
    }

    private Script getBackHandler(AL_InteractionStage.Stage nowStage) {
        return new Script() {
            @Override
            public void run() {
                // Back replaces the current stage with whatever nowStage.back() returns.
                stage = nowStage.back();
            }
        };
    }

    private Script getConvertToStageHandler(AL_InteractionStage.Stage target) {
        return new Script() {
            @Override
            public void run() {
                stage = AL_InteractionStage.Stage.convertToStage(target);
            }
        };
    }

    private void autoBuildBackHandler(AL_InteractionStage.Stage nowStage) {
        // Binds the localized Back label on the given stage to a handler that leaves it. A stage
        // registering its own BACK handler later replaces this one.
        nowStage.setHandler(getOptionName(OptionId.BACK), getBackHandler(nowStage));
    }

    /**
     * Instances are plain identity markers passed as option data, and optionSelected compares them
     * with ==, so each constant must stay a single shared object.
     */
    private static final class OptionId {
        public static OptionId COMM1 = new OptionId();
        public static OptionId COMM2 = new OptionId();
        public static OptionId COMM3 = new OptionId();
        public static OptionId COMM4 = new OptionId();
        public static OptionId CONFIRM = new OptionId();
        public static OptionId BACK = new OptionId();
        public static OptionId LEAVE = new OptionId();
    }
}
