/*
 * Lets the player hand "AL_contaminated_wreck" commodities to the active person for credits and
 * reputation. "hasWreck" returns whether the cargo holds at least one, and "handInWreck" opens a
 * cargo picker limited to those stacks. On confirmation the picked stacks leave the player's
 * cargo, credits and reputation are paid from their size and base value, and the "ALWreckTurnedIn"
 * trigger fires. While the player is picking, the side panel previews the same figures, and the
 * fields set in execute are shared with the picker listener.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoPickerListener;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.impl.campaign.CoreReputationPlugin;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.string.I18nUtils;

import java.util.List;
import java.util.Map;

public class ALKeelWreck extends BaseCommandPlugin {
    public static final float WRECK_VALUE_MULT = 1.5f; //1 means the wreck itself is worth the value you got, 1.5 means it's 50% expensive
    
    protected InteractionDialogAPI dialog;
    protected Map<String, MemoryAPI> memoryMap;
    protected CampaignFleetAPI playerFleet;
    protected CargoAPI playerCargo;
    protected TextPanelAPI text;
    protected FactionAPI faction;
    protected PersonAPI person;
    
    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        this.dialog = dialog;
        this.memoryMap = memoryMap;
        
        String command = params.get(0).getString(memoryMap);
        if (command == null) return false;
        
        //setup
        playerFleet = Global.getSector().getPlayerFleet();
        playerCargo = playerFleet.getCargo();
        text = dialog.getTextPanel();
        // Both commands read the active person's faction, so the interaction target must have an
        // active person.
        person = dialog.getInteractionTarget().getActivePerson();
        faction = person.getFaction();
        
        if (command.equals("hasWreck")) {
            return playerHasWreck();
        } else if (command.equals("handInWreck")) {
            selectWreck();
            // The portrait check runs right after the picker is opened, before any pick is
            // confirmed.
            ALKeelRep.checkKeelRep(person);
        }
        return false;
    }
    
    protected boolean playerHasWreck() {
        return playerCargo.getCommodityQuantity("AL_contaminated_wreck") >= 1;
    }
    
    protected void selectWreck() {
        // A new cargo is filled with only the wreck stacks and passed to the picker as its source,
        // so nothing else in the player's cargo can be offered.
        CargoAPI cargo = Global.getFactory().createCargo(false);
        for (CargoStackAPI stack : playerCargo.getStacksCopy()) {
            if (stack.isCommodityStack() && stack.getCommodityId().equals("AL_contaminated_wreck")) {
                cargo.addFromStack(stack);
            }
        }
        cargo.sort();

        // The same width sizes the picker dialog and the faction logo in its side panel.
        final float width = 310f;
        dialog.showCargoPickerDialog(Constants.bc_i18n.get("handInWreck_title"), 
                I18nUtils.getShort("confirm"), I18nUtils.getShort("cancel"), 
                true, width, cargo, new CargoPickerListener() {
            @Override
            public void pickedCargo(CargoAPI cargo) {
                cargo.sort();
                for (CargoStackAPI stack : cargo.getStacksCopy()) {
                    // Each picked stack is removed from the player's cargo by type, data and size,
                    // and a loss line is printed for commodity stacks.
                    playerCargo.removeItems(stack.getType(), stack.getData(), stack.getSize());
                    if (stack.isCommodityStack()) {
                        AddRemoveCommodity.addCommodityLossText(
                                stack.getCommodityId(), (int) stack.getSize(), text);
                    }
                }
                // Example: picking 2 wrecks with a base value of 1000 per unit gives 2 × 1000 ×
                // 1.5 = 3000 credits and 2 reputation points.
                float credit = computeCreditValue(cargo);
                float rep = computeReputationValue(cargo);
                
                // Credits are added and announced only when positive, and the announced amount is
                // truncated to an int.
                if (credit > 0) {
                    playerCargo.getCredits().add(credit);
                    AddRemoveCommodity.addCreditsGainText((int) credit, text);
                }
                // Points are scaled by 0.01, so 2 points become a delta of 0.02, applied first to
                // the faction and then to the person. A total below 1 point changes nothing.
                if (rep >= 1) {
                    CoreReputationPlugin.CustomRepImpact impact = new CoreReputationPlugin.CustomRepImpact();
                    impact.delta = rep * 0.01f;
                    Global.getSector().adjustPlayerReputation(
                            new CoreReputationPlugin.RepActionEnvelope(CoreReputationPlugin.RepActions.CUSTOM, impact, null, text, true),
                            faction.getId());
                    if (impact.delta >= 0.01f) {
                        Global.getSector().adjustPlayerReputation(
                            new CoreReputationPlugin.RepActionEnvelope(CoreReputationPlugin.RepActions.CUSTOM, impact, null, text, true),
                            person);
                    }
                }
                // The trigger fires only after a confirmed pick; cancelling does nothing.
                FireBest.fire(null, dialog, memoryMap, "ALWreckTurnedIn");
            }

            @Override
            public void cancelledCargoSelection() {
                //stub
            }

            @Override
            public void recreateTextPanel(TooltipMakerAPI tooltip, CargoAPI cargo, 
                    CargoStackAPI pickedUp, boolean pickedUpFromSource, CargoAPI combined) {
                // The preview is computed from the combined cargo passed in. Credits are shown
                // with digit grouping and a cent sign, and reputation is truncated to an int.
                float credit = computeCreditValue(combined);
                float rep = computeReputationValue(combined);
                float pad = 3f;
                float opad = 5f;
                float small = 10f;
                tooltip.setParaFontOrbitron();
                tooltip.addPara(Misc.ucFirst(faction.getDisplayName()), faction.getBaseUIColor(), 1f);
                tooltip.setParaFontDefault();
                tooltip.addImage(faction.getLogo(), width, pad);
                
                tooltip.addPara(Constants.bc_i18n.get("handInWreck_desc"), 
                        small, Misc.getHighlightColor(), Misc.getWithDGS(credit) + "\u00a2", "" + (int) rep);
            }
        });        
    }
    
    /**
     * Sums base value per unit × size × WRECK_VALUE_MULT over every stack; an empty cargo gives 0.
     */
    protected float computeCreditValue(CargoAPI cargo) {
        float value = 0;
        for (CargoStackAPI stack : cargo.getStacksCopy()) {
            value += stack.getBaseValuePerUnit() * stack.getSize() * WRECK_VALUE_MULT;
        }
        return value;
    }
    
    /**
     * Each unit of any stack adds getBaseRepValue(), which returns 1, so the points equal the
     * total number of units.
     */
    protected float computeReputationValue(CargoAPI cargo) {
        float value = 0;
        for (CargoStackAPI stack : cargo.getStacksCopy()) {
            value += getBaseRepValue() * stack.getSize();
        }
        return value;
    }

    public static float getBaseRepValue() {
        return 1;
    }
}
