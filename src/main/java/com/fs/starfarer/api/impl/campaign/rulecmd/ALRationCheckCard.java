/*
 * Enables or disables the ration center dialog's options according to whether the player already
 * holds a ration card. Showing the center and exchanging are enabled only with a card, and getting
 * a card only without one. A confirmation prompt is attached to the get-card option, and the
 * command returns false.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.ration.AL_RationCardData;
import data.scripts.campaign.ration.AL_RationCenterManager;
import data.scripts.utils.AL.string.I18nUtils;

import java.util.List;
import java.util.Map;

public class ALRationCheckCard extends BaseCommandPlugin {

    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        boolean has = AL_RationCardData.doesPlayerHasCard();
        
        OptionPanelAPI options = dialog.getOptionPanel();
        options.setEnabled("alrc_showCenter", has);
        options.setEnabled("alrc_getCard", !has);
        options.setEnabled("alrc_exchangeGil", has);
        // The confirmation is added on every call, whether or not the option is enabled.
        options.addOptionConfirmation("alrc_getCard", AL_RationCenterManager.ration_i18n.get("card_has"), 
                I18nUtils.getShort("confirm"), I18nUtils.getShort("cancel"));
        return false;
    }
}
