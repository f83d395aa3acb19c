/*
 * Implements a toggleable forge item whose state lives in its stack's special-data string. BMData
 * parses that string into an on/off toggle, a progress counter and a product count, and writes the
 * fields back through save(). init seeds the data once when the string is empty. The right-click
 * action flips the toggle without consuming the item, and the tooltip reads the same data to show
 * the mode, the listed costs and the progress percentage.
 */
package data.scripts.campaign.items;

import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.CargoTransferHandlerAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.impl.items.BaseSpecialItemPlugin;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.ItemUtils;
import data.scripts.utils.AL.string.I18nUtils;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;

public class AL_BMNanoforgeItemPlugin extends BaseSpecialItemPlugin {
    /**
     * One-time material amounts shown in the first cost block of the tooltip.
     */
    public static final int METAL_REQUIRED = 600;
    public static final int HEAVY_REQUIRED = 50;
    /**
     * Per-day volatiles and fuel amounts shown in the second cost block.
     */
    public static final int VOL_REQUIRED_DAY = 10;
    public static final int FUEL_REQUIRED_DAY = 10;
    /**
     * Number of days that progress is measured against when the tooltip computes its percentage.
     */
    public static final int CONSUME_DAY = 30;

    @Override
    public boolean hasRightClickAction() {
        return true;
    }

    @Override
    public void init(CargoStackAPI stack) {
        super.init(stack);

        final SpecialItemData data = stack.getSpecialDataIfSpecial();
        // Seeding only empty data fixes the random product count once per stack; later
        // constructions parse the stored value instead of rolling again.
        if (data.getData().isEmpty()) {
            new BMData(data).save();
        }
    }

    @Override
    public void performRightClickAction() {
        final BMData bmData = new BMData(stack.getSpecialDataIfSpecial());
        // Each right-click flips the mode and saves it immediately; the item stays in cargo
        // because shouldRemoveOnRightClickAction returns false.
        bmData.toggle = !bmData.toggle;
        bmData.save();
    }

    @Override
    public boolean shouldRemoveOnRightClickAction() {
        return false;
    }

    @Override
    public void createTooltip(TooltipMakerAPI tooltip, boolean expanded, CargoTransferHandlerAPI transferHandler, Object stackSource, boolean useGray) {
        // The useGray argument is ignored and true is always passed to the base tooltip.
        super.createTooltip(tooltip, expanded, transferHandler, stackSource, true);
        tooltip.addSpacer(10f);

        final BMData bmData = new BMData(stack.getSpecialDataIfSpecial());
        final float pad = 10f;
        final float opad = 5f;
        tooltip.addSpacer(10f);

        final Color h = Misc.getPositiveHighlightColor();
        final Color dark = Misc.getHighlightColor();
        final Color gray = Misc.getGrayColor();

        TooltipMakerAPI text = tooltip.beginImageWithText("graphics/icons/reports/production24.png", 24);
        text.addPara(Constants.item_i18n.get("bm_toggle"), h, 0f);
        text.addPara(Constants.item_i18n.get("bm_mode") + "%s", 3f, gray,
                bmData.toggle ? dark : Misc.getNegativeHighlightColor(),
                bmData.toggle ? I18nUtils.getShort("open") : I18nUtils.getShort("close"));

        tooltip.addImageWithText(0f);

        // The production details are shown only while the mode is on.
        if (bmData.toggle) {
            tooltip.addSpacer(10f);
            tooltip.addSectionHeading(Constants.item_i18n.get("bm_produce0"), Alignment.MID, 0f);
            tooltip.addPara(Constants.item_i18n.get("bm_produce1"), pad, dark, "" + CONSUME_DAY);
            tooltip.addPara(Constants.item_i18n.get("bm_produce2"), gray, opad);
            tooltip.showCost(Constants.item_i18n.get("bm_produceTitle0"),
                    true, Misc.getBasePlayerColor(), Misc.getDarkPlayerColor(), opad,
                    new String[]{"metals", "heavy_machinery"}, new int[]{METAL_REQUIRED, HEAVY_REQUIRED});
            tooltip.showCost(Constants.item_i18n.get("bm_produceTitle1"),
                    true, Misc.getBasePlayerColor(), Misc.getDarkPlayerColor(), opad,
                    new String[]{"volatiles", "fuel"}, new int[]{VOL_REQUIRED_DAY, FUEL_REQUIRED_DAY});
            // Integer division truncates the percentage; progress 12 gives 12 * 100 / 30 = 40%.
            tooltip.addPara(Constants.item_i18n.get("bm_produce3") + "%s", pad, dark,
                    String.format("%d%%", bmData.progress * 100 / CONSUME_DAY));
        }

        // The product count stays hidden unless the tooltip is expanded.
        if (expanded) {
            tooltip.addPara(Constants.item_i18n.get("bm_hidden"), pad, gray, dark, "" + bmData.productCount);
        }
    }

    @Override
    public boolean isTooltipExpandable() {
        return true;
    }

    // data

    public static final class BMData extends ItemUtils.ParsableSpecialItemData {
        public boolean toggle;
        public int progress;
        public int productCount;

        public BMData(SpecialItemData data) {
            super(data);

            // Data holding fewer than three parts falls back to defaults; a part that is not a
            // valid integer makes Integer.parseInt throw NumberFormatException.
            String[] parts = ItemUtils.parseSpecialData(data.getData());
            if (parts.length >= 3) {
                toggle = Boolean.parseBoolean(parts[0]);
                progress = Integer.parseInt(parts[1]);
                productCount = Integer.parseInt(parts[2]);
            } else {
                toggle = false;
                progress = 0;
                // The default product count is a random value from 100 to 300.
                productCount = MathUtils.getRandomNumberInRange(100, 300);
            }
        }

        @Override
        public String toString() {
            // The field order must match the indices the constructor parses: toggle, then
            // progress, then product count.
            String[] parts = new String[3];
            parts[0] = Boolean.toString(toggle);
            parts[1] = Integer.toString(progress);
            parts[2] = Integer.toString(productCount);
            return ItemUtils.stringifySpecialData(parts);
        }
    }
}
