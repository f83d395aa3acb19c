/*
 * Follow-up bar event shown at approlight markets when the Diable mod is present and LaplaceData
 * says the closing event can start. It reuses the contact stored by the earlier event. Step S0
 * shows the 600000-credit price and offers a paid option and a story-option path. Both paths
 * invert the stored selectedEther flag, call giveLaplace, clear the saved data and report the
 * interaction; only S1 charges credits.
 */
package data.scripts.campaign.events.bars;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.impl.campaign.intel.bar.events.BaseBarEventWithPerson;
import com.fs.starfarer.api.impl.campaign.rulecmd.AddRemoveCommodity;
import com.fs.starfarer.api.impl.campaign.rulecmd.SetStoryOption;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.intel.AL_LaplaceIntel;
import data.scripts.utils.AL.CampaignUtils;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.ModConfig;
import data.scripts.utils.AL.string.I18nUtils;

import java.awt.Color;
import java.util.Map;
import java.util.Random;

public class AL_LaplaceBarEvent2 extends BaseBarEventWithPerson {
    private static final I18nUtils.I18nSection i18n = Constants.bar_i18n.createSubSection("lap2", true);

    @Override
    public boolean shouldShowAtMarket(MarketAPI market) {
        if (!super.shouldShowAtMarket(market)) {
            return false;
        }

        if (!ModConfig.isDiableExists()) return false;

        String factionId = "approlight";
        if (!market.getFactionId().equals(factionId)) return false;

        if (!AL_LaplaceIntel.LaplaceData.couldLaplaceEndEventStart()) return false;

        return true;
    }

    @Override
    public void regen(MarketAPI market) {
        if (this.market != market) {
            this.market = market;
            // Seeding with the event seed plus the market id hash gives the same random sequence
            // for the same market.
            this.random = new Random(this.seed + market.getId().hashCode());

            // reuses the contact from the earlier Laplace event
            person = AL_LaplaceIntel.LaplaceData.load().contact;
        }
    }

    @Override
    public void addPromptAndOption(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        super.addPromptAndOption(dialog, memoryMap);
        regen(dialog.getInteractionTarget().getMarket());

        TextPanelAPI text = dialog.getTextPanel();
        text.addPara(i18n.get("s0"));

        Color color = Global.getSector().getFaction("approlight").getColor();
        dialog.getOptionPanel().addOption(i18n.get("s0_act"), this, color, null);
    }

    @Override
    public void init(final InteractionDialogAPI dialog, final Map<String, MemoryAPI> memoryMap) {
        super.init(dialog, memoryMap);

        done = false;
        dialog.getVisualPanel().showPersonInfo(person, true);

        optionSelected(null, OptionId.S0);
    }

    @Override
    public void optionSelected(String optionText, Object optionData) {
        if (optionData instanceof OptionId) {
            OptionId option = (OptionId) optionData;

            OptionPanelAPI opts = dialog.getOptionPanel();
            TextPanelAPI text = dialog.getTextPanel();

            opts.clearOptions();

            CargoAPI cargo = Global.getSector().getPlayerFleet().getCargo();

            switch (option) {
                case S0: {
                    // The price is formatted once for display; the same
                    // getCreditsForAnotherLaplace value is used for the enable check and the
                    // charge.
                    String s = Misc.getDGSCredits(getCreditsForAnotherLaplace());
                    text.addPara(i18n.get("s1"), Misc.getHighlightColor(), s);

                    opts.addOption(i18n.get("s1_act_s"), OptionId.S1_S);
                    // Marks S1_S as a story option through the base game's SetStoryOption, so that
                    // path does not depend on credits.
                    SetStoryOption.set(dialog, 2, OptionId.S1_S, "allap_xp", "general", null);

                    opts.addOption(i18n.get("s1_act"), OptionId.S1);
                    // The comparison is strict, so holding exactly 600000 credits leaves the paid
                    // option disabled.
                    opts.setEnabled(OptionId.S1, cargo.getCredits().get() > getCreditsForAnotherLaplace());

                    opts.addOption(I18nUtils.getShort("leave"), OptionId.LEAVE);

                    break;
                }
                case S1: {
                    cargo.getCredits().subtract(getCreditsForAnotherLaplace());
                    // Cast to int because addCreditsLossText takes an int; 600000 converts without
                    // loss.
                    AddRemoveCommodity.addCreditsLossText((int) getCreditsForAnotherLaplace(), text);

                    text.addPara(i18n.get("s2"));
                    AL_LaplaceIntel.LaplaceData data = AL_LaplaceIntel.LaplaceData.load();
                    // Inverts the stored flag before giveLaplace, so the grant uses the opposite
                    // of the value saved earlier.
                    data.selectedEther = !data.selectedEther;
                    data.giveLaplace(dialog);
                    // Cleared only after giveLaplace has read the data, so the grant sees the
                    // toggled flag.
                    data.clear();
                    CampaignUtils.notifyBarEventInteracted(this);

                    opts.addOption(I18nUtils.getShort("leave"), OptionId.LEAVE);

                    break;
                }
                case S1_S: {
                    // Identical to S1 apart from the extra paragraph, and it charges no credits.
                    text.addPara(i18n.get("s2_s"));
                    text.addPara(i18n.get("s2"));
                    AL_LaplaceIntel.LaplaceData data = AL_LaplaceIntel.LaplaceData.load();
                    data.selectedEther = !data.selectedEther;
                    data.giveLaplace(dialog);
                    data.clear();
                    CampaignUtils.notifyBarEventInteracted(this);

                    opts.addOption(I18nUtils.getShort("leave"), OptionId.LEAVE);

                    break;
                }
                case LEAVE: {
                    noContinue = true;
                    done = true;
                    break;
                }
            }
        }
    }

    /**
     * A fixed 600000 that is shared by the displayed price, the enable check and the charge.
     */
    public float getCreditsForAnotherLaplace() {
        return 600000;
    }

    public enum OptionId {
        S0,
        S1,
        S1_S,
        S2,
        LEAVE
    }
}
