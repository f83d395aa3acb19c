/*
 * Rule command that shows the current exchange rate and adds a slider running from zero to the
 * manager's exchange balance. It then registers a transient per-frame script that watches the
 * slider. Each time the rounded value changes, the script writes it into the memory variable named
 * by the first parameter and enables or disables the alrc_exchangeConfirm option, so a later pay
 * command can read the chosen count. The script ends itself once the slider is gone, the sector is
 * unpaused or no dialog is showing.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.ui.ValueDisplayMode;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.ration.AL_RationCenterManager;
import data.scripts.utils.AL.string.I18nUtils;

import java.awt.Color;
import java.util.List;
import java.util.Map;

public class ALRationExchangeSelector extends BaseCommandPlugin {

    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        AL_RationCenterManager man = AL_RationCenterManager.getInstance();
        // A fresh unique id keeps this selector apart from any other on the panel and lets the
        // script find it again.
        final String id = Misc.genUID();
        final OptionPanelAPI options = dialog.getOptionPanel();
        final Misc.VarAndMemory resultVar = params.get(0).getVarNameAndMemory(memoryMap);
        Color playerColor = Misc.getBasePlayerColor();
        float min = 0f;
        float max = man.getExchangeBalance();
        float width = 250f;

        // The rate reads as 1 : price of one unit, with one decimal; a unit price of 2.5 credits
        // shows as 1 : 2.5.
        String rate = "1 : " + String.format("%.1f", man.getCreditsByRate(1f));
        TextPanelAPI text = dialog.getTextPanel();
        text.addPara(AL_RationCenterManager.ration_i18n.format("exchange_rate", rate));
        text.highlightFirstInLastPara(rate, Misc.getHighlightColor());
        options.addSelector(AL_RationCenterManager.ration_i18n.get("exchange_selector"), id, playerColor, width, 50f, min, max, ValueDisplayMode.VALUE, null);

        options.setSelectorValue(id, 0);
        Global.getSector().addTransientScript(new EveryFrameScript() {
            // -1 can never equal a rounded slider value (the minimum is 0), so the first frame
            // always writes memory and sets the confirm option's state.
            private int gil = -1;
            private boolean done = false;

            @Override
            public boolean runWhilePaused() {
                // The script must run while the sector is paused, because the exit check below
                // ends it as soon as the sector is not paused.
                return true;
            }

            @Override
            public boolean isDone() {
                return done;
            }

            @Override
            public void advance(float amount) {
                if (done) return;
                if (!options.hasSelector(id) || !Global.getSector().isPaused() || !Global.getSector().getCampaignUI().isShowingDialog()) {
                    done = true;
                    return;
                }

                int newGil = Math.round(options.getSelectorValue(id));
                // It only acts on a change, so memory and options are not rewritten every frame.
                if (gil == newGil) return;
                resultVar.memory.set(resultVar.name, newGil, 0f);
                this.gil = newGil;

                // A value of zero also disables confirmation, so an exchange of nothing cannot be
                // confirmed.
                boolean disable = Global.getSector().getPlayerFleet().getCargo().getCredits().get() < man.getCreditsByRate(gil) || newGil == 0;
                if (!disable) {
                    String credit = Misc.getDGSCredits(man.getCreditsByRate(gil));
                    String gilStr = AL_RationCenterManager.getGilString(gil);
                    options.setEnabled("alrc_exchangeConfirm", true);
                    // The confirmation text is rebuilt on each change so it always states the
                    // current price and amount.
                    options.addOptionConfirmation("alrc_exchangeConfirm",
                            AL_RationCenterManager.ration_i18n.format("exchange_confirm",credit, gilStr),
                            I18nUtils.getShort("confirm"), I18nUtils.getShort("cancel"));
                } else {
                    options.setEnabled("alrc_exchangeConfirm", false);
                }
            }
        });

        return false;
    }

}
