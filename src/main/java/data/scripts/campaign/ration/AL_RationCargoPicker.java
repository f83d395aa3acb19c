/*
 * Acts as the listener for the ration center's exchange picker. It prices a selection as the
 * manager's total gil, reduced by the card discount and scaled by a multiplier. On confirm, if the
 * card balance covers the price, it deducts the balance and removes the selection from the ration
 * center cargo. It then turns ship-contract stacks into mothballed ships in the player fleet,
 * moves the remaining items into player cargo and prints a gain line for each. recreateTextPanel
 * builds the side preview of cost and remaining balance, with a warning when funds fall short. The
 * manager and card are captured once, at construction.
 */
package data.scripts.campaign.ration;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoPickerListener;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.rulecmd.AddRemoveCommodity;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.items.AL_RationCardItemPlugin;
import data.scripts.utils.AL.SoundUtils;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.awt.Color;
import java.util.List;

public class AL_RationCargoPicker implements CargoPickerListener {
    private AL_RationCenterManager manager;
    private AL_RationCardData card;
    /**
     * Applied after the discount in calculateGil.
     */
    private float gilMultiplier = 1f;
    /**
     * Shared width for the portrait, the card grid and the cost grid.
     */
    private float width;

    private TextPanelAPI textPanel;

    public AL_RationCargoPicker(TextPanelAPI textPanel,float gilMultiplier, float width) {
        manager = AL_RationCenterManager.getInstance();
        card = AL_RationCardData.getCurCardData();
        this.gilMultiplier = gilMultiplier;
        this.width = width;
        this.textPanel = textPanel;
    }

    @Override
    public void pickedCargo(final CargoAPI cargo) {
        // The comparison is inclusive, so a cost equal to the balance is accepted.
        float totalGil = calculateGil(cargo);
        if (isGilEnough(totalGil)) {
            addSuccessText();
            // The balance is deducted and the ration center stock reduced before any items reach
            // the player.
            card.subtract(totalGil);
            manager.getRationCenterCargo().removeAll(cargo);

            List<CargoStackAPI> cargoStacks = cargo.getStacksCopy();
            CargoAPI playerCargo = Global.getSector().getPlayerFleet().getCargo();
            for (CargoStackAPI stack : cargoStacks) {
                if (stack.isSpecialStack()) {
                    SpecialItemData data = stack.getSpecialDataIfSpecial();
                    // Each contract unit becomes a real ship. The contract items are removed from
                    // the picked cargo first, so the addAll below does not also hand over the
                    // contract items. The loop iterates a copy of the stacks, so this removal does
                    // not disturb it.
                    if (data.getId().equals("AL_ship_contract")) {
                        float size = stack.getSize();
                        String hullId = data.getData();

                        cargo.removeItems(CargoAPI.CargoItemType.SPECIAL, data, size);

                        FactionAPI faction = Global.getSector().getFaction("approlight");

                        // size is a float; for example, 2.0 yields two ships.
                        for (int i = 0; i < size; i++) {
                            // Uses the bare hull variant id, formed as the hull id plus "_Hull".
                            FleetMemberAPI member = Global.getFactory().createFleetMember(FleetMemberType.SHIP, hullId + "_Hull");
                            // New ships join the fleet mothballed and take a random name from the
                            // "approlight" faction.
                            member.getRepairTracker().setMothballed(true);
                            member.setShipName(faction.pickRandomShipName());
                            Global.getSector().getPlayerFleet().getFleetData().addFleetMember(member);
                            AddRemoveCommodity.addFleetMemberGainText(member, textPanel);
                        }
                    } else {
                        AddRemoveCommodity.addStackGainText(stack, textPanel);
                    }
                } else {
                    AddRemoveCommodity.addStackGainText(stack, textPanel);
                }
            }

            // After the contracts are removed, everything still in the picked cargo moves to
            // player cargo.
            playerCargo.addAll(cargo);
        } else {
            // When funds are short, nothing is deducted or moved; only a warning sound and the
            // cancel text appear.
            SoundUtils.playUIWarningSound();
            addCancelText();
        }
    }

    @Override
    public void cancelledCargoSelection() {
        addCancelText();
    }

    public void addCancelText() {
        textPanel.addPara(AL_RationCenterManager.ration_i18n.get("picker_cancel"), Misc.getNegativeHighlightColor());
    }

    public void addSuccessText() {
        textPanel.addPara(AL_RationCenterManager.ration_i18n.get("picker_success"), Misc.getPositiveHighlightColor());
    }

    public void recreateTextPanel(TooltipMakerAPI text, CargoAPI cargo, CargoStackAPI stack, boolean sell, CargoAPI sampleCargo) {
        // The portrait is one pixel narrower than the panel.
        text.addImage(SpriteUtils.getSpriteName("portraits", "portraits_RationCenter"), width - 1, 0);
        float pad = 5f;
        float opad = 10f;
        Color h = Misc.getHighlightColor();
        Color e = Misc.getNegativeHighlightColor();
        Color g = Misc.getGrayColor();

        text.addPara(AL_RationCenterManager.ration_i18n.get("picker_desc0"), opad);// description
        text.addPara(AL_RationCenterManager.ration_i18n.get("picker_desc1"), g, pad);
        text.addPara(AL_RationCenterManager.ration_i18n.get("picker_desc2"), h, pad);

        // Cost and remaining balance come from the sample cargo. Example: a balance of 100 and a
        // cost of 120 show "-120" and a balance of -20 in the negative colour, followed by the
        // warning.
        float totalGil = calculateGil(sampleCargo);
        float balanceAfterExchange = card.getBalance() - totalGil;
        String costGil = "-" + AL_RationCenterManager.getGilString(totalGil);
        String balanceString = AL_RationCenterManager.getGilString(balanceAfterExchange);

        // An 80-pixel card image with a tip beside it, followed by the same grid the card item
        // tooltip uses.
        text.beginImageWithText(card.getCardSpriteName(), 80).addPara(AL_RationCenterManager.ration_i18n.get("picker_tip0"), 0);
        text.addImageWithText(opad);
        AL_RationCardItemPlugin.recreateCardItemTooltip(text, width);

        text.beginGrid(width, 1);

        text.addToGrid(0, 0, AL_RationCenterManager.ration_i18n.get("picker_tip1"), costGil, h);
        text.addToGrid(0, 1, AL_RationCenterManager.ration_i18n.get("picker_tip2"), balanceString, isGilEnough(totalGil) ? h : e);

        text.addGrid(opad);

        if (!isGilEnough(totalGil)) {
            text.addPara(AL_RationCenterManager.ration_i18n.get("picker_warning"), e, opad);
        }
    }

    public float calculateGil(CargoAPI cargo) {
        // Example: a total of 1000, a level-3 discount of 0.1 and a multiplier of 1.5 give 1000 ×
        // 0.9 × 1.5 = 1350.
        return manager.calculateTotalGil(cargo) * (1 - card.getDiscount()) * gilMultiplier;
    }

    public boolean isGilEnough(float gil) {
        return gil <= card.getBalance();
    }

}
