/*
 * Rule command that carries out a ration exchange. It reads the count chosen earlier from rule
 * memory and prices it through the manager. It then adds the count to the manager's card, lowers
 * the exchange balance, charges the player's credits, and prints both the loss and the gain in the
 * dialog.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.ration.AL_RationCardData;
import data.scripts.campaign.ration.AL_RationCenterManager;

import java.util.List;
import java.util.Map;

public class ALRationExchangePay extends BaseCommandPlugin {
    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        Misc.VarAndMemory var = params.get(0).getVarNameAndMemory(memoryMap);
        // The value is read as a float and cast to int; the selector stores rounded whole numbers,
        // so nothing is truncated in normal use.
        int cnt = (int) var.memory.getFloat(var.name);
        AL_RationCenterManager man = AL_RationCenterManager.getInstance();
        float credit = man.getCreditsByRate(cnt);
        man.getCard().increase(cnt);
        man.subtractExchange(cnt);
        // Credits are not checked here; the selector keeps the confirm option disabled whenever
        // the player's credits are below this price.
        Global.getSector().getPlayerFleet().getCargo().getCredits().subtract(credit);
        AddRemoveCommodity.addCreditsLossText((int) credit, dialog.getTextPanel());
        AL_RationCardData.addGilGainText(dialog.getTextPanel(), cnt);
        return false;
    }
}
