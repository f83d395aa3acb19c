/*
 * Runs a story mission that waits a fixed number of in-game days, then places a contact at a
 * randomly chosen market and gives the player a ship when dialog rules call callEvent. The intel
 * registers itself as a sector script. advanceImpl moves state from WAIT to SUCCESS, or to FAILED
 * if no market is found or the market later leaves the economy. END and FAILED both lead to
 * endAfterDelay. The contact is checked out of the important-people registry in the constructor
 * and released by cleanContact, either in callEvent or in notifyEnded. LaplaceData saves the
 * chosen ship variant in sector memory, together with a timed block key that
 * couldLaplaceEndEventStart checks.
 */
package data.scripts.campaign.intel;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.ImportantPeopleAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.impl.campaign.rulecmd.AddRemoveCommodity;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.utils.AL.Constants;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lazywizard.lazylib.MathUtils;

public class AL_LaplaceIntel extends BaseIntelPlugin implements EveryFrameScript{

    /**
     * 60 * 3 = 180 days of waiting; the same span is also the expiry of the contact's
     * $missionImportant flag.
     */
    private final static float NEED_DAYS = 60f * 3f;
    /**
     * Must match between checkOutPerson in the constructor and returnPerson in cleanContact, or
     * the checkout is never released.
     */
    private final static String CHECK_REASON = "AL_LaplaceIntel";
    /**
     * The contact's memory holds a reference to this intel under this key while the mission is in
     * SUCCESS; cleanContact unsets it.
     */
    private final static String EVENT_REF = "$AL_laplaceRef";
    private MarketAPI targetMarket;
    private PersonAPI contactPerson;
    private AL_LaplaceIntel.State state = AL_LaplaceIntel.State.WAIT;

    private float elapsed = 0f;

    /**
     * Adds the contact to the registry before checking it out under CHECK_REASON. The script is
     * only registered while the intel is not done, and notifyEnded removes it again.
     */
    public AL_LaplaceIntel(PersonAPI contactPerson) {
        this.contactPerson = contactPerson;

        Global.getSector().getImportantPeople().addPerson(this.contactPerson);
        Global.getSector().getImportantPeople().checkOutPerson(this.contactPerson, CHECK_REASON);

        if (!isDone()) Global.getSector().addScript(this);
    }

    @Override
    protected void notifyEnded() {
        super.notifyEnded();
        Global.getSector().removeScript(this);

        // A FAILED intel releases the contact here; END already did in callEvent.
        if (state != State.END) cleanContact();
    }

    /**
     * Undoes everything advanceImpl set on the contact: the flag, both memory keys and one
     * wants-to-contact count. It then returns the checkout and removes the contact from the comm
     * directory only if nothing else still holds it.
     */
    private void cleanContact() {
        if (contactPerson != null) {
            Misc.setFlagWithReason(contactPerson.getMemoryWithoutUpdate(), "$missionImportant", "al_lap", false, 0f);
            contactPerson.getMemoryWithoutUpdate().unset(EVENT_REF);
            contactPerson.getMemoryWithoutUpdate().unset("$AL_laplace");
            contactPerson.decrWantsToContactReasons();

            ImportantPeopleAPI ip = Global.getSector().getImportantPeople();
            ip.returnPerson(contactPerson, CHECK_REASON);

            // targetMarket is null when pickMarket found nothing, and in that case the contact was
            // never added to any directory.
            if (targetMarket != null && !ip.isCheckedOutForAnything(contactPerson)) {
                targetMarket.getCommDirectory().removePerson(contactPerson);
            }
        }
    }

    protected void advanceImpl(float amount) {
        // The isEnded/isEnding guard makes endAfterDelay run once rather than on every frame after
        // the mission finishes.
        if (!isEnded() && !isEnding() && (state == AL_LaplaceIntel.State.END || state == AL_LaplaceIntel.State.FAILED)) {
            endAfterDelay();
        } else {

            if (state == AL_LaplaceIntel.State.WAIT) {
                float days = Global.getSector().getClock().convertToDays(amount);
                elapsed += days;

                // Dev mode adds 200 extra days per real day, so time runs 201 times faster and the
                // 180-day wait passes after about 0.9 game days.
                if (Global.getSettings().isDevMode()) { elapsed += days * 200f; }

                // The check is strictly greater, so with elapsed at exactly 180 the mission still
                // waits one more frame.
                if (elapsed > NEED_DAYS) {
                    state = State.SUCCESS;

                    pickMarket();

                    // A picked market that is no longer in the economy counts the same as no
                    // market, and the mission becomes FAILED.
                    if (targetMarket != null && targetMarket.isInEconomy()) {
                        targetMarket.getCommDirectory().addPerson(contactPerson);

                        contactPerson.incrWantsToContactReasons();
                        Misc.setFlagWithReason(contactPerson.getMemoryWithoutUpdate(), "$missionImportant", "al_lap", true, NEED_DAYS);
                        contactPerson.getMemoryWithoutUpdate().set(EVENT_REF, this);
                        contactPerson.getMemoryWithoutUpdate().set("$AL_laplace", true);

                        setImportant(true);
                    } else {
                        state = State.FAILED;
                    }

                    // Sent for both outcomes, so the player sees either the market to visit or the
                    // failure.
                    sendUpdateIfPlayerHasIntel(null, false);
                }
            }

            // market destroyed after this mission has already started
            if (state == State.SUCCESS && (targetMarket == null || !targetMarket.isInEconomy())) {
                // This check also runs on the frame SUCCESS was just set, and it catches markets
                // that are later decivilized or removed.
                state = State.FAILED;

                sendUpdateIfPlayerHasIntel(null, false);
            }
        }
    }

    /**
     * Puts the non-hidden, non-player markets of the approlight faction into a weighted picker.
     * Only if there are none does it fall back to independent markets. If both lists are empty,
     * targetMarket becomes null.
     */
    private void pickMarket() {
        WeightedRandomPicker<MarketAPI> markets = new WeightedRandomPicker<>();
        // One snapshot of the economy is used for both passes, so the fallback scan sees the same
        // markets as the first one.
        List<MarketAPI> publicMarkets = new ArrayList<>(Global.getSector().getEconomy().getMarketsCopy());

        for (MarketAPI market : publicMarkets) {
            if (market.isHidden() || market.isPlayerOwned()) continue;
            if (market.getFactionId().contentEquals("approlight")) markets.add(market);
        }

        if (markets.isEmpty()) {
            for (MarketAPI market : publicMarkets) {
                if (market.isHidden() || market.isPlayerOwned()) continue;
                if (market.getFactionId().contentEquals("independent")) markets.add(market);
            }
        }

        if (markets.isEmpty()) {
            targetMarket = null;
        } else {
            targetMarket = markets.pick();
        }
    }

    public boolean callEvent(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {

        // The first rule parameter selects the outcome: "Complete" gives the standard hull and
        // "Complete2" gives the ether variant. Any other value changes nothing, and the method
        // returns false either way.
        String action = params.get(0).getString(memoryMap);

        if (action.equals("Complete")) {
            LaplaceData data = new LaplaceData();
            data.contact = contactPerson;
            data.selectedEther = false;
            // Saved before the ship is granted, so the follow-up data and its block timer exist as
            // soon as the reward is given.
            data.save();
            data.giveLaplace(dialog);

            // Setting END lets the next advanceImpl frame call endAfterDelay.
            state = State.END;
            // Releases the contact right away, so notifyEnded leaves it alone.
            cleanContact();
            sendUpdate(null, dialog.getTextPanel());
        }

        if (action.equals("Complete2")) {
            LaplaceData data = new LaplaceData();
            data.contact = contactPerson;
            data.selectedEther = true;
            data.save();
            data.giveLaplace(dialog);

            state = State.END;
            cleanContact();
            sendUpdate(null, dialog.getTextPanel());
        }
        return false;
    }

    public void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode) {

        Color h = Misc.getHighlightColor();
        Color g = Misc.getGrayColor();

        Color tc = getTitleColor(mode);
        float pad = 3f;
        float opad = 10f;
        info.addPara(getName(), tc, 0f);
        addBulletPoints(info, mode);
    }

    /**
     * In WAIT the bullet shows the days left, for example elapsed 45 gives 180 - 45 = 135. SUCCESS
     * shows a fixed line. END and FAILED add no text, but the bullet and unindent calls still run.
     */
    protected void addBulletPoints(TooltipMakerAPI info, ListInfoMode mode) {
        Color h = Misc.getHighlightColor();
        Color g = Misc.getGrayColor();
        float pad = 3f;
        float opad = 10f;

        if (mode == ListInfoMode.IN_DESC) {}

        Color c = getBulletColorForMode(mode);

        bullet(info);
        switch (state) {
            case WAIT:
                addDays(info, Constants.intel_i18n.get("short_remain"), NEED_DAYS - elapsed);
                break;
            case SUCCESS:
                info.addPara(Constants.intel_i18n.get("lap_success"), pad);
                break;
            default:
                break;
        }
        unindent(info);
    }

    protected String getName() {
        String name = Constants.intel_i18n.get("lap_title");
        String strState = "";
        switch (state) {
            case END:
                strState = Constants.intel_i18n.get("short_completed");
                break;
            // There is no break here, so control passes into default, which only breaks; strState
            // keeps the failed label.
            case FAILED:
                strState = Constants.intel_i18n.get("short_failed");
            default: break;
        }
        if (!strState.isEmpty()) {
            return name + " - " + strState;
        } else {
            return name;
        }
    }

    /**
     * SUCCESS and END share the summary that names the market's star system and market. SUCCESS is
     * only set after pickMarket returned a market in the economy.
     */
    public void createSmallDescription(TooltipMakerAPI info, float width, float height) {
        Color h = Misc.getHighlightColor();
        Color tc = Misc.getTextColor();
        Color g = Misc.getGrayColor();
        float pad = 3f;
        float opad = 10f;
        switch (state) {
            case WAIT:
                info.addPara(Constants.intel_i18n.get("lap_summary"), pad);
                break;
            case SUCCESS:
            case END:
                info.addPara(Constants.intel_i18n.get("lap_summary2"), pad, h,
                        targetMarket.getStarSystem().getBaseName(), targetMarket.getName());
                break;
            case FAILED:
                info.addPara(Constants.intel_i18n.get("lap_summary3"), pad);
                break;
            default: break;
        }

        addBulletPoints(info, ListInfoMode.IN_DESC);
    }

    @Override
    public Set<String> getIntelTags(SectorMapAPI map) {
        Set<String> tags = super.getIntelTags(map);
        tags.add("Story");
        tags.add("diableavionics");
        tags.add("approlight");
        return tags;
    }

    /**
     * An arrow from the player fleet to the market appears only in SUCCESS; every other state
     * returns null, so no arrow is drawn.
     */
    public List<ArrowData> getArrowData(SectorMapAPI map) {
        if (state == State.SUCCESS) {
            List<ArrowData> result = new ArrayList<>();
            CampaignFleetAPI fleet = Global.getSector().getPlayerFleet();
            ArrowData arrow = new ArrowData(fleet, targetMarket.getPrimaryEntity());
            arrow.color = getFactionForUIColors().getBaseUIColor();
            result.add(arrow);
            return result;
        }
        return null;
    }

    @Override
    public SectorEntityToken getMapLocation(SectorMapAPI map) {
        // The map centers on the target market while there is somewhere to go, and otherwise on
        // the player fleet.
        if (state == State.SUCCESS) {
            return targetMarket.getPrimaryEntity();
        } else {
            return Global.getSector().getPlayerFleet();
        }
    }

    public String getIcon() {
        return Global.getSettings().getSpriteName("intel", "AL_laplace");
    }

    public enum State {
        WAIT,
        SUCCESS,
        END,
        FAILED,
    }

    /**
     * Sector-memory record of who gave the reward and which variant was chosen, read back by load
     * and couldLaplaceEndEventStart.
     */
    public static class LaplaceData {
        public static final String MEM_KEY = "$AL_laplace_data";
        public static final String PREVENT_KEY = "$AL_laplace_prevent_key";
        public PersonAPI contact;
        public boolean selectedEther;

        public void save() {
            Global.getSector().getMemoryWithoutUpdate().set(MEM_KEY, this);

            // The block lasts between 180 and 360 days, or half a day in dev mode. MemoryAPI drops
            // the key when it expires.
            float days = MathUtils.getRandomNumberInRange(60f * 3f, 60f * 6f);

            if (Global.getSettings().isDevMode()) days = 0.5f;

            Global.getSector().getMemoryWithoutUpdate().set(PREVENT_KEY, true, days);
        }

        public static LaplaceData load() {
            return (LaplaceData) Global.getSector().getMemoryWithoutUpdate().get(MEM_KEY);
        }

        public static boolean couldLaplaceEndEventStart() {
            MemoryAPI mem = Global.getSector().getMemoryWithoutUpdate();
            // True only after save has run and its timed PREVENT_KEY has expired; clear makes it
            // false again by removing MEM_KEY.
            return mem.contains(MEM_KEY) && !mem.contains(PREVENT_KEY);
        }

        /**
         * Builds the hull for the chosen variant and names it from the approlight faction when
         * that faction exists. It sets CR to full, mothballs the ship, adds it to the player fleet
         * and writes the gain message into the dialog.
         */
        public void giveLaplace(InteractionDialogAPI dialog){
            CampaignFleetAPI fleet = Global.getSector().getPlayerFleet();
            FleetMemberAPI member;

            if(!selectedEther){
                member = Global.getFactory().createFleetMember(FleetMemberType.SHIP, "AL_laplace_Standard");
            } else {
                member = Global.getFactory().createFleetMember(FleetMemberType.SHIP, "AL_laplace_ether_Standard");
            }

            FactionAPI approlight = Global.getSector().getFaction("approlight");

            if(approlight!=null) member.setShipName(approlight.pickRandomShipName());

            member.getRepairTracker().setCR(1f);
            member.getRepairTracker().setMothballed(true);

            fleet.getFleetData().addFleetMember(member);

            AddRemoveCommodity.addFleetMemberGainText(member, dialog.getTextPanel());
        }

        public void clear() {
            Global.getSector().getMemoryWithoutUpdate().unset(MEM_KEY);
            Global.getSector().getMemoryWithoutUpdate().unset(PREVENT_KEY);
        }
    }
}
