/*
 * Holds the ration card's state, a level from 1 to 5 and a gil balance, on the
 * AL_RationCenterManager singleton. getCurCardData creates it lazily, so every caller shares one
 * instance. refreshLevel derives the level from the Originem faction's relation to the player. The
 * discount, level colour and sprite name are all computed from that level. Static helpers check
 * whether the player fleet carries the card item, and print a gil-gain message to either a text
 * panel or a tooltip.
 */
package data.scripts.campaign.ration;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.AL_OriginemManager;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.awt.Color;

public class AL_RationCardData {

    /**
     * Used only to scale the level colour.
     */
    private static final int MAX_LEVEL = 5;

    /**
     * Starts at 1, so the discount is 0 until refreshLevel raises it.
     */
    private int level = 1;
    /**
     * No bound is enforced here; AL_RationCargoPicker calls isGilEnough before it calls subtract.
     */
    private float balance = 0;

    public static AL_RationCardData getCurCardData() {
        AL_RationCenterManager manager = AL_RationCenterManager.getInstance();
        AL_RationCardData data = manager.cardData;
        // Created on first access and stored back on the manager, so later calls return the same
        // object.
        if (data == null) {
            data = new AL_RationCardData();
            manager.cardData = data;
        }
        return data;
    }

    public static boolean doesPlayerHasCard() {
        CargoAPI cargo = Global.getSector().getPlayerFleet().getCargo();
        // Looks for the item id with null data and counts any positive quantity as having the
        // card.
        SpecialItemData cardData = new SpecialItemData("AL_ration_card", null);
        return cargo.getQuantity(CargoAPI.CargoItemType.SPECIAL, cardData) > 0;

    }

    public void increase(float increase) {
        balance += increase;
    }

    public void subtract(float expenditure) {
        balance -= expenditure;
    }

    public void refreshLevel() {
        float rel = AL_OriginemManager.getOriginem().getRelToPlayer().getRel();
        // Bands are 0.2 wide. Example: a relation of 0.45 gives level 3, and exactly 0.8 gives
        // level 5. Any negative relation gives level 1, and a value above 1 leaves the level
        // unchanged.
        if (rel < 20 / 100f) {
            level = 1;
        } else if (rel < 40 / 100f) {
            level = 2;
        } else if (rel < 60 / 100f) {
            level = 3;
        } else if (rel < 80 / 100f) {
            level = 4;
        } else if (rel <= 100 / 100f) {
            level = 5;
        }
    }

    public float getBalance() {
        return balance;
    }

    public float getDiscount() {
        // Adds 5% per level above 1: level 1 gives 0, level 5 gives 0.2.
        return (level - 1) * 0.05f;
    }

    public String getLevelString() {
        return Global.getSettings().getRoman(level);
    }

    public Color getLevelColor() {
        // Level 5 gives the full highlight colour; level 1 sits one fifth of the way from gray
        // toward it.
        float scale = level / (float) MAX_LEVEL;
        return Misc.interpolateColor(Misc.getGrayColor(), Misc.getHighlightColor(), scale);
    }

    public String getCardSpriteName() {
        // One sprite per level, with suffix 1 to 5.
        return SpriteUtils.getSpriteName("ui", "AL_ration_card_" + level);
    }

    public static void addGilGainText(TextPanelAPI text, float gain) {
        // Switches to the small font only for this message, then restores the normal font. The
        // tooltip overload below mirrors this.
        text.setFontSmallInsignia();
        String gainGilString = AL_RationCenterManager.getGilString(gain);
        text.addParagraph(AL_RationCenterManager.ration_i18n.format("exchange_success", gainGilString), Misc.getPositiveHighlightColor());
        text.highlightInLastPara(Misc.getHighlightColor(), new String[]{gainGilString});
        text.setFontInsignia();
    }

    public static void addGilGainText(TooltipMakerAPI text, float gain) {
        text.setParaSmallInsignia();
        String gainGilString = AL_RationCenterManager.getGilString(gain);
        text.addPara(AL_RationCenterManager.ration_i18n.format("exchange_success", gainGilString),
                0f, Misc.getPositiveHighlightColor(), Misc.getHighlightColor(), new String[]{gainGilString});
        text.setParaFontDefault();
    }

}
