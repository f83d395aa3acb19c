/*
 * Runs a story intel that moves a seeker character between markets in a two-month cycle. Once a
 * day, advanceImpl reads the month from the game clock. In odd months it places the seeker in the
 * comm directory of a randomly chosen market and rebuilds the manager's trade offers. In even
 * months it removes the seeker and clears those offers. The stage and the chosen market are kept
 * as fields, and the tooltip, map and arrow methods read them. The instance registers itself as
 * both an intel and a sector script, and it removes the script when the intel ends.
 */
package data.scripts.campaign.dynastyseeker;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.utils.AL.string.I18nUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AL_DynastySeekerIntel extends BaseIntelPlugin implements EveryFrameScript {

    private static final I18nUtils.I18nSection lang = new I18nUtils.I18nSection("AL_dynastySeeker", "seekerIntel");

    /**
     * The seeker is present in odd months only (1, 3, 5, 7, 9, 11).
     */
    private static final List<Integer> ACTIVE_MONTHS = new ArrayList<>();

    static {
        ACTIVE_MONTHS.add(1);
        ACTIVE_MONTHS.add(3);
        ACTIVE_MONTHS.add(5);
        ACTIVE_MONTHS.add(7);
        ACTIVE_MONTHS.add(9);
        ACTIVE_MONTHS.add(11);
    }

    private MarketAPI currentLocatedMarket;
    private IntelStage currentStage;

    /**
     * Fires once per in-game day, because advanceImpl feeds it elapsed days.
     */
    private IntervalUtil checker = new IntervalUtil(1f, 1f);

    public AL_DynastySeekerIntel() {
        currentStage = IntelStage.INIT;

        // Registering here means any construction of this class adds one intel and one script to
        // the sector.
        Global.getSector().getIntelManager().queueIntel(this);
        Global.getSector().addScript(this);
        setImportant(true);
    }

    @Override
    protected void advanceImpl(float amount) {
        super.advanceImpl(amount);

        checker.advance(Global.getSector().getClock().convertToDays(amount));
        if (checker.intervalElapsed()) {
            int month = Global.getSector().getClock().getMonth();
            // INIT is changed to the opposite of the month's state, so one of the two checks below
            // acts in the same tick. In month 4, INIT becomes ACTIVE and the next check removes
            // the seeker and sets IDLE. In month 5, INIT becomes IDLE and the third check places
            // the seeker.
            if (currentStage == IntelStage.INIT) {
                if (ACTIVE_MONTHS.contains(month)) {
                    currentStage = IntelStage.IDLE;
                } else {
                    currentStage = IntelStage.ACTIVE;
                }
            }
            // The checks run in sequence. After the removal, the stage is IDLE but the month is
            // not active, so the third check cannot undo it in the same tick.
            if (currentStage == IntelStage.ACTIVE && !ACTIVE_MONTHS.contains(month)) {
                removeSeeker();
                currentStage = IntelStage.IDLE;
                sendUpdateIfPlayerHasIntel(null, false);
            }
            if (currentStage == IntelStage.IDLE && ACTIVE_MONTHS.contains(month)) {
                addSeeker();
                currentStage = IntelStage.ACTIVE;
                sendUpdateIfPlayerHasIntel(null, false);
            }
        }
    }

    /**
     * Takes the seeker out of the market it was placed in, forgets that market and empties the
     * trade offers. It also works when no market was set, as happens on the first tick in an even
     * month.
     */
    private void removeSeeker() {
        AL_DynastySeekerManager manager = AL_DynastySeekerManager.getInstance();
        PersonAPI person = manager.getSeekerPerson();

        if (currentLocatedMarket != null && currentLocatedMarket.getCommDirectory() != null) {
            currentLocatedMarket.getCommDirectory().removePerson(person);
        }

        currentLocatedMarket = null;
        manager.getTradeData().clearEntryList();//clear current trade data
    }

    private void addSeeker() {
        AL_DynastySeekerManager manager = AL_DynastySeekerManager.getInstance();
        PersonAPI person = manager.getSeekerPerson();

        // Keeps picking until a market has a comm directory. It stops with a null market once the
        // picker has no candidates.
        while (true) {
            currentLocatedMarket = pickMarket();
            if (currentLocatedMarket == null) break;

            if (currentLocatedMarket.getCommDirectory() != null) {
                //refresh trade data here
                manager.getTradeData().refreshEntryList();
                currentLocatedMarket.getCommDirectory().addPerson(person);
                break;
            }
        }
    }

    @Override
    protected void notifyEnded() {
        super.notifyEnded();
        // Stops the daily checks once the intel has ended.
        Global.getSector().removeScript(this);
    }

    //we prefer to locate seeker on ApproLight market
    private MarketAPI pickMarket() {
        // Hidden markets are left out. Markets of faction "approlight" weigh 3 and others weigh 1.
        // With 2 such markets and 4 others, each approlight market is picked with chance 3/10.
        WeightedRandomPicker<MarketAPI> picker = new WeightedRandomPicker<>();
        for (MarketAPI market : Global.getSector().getEconomy().getMarketsCopy()) {
            if (!market.isHidden()) {
                if (market.getFactionId().equals("approlight")) {
                    picker.add(market, 3);
                } else picker.add(market, 1);
            }
        }

        return picker.pick();
    }

    public String getName() {
        return lang.get("title") + " - " + currentStage.getSuffixString();
    }

    public String getMarketName() {
        // Fallback text, used when no market has been chosen.
        return currentLocatedMarket != null ? currentLocatedMarket.getName() : "Market name:[ERROR]";
    }

    @Override
    public String getSmallDescriptionTitle() {
        return getName();
    }

    @Override
    public void createSmallDescription(TooltipMakerAPI info, float width, float height) {
        Color h = Misc.getHighlightColor();
        Color g = Misc.getGrayColor();

        float paraPad = 3;
        float opad = 10;

        // ACTIVE highlights the market name; IDLE highlights the month in which the seeker next
        // appears.
        switch (currentStage) {
            case INIT:
                info.addPara(currentStage.getDescriptionString(), paraPad);
                break;
            case ACTIVE:
                info.addPara(currentStage.getDescriptionString(), paraPad, h, getMarketName());
                break;
            case IDLE:
                info.addPara(currentStage.getDescriptionString(), paraPad, h, getNextMonth() + "");
                break;
        }
    }

    @Override
    public void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode) {
        Color h = Misc.getHighlightColor();
        Color g = Misc.getGrayColor();
        Color tc = getTitleColor(mode);

        float paraPad = 3;
        float opad = 10;

        info.addPara(getName(), tc, 0f);

        // INIT and IDLE both show their tips without a highlighted value.
        switch (currentStage) {
            case INIT:
            case IDLE:
                info.addPara(currentStage.getTipsString(), paraPad);
                break;
            case ACTIVE:
                info.addPara(currentStage.getTipsString(), paraPad, h, getMarketName());
                break;
        }

    }

    @Override
    public Set<String> getIntelTags(SectorMapAPI map) {
        Set<String> tags = super.getIntelTags(map);
        tags.add("Story");
        return tags;
    }

    @Override
    public List<ArrowData> getArrowData(SectorMapAPI map) {
        List<ArrowData> result = new ArrayList<>();
        // The arrow is drawn only while the seeker is placed, and it points from the player fleet
        // to the market.
        if (currentLocatedMarket != null) {
            result.add(new ArrowData(Global.getSector().getPlayerFleet(), currentLocatedMarket.getPrimaryEntity()));
        }
        return result;
    }

    @Override
    public SectorEntityToken getMapLocation(SectorMapAPI map) {
        return currentLocatedMarket != null ? currentLocatedMarket.getPrimaryEntity() : null;
    }

    @Override
    public String getIcon() {
        return Global.getSettings().getSpriteName("intel", "AL_dynastySeeker");
    }

    // next active month after the current one, wrapping to the first
    private int getNextMonth() {
        int currentMonth = Global.getSector().getClock().getMonth();
        int ret = ACTIVE_MONTHS.get(0);
        for (int month : ACTIVE_MONTHS) {
            if (currentMonth < month) {
                ret = month;
                break;
            }
        }
        return ret;
    }


    /**
     * Each stage holds three keys into the seekerIntel language section: the title suffix, the
     * description and the tips.
     */
    public enum IntelStage {
        INIT("init", "init_desc", "init_tips"),
        ACTIVE("active", "active_desc", "active_tips"),
        IDLE("idle", "idle_desc", "idle_tips");

        String suffix_langKey, description_langKey, tips_langKey;

        IntelStage(String suffix_langKey, String description_langKey, String tips_langKey) {
            this.suffix_langKey = suffix_langKey;
            this.description_langKey = description_langKey;
            this.tips_langKey = tips_langKey;
        }

        public String getSuffixString() {
            return lang.get(suffix_langKey);
        }

        public String getDescriptionString() {
            return lang.get(description_langKey);
        }

        public String getTipsString() {
            return lang.get(tips_langKey);
        }
    }
}
