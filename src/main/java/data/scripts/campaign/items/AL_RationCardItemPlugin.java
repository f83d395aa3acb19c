/*
 * Makes the ration card a special item whose name, icon and tooltip all read the one
 * AL_RationCardData returned by getCurCardData. Nothing comes from the stack itself, so they
 * always show the card's current level, discount and balance. The static tooltip builder is public
 * so AL_RationCargoPicker can reuse it in its side panel.
 */
package data.scripts.campaign.items;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoTransferHandlerAPI;
import com.fs.starfarer.api.campaign.SpecialItemPlugin;
import com.fs.starfarer.api.campaign.impl.items.BaseSpecialItemPlugin;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.ration.AL_RationCardData;
import data.scripts.campaign.ration.AL_RationCenterManager;

import java.awt.Color;

public class AL_RationCardItemPlugin extends BaseSpecialItemPlugin {


    @Override
    public String getName() {
        // Example: at level 3 this yields the base name + " - Lv." + the Roman numeral that
        // getRoman returns for 3.
        return super.getName() + " - Lv." + AL_RationCardData.getCurCardData().getLevelString();
    }

    @Override
    public void render(float x, float y, float w, float h, float alphaMult, float glowMult, SpecialItemPlugin.SpecialItemRendererAPI renderer) {
        // The base icon is drawn first, then the sprite for the current card level is centred over
        // it.
        super.render(x, y, w, h, alphaMult, glowMult, renderer);
        AL_RationCardData card = AL_RationCardData.getCurCardData();
        SpriteAPI sprite = Global.getSettings().getSprite(card.getCardSpriteName());

        sprite.setAlphaMult(alphaMult);
        sprite.renderAtCenter(x + w / 2f, y + h / 2f);
    }

    @Override
    public void createTooltip(TooltipMakerAPI tooltip, boolean expanded, CargoTransferHandlerAPI transferHandler, Object stackSource,
                              boolean flashWhite) {
        super.createTooltip(tooltip, expanded, transferHandler, stackSource, flashWhite);

        recreateCardItemTooltip(tooltip, getTooltipWidth());
    }

    /**
     * Builds a one-column grid of three rows: level in the level colour, then discount and balance
     * in the positive colour. Example: a discount of 0.1 formats as "10.0%".
     */
    public static void recreateCardItemTooltip(TooltipMakerAPI tooltip, float width) {
        AL_RationCardData card = AL_RationCardData.getCurCardData();
        String levelString = card.getLevelString();
        String discountString = String.format("%.1f%%", card.getDiscount() * 100);
        String balanceString = AL_RationCenterManager.getGilString(card.getBalance());
        Color c = Misc.getPositiveHighlightColor();

        // The width comes from the caller: 200 from this plugin, the picker's panel width from
        // AL_RationCargoPicker.
        tooltip.beginGrid(width, 1);

        tooltip.addToGrid(0, 1, AL_RationCenterManager.ration_i18n.get("card_desc0"), levelString, card.getLevelColor());
        tooltip.addToGrid(0, 2, AL_RationCenterManager.ration_i18n.get("card_desc1"), discountString, c);
        tooltip.addToGrid(0, 3, AL_RationCenterManager.ration_i18n.get("card_desc2"), balanceString, c);

        tooltip.addGrid(0f);
    }

    /**
     * A fixed width for the card grid inside the item tooltip.
     */
    public float getTooltipWidth() {
        return 200f;
    }
}
