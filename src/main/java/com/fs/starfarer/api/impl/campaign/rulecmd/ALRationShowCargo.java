/*
 * Rule command that opens a cargo picker over a copy of the ration center's cargo, with a
 * localized title and localized confirm and cancel labels. What happens on a pick is left to
 * AL_RationCargoPicker, which receives the dialog's text panel.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.ration.AL_RationCargoPicker;
import data.scripts.campaign.ration.AL_RationCenterManager;
import data.scripts.utils.AL.string.I18nUtils;

import java.util.List;
import java.util.Map;

public class ALRationShowCargo extends BaseCommandPlugin {
    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        dialog.showCargoPickerDialog(AL_RationCenterManager.ration_i18n.get("person_name"), I18nUtils.getShort("confirm"),
                I18nUtils.getShort("cancel"), false, 180f,
                AL_RationCenterManager.getInstance().getRationCenterCargo().createCopy(),
                new AL_RationCargoPicker(dialog.getTextPanel(), 1f, 180f));
        return false;
    }
}
