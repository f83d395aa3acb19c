/*
 * Bar event offered at diableavionics markets when that mod is present, or at any market in dev
 * mode. init goes straight to step S1, and each option choice clears the panel and builds the next
 * step. S2 enables the deal only when the player has more than 800000 credits and a
 * Pandemonium-family hull. S3 charges the credits, removes one such hull, reports the interaction
 * and adds an AL_LaplaceIntel for the event's person.
 */
package data.scripts.campaign.events.bars;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.ids.Ranks;
import com.fs.starfarer.api.impl.campaign.intel.bar.events.BaseBarEventWithPerson;
import com.fs.starfarer.api.impl.campaign.rulecmd.AddRemoveCommodity;

import data.scripts.campaign.intel.AL_LaplaceIntel;
import data.scripts.utils.AL.CampaignUtils;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.ModConfig;
import data.scripts.utils.AL.string.I18nUtils;

import java.awt.Color;
import java.util.Map;

public class AL_LaplaceBarEvent extends BaseBarEventWithPerson {
    private static final I18nUtils.I18nSection i18n = Constants.bar_i18n.createSubSection("lap", true);
    private static final int NEED_CREDITS = 800000;
    private static final String PANDEMONIUM_ID = "diableavionics_pandemonium";

    @Override
    public boolean shouldShowAtMarket(MarketAPI market) {
        if (!super.shouldShowAtMarket(market)) {
            return false;
        }
        // Checked before the mod check, so in dev mode the event can show without the other mod
        // and at any faction's market.
        if (Global.getSettings().isDevMode()) return true;
        if (!ModConfig.isDiableExists()) return false;

        String factionId = "diableavionics";
        return market.getFactionId().equals(factionId);
    }

    @Override
    public void regen(MarketAPI market) {
        // Regenerates only when the market changes, so repeated visits to the same market keep the
        // same person.
        if (this.market != market) super.regen(market);
    }

    @Override
    public void addPromptAndOption(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        super.addPromptAndOption(dialog, memoryMap);
        regen(dialog.getInteractionTarget().getMarket());

        TextPanelAPI text = dialog.getTextPanel();
        text.addPara(i18n.format("s0"));

        Color color = Global.getSector().getFaction("diableavionics").getColor();
        // The option data is this event object, while the inner dialog steps use OptionId values
        // that optionSelected switches on.
        dialog.getOptionPanel().addOption(i18n.format("s0_act"), this, color, null);
    }

    @Override
    public void init(final InteractionDialogAPI dialog, final Map<String, MemoryAPI> memoryMap) {
        super.init(dialog, memoryMap);

        done = false;
        dialog.getVisualPanel().showPersonInfo(person, true);

        // No option is clicked to reach the first step; init calls optionSelected itself.
        optionSelected(null, OptionId.S1);
    }

    @Override
    public void optionSelected(String optionText, Object optionData) {
        if (optionData instanceof OptionId) {
            OptionId option = (OptionId) optionData;

            OptionPanelAPI opts = dialog.getOptionPanel();
            TextPanelAPI text = dialog.getTextPanel();

            // Cleared on every step so only the current step's choices are shown.
            opts.clearOptions();

            CampaignFleetAPI fleet = Global.getSector().getPlayerFleet();
            CargoAPI cargo = fleet.getCargo();

            switch (option) {
                case S1: {
                    text.addPara(i18n.format("s1"));

                    opts.addOption(i18n.format("s1_act"), OptionId.S2);

                    opts.addOption(I18nUtils.getShort("leave"), OptionId.LEAVE);
                    break;
                }
                case S2: {
                    text.addPara(i18n.format("s2"));

                    boolean canPay;

                    // needs both the credits and a Pandemonium hull in the fleet
                    canPay = cargo.getCredits().get() > NEED_CREDITS;
                    // The credit test is strict, so exactly 800000 credits fails. The fleet is
                    // scanned only if credits suffice, and canPay ends true only when a hull id
                    // starts with the Pandemonium prefix, so variants sharing that prefix also
                    // qualify.
                    if (canPay) {
                        canPay = false;
                        for (FleetMemberAPI member : fleet.getMembersWithFightersCopy()) {
                            if (member.getHullId().startsWith(PANDEMONIUM_ID)) {
                                canPay = true;
                                break;
                            }
                        }
                    }

                    opts.addOption(i18n.format("s2_act"), OptionId.S3);
                    // The option is still listed when requirements fail, just disabled.
                    opts.setEnabled(OptionId.S3, canPay);

                    opts.addOption(I18nUtils.getShort("leave"), OptionId.LEAVE);
                    break;
                }
                case S3: {
                    text.addPara(i18n.format("s3"));

                    opts.addOption(I18nUtils.getShort("leave"), OptionId.LEAVE);

                    // S3 is reached only through the option S2 enables when canPay holds, so the
                    // charge here relies on that earlier check.
                    AddRemoveCommodity.addCreditsLossText(NEED_CREDITS, text);
                    cargo.getCredits().subtract(NEED_CREDITS);

                    FleetMemberAPI member = null;
                    // Uses the same prefix match as S2 and removes only the first matching member,
                    // even if the fleet has several.
                    for (FleetMemberAPI temp : fleet.getMembersWithFightersCopy()) {
                        if (temp.getHullId().startsWith(PANDEMONIUM_ID)) {
                            member = temp;
                            break;
                        }
                    }

                    if (member != null) {
                        fleet.getFleetData().removeFleetMember(member);
                    }

                    // Reports the interaction only after payment and hull removal have been
                    // applied.
                    CampaignUtils.notifyBarEventInteracted(this);

                    AL_LaplaceIntel intel = new AL_LaplaceIntel(person);
                    // The intel is added only if it is not already done, and the add notice goes
                    // into this dialog's text panel.
                    if (!intel.isDone()) {
                        Global.getSector().getIntelManager().addIntel(intel, false, text);
                    }

                    break;
                }
                case S4: {
                    break;
                }
                case LEAVE: {
                    // Setting both flags ends the event; this is the only branch that sets done to
                    // true.
                    noContinue = true;
                    done = true;
                    break;
                }
            }
        }
    }

    @Override
    protected String getPersonFaction() {
        return "approlight";
    }

    @Override
    protected String getPersonRank() {
        return Ranks.CITIZEN;
    }

    @Override
    protected String getPersonPost() {
        return Ranks.POST_AGENT;
    }

    @Override
    protected String getPersonPortrait() {
        return null;
    }

    @Override
    protected FullName.Gender getPersonGender() {
        return FullName.Gender.MALE;
    }

    public enum OptionId {
        S1,
        S2,
        S3,
        S4,
        LEAVE
    }
}
