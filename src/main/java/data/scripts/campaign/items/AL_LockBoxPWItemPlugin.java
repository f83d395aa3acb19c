/*
 * Implements a consumable item that advances the shared lock-box unlock state, one step for each
 * use. While the state is not fully unlocked, a right-click plays a sound, advances the progress,
 * reports how many steps remain and consumes the item. Once the state is fully unlocked, the item
 * stays in cargo and its right-click does nothing.
 */
package data.scripts.campaign.items;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoTransferHandlerAPI;
import com.fs.starfarer.api.campaign.impl.items.BaseSpecialItemPlugin;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.intel.AL_LockBoxIntel;
import data.scripts.utils.AL.Constants;

import java.awt.Color;

public class AL_LockBoxPWItemPlugin extends BaseSpecialItemPlugin {


    @Override
    public void createTooltip(TooltipMakerAPI tooltip, boolean expanded, CargoTransferHandlerAPI transferHandler, Object stackSource) {
        super.createTooltip(tooltip, expanded, transferHandler, stackSource);
        float pad = 3f;
        float opad = 10f;
        float small = 5f;

        Color h = Misc.getHighlightColor();
        Color g = Misc.getGrayColor();
        Color button = Misc.getButtonTextColor();
        Color good = Misc.getPositiveHighlightColor();

        addCostLabel(tooltip, opad, transferHandler, stackSource);

        AL_LockBoxIntel.LockBoxData data = AL_LockBoxIntel.LockBoxData.getData();
        if (!data.isTotallyUnlocked()) {
            // Shows unlockProcess + 1 out of MAX_PROGRESS, which is the step this use would
            // complete; with unlockProcess at 2 and MAX_PROGRESS at 5 it reads 3 of 5.
            tooltip.addPara(Constants.item_i18n.format("lbpw_unknown", "" + (data.unlockProcess + 1),
                    "" + AL_LockBoxIntel.LockBoxData.MAX_PROGRESS), good, opad);
        } else {
            tooltip.addPara(Constants.item_i18n.format("lbpw_known"), g, opad);
        }
    }

    @Override
    public boolean shouldRemoveOnRightClickAction() {
        // The item is consumed only while progress can still advance, the reverse of the box
        // item's removal rule.
        return !AL_LockBoxIntel.LockBoxData.getData().isTotallyUnlocked();
    }

    @Override
    public void performRightClickAction() {
        AL_LockBoxIntel.LockBoxData data = AL_LockBoxIntel.LockBoxData.getData();
        if (!data.isTotallyUnlocked()) {
            Global.getSoundPlayer().playUISound("ui_acquired_blueprint", 1f, 1f);
            data.advanceProgress();
            // The remaining count is computed after advanceProgress, so it already includes this
            // use.
            Global.getSector().getCampaignUI().getMessageDisplay().addMessage(Constants.item_i18n.format("lbpw_unlockMessage",
                    "" + (AL_LockBoxIntel.LockBoxData.MAX_PROGRESS - data.unlockProcess)));
        }
    }

    @Override
    public boolean hasRightClickAction() {
        return true;
    }
}
