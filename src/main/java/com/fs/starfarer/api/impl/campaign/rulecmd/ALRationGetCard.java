/*
 * Rule command that sells the player one AL_ration_card special item for a fixed 50000 credits: it
 * adds the item to the fleet cargo, subtracts the credits and prints both changes in the dialog
 * text panel.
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

public class ALRationGetCard extends BaseCommandPlugin {
    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        CargoAPI cargo = Global.getSector().getPlayerFleet().getCargo();
        SpecialItemData rationCard = new SpecialItemData("AL_ration_card", null);
        CargoStackAPI stack = Global.getFactory().createCargoStack(CargoAPI.CargoItemType.SPECIAL, rationCard, null);
        // The stack holds exactly one card, and the same stack object is later passed to the gain
        // text so the message names what was added.
        stack.setSize(1f);
        cargo.addFromStack(stack);

        // The price is a literal here and in the loss text below; both must change together or the
        // charge and the message will disagree.
        Global.getSector().getPlayerFleet().getCargo().getCredits().subtract(50000);
        AddRemoveCommodity.addCreditsLossText(50000, dialog.getTextPanel());
        AddRemoveCommodity.addStackGainText(stack, dialog.getTextPanel());
        return false;
    }
}
