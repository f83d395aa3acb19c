/*
 * Rule command for the dynasty seeker trade menu, where the first parameter picks an action. print
 * replaces the dialog options with a tooltip of the player's prime parts plus one option per valid
 * trade entry and a cancel option. checkOption and access look up the chosen option id from local
 * $option: the first tests that the id belongs to a trade entry, and the second completes that
 * entry against the player's cargo. isSeeker tests the active person.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.dynastyseeker.AL_DynastySeekerManager;
import data.scripts.campaign.dynastyseeker.AL_DynastySeekerTradeData;
import data.scripts.utils.AL.string.I18nUtils;

import java.util.List;
import java.util.Map;

public class DynastySeekerOptions extends BaseCommandPlugin {
    private static final String DS_KEY = "alds";
    private static final I18nUtils.I18nSection lang = new I18nUtils.I18nSection("AL_dynastySeeker", "seekerRule");

    /**
     * Returns the memory stored under alds in the map, creating and storing an empty one on first
     * use so later lookups in the same map find it.
     */
    private MemoryAPI getDSMemory(Map<String, MemoryAPI> memoryMap) {
        if (memoryMap.containsKey(DS_KEY)) {
            return memoryMap.get(DS_KEY);
        } else {
            MemoryAPI memory = Global.getFactory().createMemory();
            memoryMap.put(DS_KEY, memory);
            return memory;
        }
    }

    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        String action = params.get(0).getString(memoryMap);
        // This is called for its side effect: alds is put into the map if it is absent.
        getDSMemory(memoryMap);
        MemoryAPI local_mem = memoryMap.get("local");

        switch (action) {
            case "checkOption":
                String option = local_mem.getString("$option");
                AL_DynastySeekerTradeData.TradeEntry entry = AL_DynastySeekerManager.getInstance().getTradeData().getEntryByOptionID(option);
                // checkOption works as a condition: it is true only when $option matches the
                // optionID of a trade entry.
                return entry != null;
            case "access":
                String option2 = local_mem.getString("$option");
                // Precondition: $option must name an existing entry, which the checkOption action
                // confirms.
                AL_DynastySeekerManager.getInstance().getTradeData().getEntryByOptionID(option2).complete(Global.getSector().getPlayerFleet().getCargo(), dialog.getTextPanel());
                break;
            case "isSeeker":
                PersonAPI person = dialog.getInteractionTarget().getActivePerson();
                if (person == null)  return false;
                return AL_DynastySeekerManager.isPersonSeeker(person);
            case "print":
                addPrimeOptions(dialog);
                break;
        }
        // Actions that break out of the switch, and any unrecognized action, return false.
        return false;
    }

    private void addPrimeOptions(InteractionDialogAPI dialog) {
        OptionPanelAPI options = dialog.getOptionPanel();
        // Existing options are cleared so the menu holds only trade entries and the cancel option.
        options.clearOptions();

        float pad = 10f;
        //添加关键零件展示Tooltip
        TooltipMakerAPI tt = dialog.getTextPanel().beginTooltip();
        tt.addPara(lang.get("showParts"), Misc.getPositiveHighlightColor(), 0f);
        // A separate cargo collects only the prime parts the player holds, so the tooltip shows
        // them without the rest of the fleet's cargo.
        CargoAPI cargo = Global.getFactory().createCargo(true);
        CargoAPI playerCargo = Global.getSector().getPlayerFleet().getCargo();
        for (String id : AL_DynastySeekerTradeData.getPrimePartsList()) {
            if (playerCargo.getCommodityQuantity(id) > 0) {
                cargo.addCommodity(id, playerCargo.getCommodityQuantity(id));
            }
        }
        cargo.removeEmptyStacks();

        // If the player holds none of the prime parts, a notEnough line replaces the cargo
        // display.
        if (cargo.isEmpty()) {
            tt.addPara(lang.get("notEnough"), Misc.getNegativeHighlightColor(), pad);
        } else {
            tt.showCargo(cargo, 3, false, pad);
        }
        dialog.getTextPanel().addTooltip();

        for (AL_DynastySeekerTradeData.TradeEntry entry : AL_DynastySeekerManager.getInstance().getTradeData().getEntryList()) {
            if (!entry.isValid()) continue;
            // The label names only the first stack of sellCargo; an entry buying 5 of commodity X
            // for 1 of item Y reads "Xx5:Yx1".
            CargoStackAPI sellStack = entry.sellCargo.getStacksCopy().get(0);
            //noinspection deprecation
            options.addOption(Global.getSettings().getCommoditySpec(entry.buyID).getName() + "x" + entry.buyQuantity + ":" + sellStack.getDisplayName() + "x" + (int) sellStack.getSize(), entry.optionID);
            boolean isCompleted = entry.isCompleted;
            boolean canBuy = entry.couldBuy(playerCargo);

            // The option is clickable only when the entry is not completed and the player can
            // afford it. The tooltips below explain why otherwise, with completed taking
            // precedence over a shortage.
            options.setEnabled(entry.optionID, !isCompleted && canBuy);
            if (isCompleted) {
                // 已完成任务
                String tooltip = lang.get("completed");
                options.setTooltip(entry.optionID, tooltip);
                options.setTooltipHighlights(entry.optionID, tooltip);
                options.setTooltipHighlightColors(entry.optionID, Misc.getPositiveHighlightColor());
            } else if (!canBuy) {
                // 物资不足
                String tooltip = lang.get("notEnough");
                options.setTooltip(entry.optionID, tooltip);
                options.setTooltipHighlights(entry.optionID, tooltip);
                options.setTooltipHighlightColors(entry.optionID, Misc.getNegativeHighlightColor());
            }
            options.addOptionConfirmation(entry.optionID, lang.get("confirm"), lang.get("yes"), lang.get("no"));
        }
        // alds_cancel is added last, so it always follows the trade entries.
        options.addOption(lang.get("cancel"), "alds_cancel");
    }

    @Override
    public boolean doesCommandAddOptions() {
        return true;
    }
}
