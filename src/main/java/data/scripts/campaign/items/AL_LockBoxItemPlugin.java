/*
 * Implements a locked box item whose use depends on a shared unlock state kept in LockBoxData. The
 * tooltip shows either how many steps remain or that the box can be opened. Right-clicking does
 * nothing and keeps the item until the state is fully unlocked. After that, a right-click consumes
 * the box and adds generated salvage plus a fixed blueprint to the player's cargo.
 */
package data.scripts.campaign.items;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.CargoTransferHandlerAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.impl.items.BaseSpecialItemPlugin;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec;
import com.fs.starfarer.api.impl.campaign.rulecmd.salvage.SalvageEntity;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.intel.AL_LockBoxIntel;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.ItemUtils;
import data.scripts.utils.AL_RandomData;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AL_LockBoxItemPlugin extends BaseSpecialItemPlugin {


    @Override
    public void init(CargoStackAPI stack) {
        super.init(stack);
    }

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
        // The remaining step count is MAX_PROGRESS minus unlockProcess, so it reaches zero only
        // when the box is fully unlocked.
        if (!data.isTotallyUnlocked()) {
            tooltip.addPara(Constants.item_i18n.format("lb_locked", "" + (AL_LockBoxIntel.LockBoxData.MAX_PROGRESS - data.unlockProcess)),
                    g, opad);
        } else {
            tooltip.addPara(Constants.item_i18n.format("lb_couldUnlock"), good, opad);
        }
    }

    @Override
    public boolean shouldRemoveOnRightClickAction() {
        // The box is removed only when it can actually be opened; while it is still locked, a
        // right-click keeps it.
        return AL_LockBoxIntel.LockBoxData.getData().isTotallyUnlocked();
    }

    @Override
    public void performRightClickAction() {
        AL_LockBoxIntel.LockBoxData data = AL_LockBoxIntel.LockBoxData.getData();
        if (data.isTotallyUnlocked()) {
            List<SalvageEntityGenDataSpec.DropData> group = new ArrayList<>();
            SalvageEntityGenDataSpec.DropData chip = new SalvageEntityGenDataSpec.DropData();
            // A single drop group of ship blueprints with a chance weight of 6.
            chip.group = "ship_bp";
            chip.chances = 6;
            group.add(chip);
            // The random source is seeded from AL_RandomData under the "lockBox" key, so the roll
            // depends on that seed rather than on the moment of opening.
            CargoAPI cargo = SalvageEntity.generateSalvage(new Random(AL_RandomData.getSeed("lockBox")), 1, 1, 1, null, group);
            // The "AL_doctor" blueprint is always added alongside the rolled drop.
            cargo.addSpecial(new SpecialItemData("ship_bp", "AL_doctor"), 1);
            // The generated cargo is adjusted before it is merged into the player fleet's cargo.
            ItemUtils.tweakSpecialItem(cargo);
            Global.getSector().getPlayerFleet().getCargo().addAll(cargo);
        }
    }

    @Override
    public boolean hasRightClickAction() {
        return true;
    }
}
