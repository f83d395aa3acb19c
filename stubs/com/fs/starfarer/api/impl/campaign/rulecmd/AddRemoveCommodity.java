// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.util.Misc;

/** Tells the player in the text panel what was gained or lost. */
public class AddRemoveCommodity {
    public static void addCommodityLossText(String commodityId, int quantity, TextPanelAPI text) {
        text.addPara("Lost %s " + Global.getSettings().getCommoditySpec(commodityId).getName(), Misc.getNegativeHighlightColor(), "" + quantity);
    }

    /**
     * This stub prints the bare number in a plain paragraph, while the game groups its digits.
     */
    public static void addCreditsGainText(int credits, TextPanelAPI text) {
        text.addPara("Gained %s credits", Misc.getHighlightColor(), "" + credits);
    }

    public static void addCreditsLossText(int credits, TextPanelAPI text) {
        text.addPara("Lost %s credits", Misc.getNegativeHighlightColor(), "" + credits);
    }

    public static void addStackGainText(CargoStackAPI stack, TextPanelAPI text) {
        text.addPara("Gained %s " + stack.getDisplayName(), Misc.getHighlightColor(), "" + (int) stack.getSize());
    }

    public static void addFleetMemberGainText(FleetMemberAPI member, TextPanelAPI text) {
        text.addPara("Gained %s", Misc.getHighlightColor(), member.getShipName());
    }

    public static void addFleetMemberGainText(ShipVariantAPI variant, TextPanelAPI text) {
        text.addPara("Gained %s", Misc.getHighlightColor(), variant.getHullSpec().getHullName());
    }
}
