/*
 * Bar event that runs a short dialogue and sells the player one "AL_lockbox" special item for a
 * fixed credit price, only at markets of the "approlight" faction. init shows the person and goes
 * straight to stage S1. Each later choice carries an OptionId, and optionSelected clears the
 * options, prints that stage's text and adds the next choice, so the talk moves S1, S2, S3, S4,
 * with LEAVE offered from S2 on. The purchase deducts credits, adds the item and can register an
 * AL_LockBoxIntel entry.
 */
package data.scripts.campaign.events.bars;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.impl.campaign.ids.Ranks;
import com.fs.starfarer.api.impl.campaign.intel.bar.events.BaseBarEventWithPerson;
import com.fs.starfarer.api.impl.campaign.rulecmd.AddRemoveCommodity;

import data.scripts.campaign.intel.AL_LockBoxIntel;
import data.scripts.utils.AL.CampaignUtils;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.string.I18nUtils;

import java.awt.Color;
import java.util.Map;

public class AL_LockBoxBarEvent extends BaseBarEventWithPerson {
    /**
     * Every paragraph and option label is looked up in this subsection by key, such as "s1" for a
     * stage's text or "s1_act" for its option.
     */
    private static final I18nUtils.I18nSection I18N = Constants.bar_i18n.createSubSection("lb", true);

    /**
     * Stages in the order the dialogue reaches them; LEAVE ends the event.
     */
    public enum OptionId {
        S1, S2, S3, S4, LEAVE,
    }

    /**
     * Price of the box, used both by the affordability check in S3 and by the deduction in S4.
     */
    private static final int BUY_BOX_CREDITS = 1000000;


    @Override
    public boolean shouldShowAtMarket(MarketAPI market) {
        if(!super.shouldShowAtMarket(market)) return false;

        // Any market whose faction id is not exactly "approlight" never shows the event.
        if(!market.getFactionId().equals("approlight")) return false;

        // Any market that passes both checks above shows the event.
        return Global.getSettings().isDevMode() || true;
    }

    @Override
    public void regen(MarketAPI market) {
        // The person is regenerated only when the market changes, so the call from
        // addPromptAndOption keeps the same person across visits to one market.
        if (this.market == market) return;
        super.regen(market);
    }


    @Override
    public void addPromptAndOption(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        super.addPromptAndOption(dialog, memoryMap);
        // Runs after the base call, using the market of the current interaction target.
        regen(dialog.getInteractionTarget().getMarket());

        TextPanelAPI text = dialog.getTextPanel();
        text.addPara(I18N.format("s0"));
        Color hl = new Color(150, 100, 255);
        // The option's data is the event itself rather than an OptionId, so optionSelected ignores
        // this option.
        dialog.getOptionPanel().addOption(I18N.format("s0_act"), this, hl, null);
    }




    @Override
    public void init(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        super.init(dialog, memoryMap);
        // Cleared so the event stays open until LEAVE sets it again.
        done = false;
        dialog.getVisualPanel().showPersonInfo(person, true);

        // Enters the chain at S1 directly; optionSelected never reads the option text, so null is
        // passed.
        optionSelected(null, OptionId.S1);
    }

    @Override
    public void optionSelected(String optionText, Object optionData) {
        // Any option whose data is not an OptionId is ignored here.
        if(!(optionData instanceof OptionId)) return;

        OptionId option = (OptionId) optionData;
        OptionPanelAPI options = dialog.getOptionPanel();
        TextPanelAPI text = dialog.getTextPanel();
        // Each stage replaces the whole option list with its own choices.
        options.clearOptions();

        CargoAPI cargo = Global.getSector().getPlayerFleet().getCargo();

        switch (option){
            case S1:
                text.addPara(I18N.format("s1"));
                options.addOption(I18N.format("s1_act"), OptionId.S2);
                break;
            case S2:
                text.addPara(I18N.format("s2"));
                options.addOption(I18N.format("s2_act"), OptionId.S3);
                options.addOption(I18N.nm_format("leave"), OptionId.LEAVE);
                break;
            case S3:
                text.addPara(I18N.format("s3"));

                // Needs strictly more than the price, so a player holding exactly 1000000 credits
                // sees the buy option disabled.
                boolean canBuy = cargo.getCredits().get() > BUY_BOX_CREDITS;

                options.addOption(I18N.format("s3_act"), OptionId.S4);
                // The option stays listed but greyed out when the player cannot pay.
                options.setEnabled(OptionId.S4, canBuy);

                options.addOption(I18N.nm_format("leave"), OptionId.LEAVE);
                break;
            case S4:
                // The loss text reads the fixed price, so it is shown before the credits are
                // actually removed.
                AddRemoveCommodity.addCreditsLossText(BUY_BOX_CREDITS, text);
                cargo.getCredits().subtract(BUY_BOX_CREDITS);
                CampaignUtils.notifyBarEventInteracted(this);
                cargo.addSpecial(new SpecialItemData("AL_lockbox", null), 1);

                text.addPara(I18N.format("s4"));
                options.addOption(I18N.nm_format("leave"), OptionId.LEAVE);

                AL_LockBoxIntel intel = new AL_LockBoxIntel();
                // The intel is added only if the new AL_LockBoxIntel does not already report
                // itself done.
                if(!intel.isDone()){
                    Global.getSector().getIntelManager().addIntel(intel, false, text);
                }

                break;
            case LEAVE:
                // Both flags are set so the dialog leaves this event once LEAVE is chosen.
                noContinue = true;
                done = true;
                break;
        }
    }



    @Override
    protected String getPersonFaction() {
        return "independent";
    }

    @Override
    protected String getPersonRank() {
        return Ranks.SPACE_SAILOR;
    }

    @Override
    protected String getPersonPost() {
        return Ranks.CITIZEN;
    }

    @Override
    protected String getPersonPortrait() {
        return null;
    }

    @Override
    protected FullName.Gender getPersonGender() {
        return FullName.Gender.MALE;
    }
}
