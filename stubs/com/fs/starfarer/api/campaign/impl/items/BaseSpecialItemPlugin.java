// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign.impl.items;

import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.CargoTransferHandlerAPI;
import com.fs.starfarer.api.campaign.SpecialItemPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

/** An item in a cargo stack: named and priced by its spec; no right-click action; draws nothing. */
public class BaseSpecialItemPlugin implements SpecialItemPlugin {
    protected CargoStackAPI stack;

    public void init(CargoStackAPI stack) {
        this.stack = stack;
    }

    public String getName() {
        return stack.getSpecialItemSpecIfSpecial().getName();
    }

    public int getPrice(MarketAPI market, SubmarketAPI submarket) {
        return (int) (stack.getSpecialItemSpecIfSpecial().getBasePrice() * getItemPriceMult());
    }

    protected float getItemPriceMult() {
        return 1f;
    }

    public String getDesignType() {
        return null;
    }

    public float getTooltipWidth() {
        return 450f;
    }

    public boolean isTooltipExpandable() {
        return false;
    }

    /**
     * Writes nothing to the tooltip in this stub, unlike the game's base plugin, which adds the
     * item's title and description.
     */
    public void createTooltip(TooltipMakerAPI tooltip, boolean expanded, CargoTransferHandlerAPI transferHandler, Object stackSource) {
    }

    public void createTooltip(TooltipMakerAPI tooltip, boolean expanded, CargoTransferHandlerAPI transferHandler, Object stackSource, boolean useGray) {
        createTooltip(tooltip, expanded, transferHandler, stackSource);
    }

    /**
     * Adds no cost line in this stub, unlike the game.
     */
    protected void addCostLabel(TooltipMakerAPI tooltip, float pad, CargoTransferHandlerAPI transferHandler, Object stackSource) {
    }

    public void render(float x, float y, float w, float h, float alphaMult, float glowMult, SpecialItemRendererAPI renderer) {
    }

    public boolean hasRightClickAction() {
        return false;
    }

    public boolean shouldRemoveOnRightClickAction() {
        return true;
    }

    public void performRightClickAction() {
    }
}
