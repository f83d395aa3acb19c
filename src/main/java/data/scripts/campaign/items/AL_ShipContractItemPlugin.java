/*
 * Turns a cargo stack whose special data holds a hull id into a ship-contract item. init resolves
 * the id to a hull spec, which then sets the name prefix and the design type, and adds the hull's
 * full base value to the price. render draws the hull with scanlines in an axis-aligned quad. It
 * then stretches the blueprint ship overlay over the same corners, tinted in the player faction's
 * bright UI colour. The tooltip adds only the indented hull name and cost label, and the item has
 * no right-click action.
 */
package data.scripts.campaign.items;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.CargoTransferHandlerAPI;
import com.fs.starfarer.api.campaign.SpecialItemPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.api.campaign.impl.items.BaseSpecialItemPlugin;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

public class AL_ShipContractItemPlugin extends BaseSpecialItemPlugin {
    /**
     * Null until init runs; each use checks it and falls back to the base-item behaviour.
     */
    protected ShipHullSpecAPI ship;

    @Override
    public void init(CargoStackAPI stack) {
        super.init(stack);
        ship = Global.getSettings().getHullSpec(stack.getSpecialDataIfSpecial().getData());
    }

    // 绘制"Blue Print"图标
    @Override
    public void render(float x, float y, float w, float h, float alphaMult, float glowMult, SpecialItemPlugin.SpecialItemRendererAPI renderer) {
        float cx = x + w / 2f;
        float cy = y + h / 2f;

        // The corners form a plain rectangle, x from -21 to +25 and y from -17 to +26 around the
        // centre, so 46 by 43 and shifted up and right.
        float x1 = cx - 21f, y1 = cy - 17f;
        float x2 = cx - 21f, y2 = cy + 26f;
        float x3 = cx + 25f, y3 = cy + 26f;
        float x4 = cx + 25f, y4 = cy - 17f;

        renderer.renderShipWithCorners(stack.getSpecialDataIfSpecial().getData(),
                null, x1, y1, x2, y2, x3, y3, x4, y4, alphaMult, glowMult * 0.5f, true);
        renderer.renderScanlinesWithCorners(x1, y1, x2, y2, x3, y3, x4, y4, alphaMult, false);

        SpriteAPI overlay = Global.getSettings().getSprite("ui", "bpOverlayShip");
        overlay.setColor(Color.green);
        overlay.setColor(Global.getSector().getPlayerFaction().getBrightUIColor());
        overlay.setAlphaMult(alphaMult);
        overlay.setNormalBlend();
        // Unlike a centred render, the overlay is stretched to the same four corners as the hull,
        // so it frames the hull exactly.
        overlay.renderWithCorners(x1, y1, x2, y2, x3, y3, x4, y4);
    }

    public int getPrice(MarketAPI market, SubmarketAPI submarket) {
        if (ship != null) {
            // The full base value is added, unlike the quarter used for prime blueprints. Example:
            // 1000 + 20000 gives 21000.
            return (int) (super.getPrice(market, submarket) + ship.getBaseValue());
        }
        return super.getPrice(market, submarket);
    }

    public String getName() {
        if (ship != null) {
            return ship.getNameWithDesignationWithDashClass() + " " + super.getName();
        }
        return super.getName();
    }

    public String getDesignType() {
        return ship != null ? ship.getManufacturer() : null;
    }

    @Override
    public void createTooltip(TooltipMakerAPI tooltip, boolean expanded, CargoTransferHandlerAPI transferHandler, Object stackSource) {
        super.createTooltip(tooltip, expanded, transferHandler, stackSource);

        float opad = 5f;

        Color h = Misc.getButtonTextColor();

        if (ship != null) {
            String indent = "      ";
            // The name is shown in button text colour with a six-space indent and no heading
            // paragraph above it.
            tooltip.addPara(indent + ship.getNameWithDesignationWithDashClass(), h, opad);
            addCostLabel(tooltip, opad, transferHandler, stackSource);
        }
    }
    @Override
    public boolean hasRightClickAction() {
        // Returning false keeps the item from offering any right-click use in cargo screens.
        return false;
    }
}
