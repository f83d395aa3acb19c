/*
 * Adds a stack of a special item to the player fleet's cargo and prints the standard gain line in
 * the dialog. The first parameter is the item id, an optional second gives the item data and an
 * optional third gives the stack size; the command returns false on every path.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.List;
import java.util.Map;

public class ALAddSpecial extends BaseCommandPlugin {

    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        // Without a dialog nothing is added, because the gain line needs the dialog's text panel.
        if (dialog == null) {
            return false;
        }
        String itemName = params.get(0).getString(memoryMap);
        String itemData = "";
        int size = 1;
        if (params.size() > 1) {
            itemData = params.get(1).getString(memoryMap);
            // The size is read only when data was also passed, so a call with one parameter yields
            // a single item with empty data.
            if (params.size() > 2) size = params.get(2).getInt(memoryMap);
        }
        CargoAPI cargo = Global.getSector().getPlayerFleet().getCargo();
        SpecialItemData special = new SpecialItemData(itemName, itemData);
        CargoStackAPI stack = Global.getFactory().createCargoStack(CargoAPI.CargoItemType.SPECIAL, special, null);
        stack.setSize(size);
        cargo.addFromStack(stack);
        AddRemoveCommodity.addStackGainText(stack, dialog.getTextPanel());
        return false;
    }
}
