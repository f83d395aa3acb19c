/*
 * Turns a cargo stack whose special data holds a hull id into a blueprint item. init resolves that
 * id to a hull spec, and the spec then drives the name prefix, the design type and a price bonus
 * of a quarter of the hull's base value. render draws the hull and scanlines inside a skewed
 * four-corner quad and puts a fixed overlay sprite on top. The tooltip adds a line in the negative
 * highlight colour and the hull name. When AL_ChaosCrackInteraction has prime info for the raw
 * hull id, it also shows a cargo grid of the required parts. init must run first, because every
 * other method reads ship or stack.
 */
package data.scripts.campaign.items;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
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

import data.scripts.campaign.AL_ChaosCrackInteraction;
import data.scripts.utils.AL.Constants;

import java.awt.Color;
import java.util.List;

public class AL_PrimeBlueprintItemPlugin extends BaseSpecialItemPlugin {
    /**
     * Null until init runs; every use below checks for null and falls back to the plain base-item
     * behaviour.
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

        // The corners are deliberately uneven offsets from the centre, for example (-26,-21)
        // against (+23,+24), so the hull is drawn into a tilted quad. Both render calls below
        // share these corners, so the scanlines line up with the hull.
        float x1 = cx - 26f, y1 = cy - 21f;
        float x2 = cx - 21f, y2 = cy + 18f;
        float x3 = cx + 23f, y3 = cy + 24f;
        float x4 = cx + 18f, y4 = cy - 19f;

        // The glow is halved for the hull image; the raw hull id from the stack is passed, not the
        // resolved spec.
        renderer.renderShipWithCorners(stack.getSpecialDataIfSpecial().getData(),
                null, x1, y1, x2, y2, x3, y3, x4, y4, alphaMult, glowMult * 0.5f, true);
        renderer.renderScanlinesWithCorners(x1, y1, x2, y2, x3, y3, x4, y4, alphaMult, false);

        // Drawn last so it sits above the hull, and centred at its own size rather than stretched
        // to the quad.
        SpriteAPI overlay = Global.getSettings().getSprite("ui", "AL_prime_overlay");
        overlay.setAlphaMult(alphaMult);
        overlay.setNormalBlend();
        overlay.renderAtCenter(cx, cy);
    }

    public int getPrice(MarketAPI market, SubmarketAPI submarket) {
        if (ship != null) {
            // Example: a base price of 1000, a hull base value of 20000 and an item price mult of
            // 1 give 1000 + 5000 = 6000. The int cast truncates any fraction.
            return (int) (super.getPrice(market, submarket) + ship.getBaseValue() * getItemPriceMult() * 0.25f);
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
        float pad = 10f;

        Color h = Misc.getButtonTextColor();

        // Shown for every stack, before the check on whether the hull resolved.
        tooltip.addPara(Constants.item_i18n.get("prime_bp_self_destruct"), Misc.getNegativeHighlightColor(), pad);

        if (ship != null) {
            String indent = "      ";

            tooltip.addPara(Constants.item_i18n.get("prime_bp_hull"), pad);
            tooltip.addPara(indent + ship.getNameWithDesignationWithDashClass(), h, opad);

            tooltip.addPara(Constants.item_i18n.get("prime_bp_needs"), pad);

            // 舰船可能没有Prime变体，用getPrimeInfoByHullId获取PrimeInfo关联到舰船名和所需要的材料
            AL_ChaosCrackInteraction.PrimeInfo primeInfo = AL_ChaosCrackInteraction.getPrimeInfoByHullId(stack.getSpecialDataIfSpecial().getData());
            if (primeInfo != null) {
                // A throwaway cargo used only to display the demand in the tooltip, three columns
                // wide.
                CargoAPI demand = Global.getFactory().createCargo(true);

                List<String> primePartsOrder = AL_ChaosCrackInteraction.getPrimePartsOrder();
                // getDemand is read by the same index i, so each amount pairs with the part id at
                // that position in the parts order.
                for (int i = 0; i < primePartsOrder.size(); i++) {
                    demand.addCommodity(primePartsOrder.get(i), primeInfo.getDemand(i));
                }
                tooltip.showCargo(demand, 3, false, opad);
            }

            // The cost label is added only when the hull resolved.
            addCostLabel(tooltip, pad, transferHandler, stackSource);
        }
    }
}
