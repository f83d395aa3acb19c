/*
 * Market condition that adds a flat 0.25 to the market's accessibility modifier and a flat 0.10 to
 * the dynamic "production_quality_mod" stat, both keyed by the id given to apply. unapply removes
 * both with the same id, and the tooltip restates them as percentages.
 */
package data.scripts.campaign.econ;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.impl.campaign.econ.BaseMarketConditionPlugin;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

public class crystalholeXI extends BaseMarketConditionPlugin {
    private static final float ACCESSIBILITY_BONUS = 0.25f;
    private static final float PRODUCTION_BONUS = 0.10f;

    @Override
    public void apply(String id) {
        market.getAccessibilityMod().modifyFlat(id, ACCESSIBILITY_BONUS, getName());
        market.getStats().getDynamic().getMod("production_quality_mod").modifyFlat(id, PRODUCTION_BONUS, getName());
    }

    @Override
    public void unapply(String id) {
        // unapply must receive the same id that apply used, or the flat modifiers keyed by that id
        // stay on the market.
        market.getAccessibilityMod().unmodify(id);
        market.getStats().getDynamic().getMod("production_quality_mod").unmodify(id);
    }

    @Override
    public void createTooltipAfterDescription(TooltipMakerAPI tooltip, boolean expanded) {
        super.createTooltipAfterDescription(tooltip, expanded);
        // The highlighted "+25%" and "+10%" strings are written out by hand, so they must be
        // edited along with ACCESSIBILITY_BONUS (0.25) and PRODUCTION_BONUS (0.10).
        tooltip.addPara("%s " + Global.getSettings().getString("vanilla", "accessibility") + ".",
                10f, Misc.getHighlightColor(), new String[]{"+25%"});
        tooltip.addPara("%s " + Global.getSettings().getString("vanilla", "productionQuality") + ".",
                10f, Misc.getHighlightColor(), new String[]{"+10%"});
    }

}
