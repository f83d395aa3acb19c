/*
 * Immutable layout rectangles that are split by weights into rows or columns and then used to
 * place game UI elements. Split children keep their coordinates in the parent's panel space, so
 * they can be placed directly into that panel. Placing a tooltip takes two steps: beginTooltip
 * creates it and remembers its panel, the caller fills it, and addTooltip adds it at this rect's
 * top-left corner.
 */
package data.scripts.utils.AL.uiframework;

import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

/**
 * A layout rectangle inside a panel; x and y are offsets from the panel's top-left corner.
 */
public class UIRect {
    private final float x;
    private final float y;
    private final float width;
    private final float height;

    /**
     * Set by beginTooltip and read by addTooltip, so addTooltip must follow a beginTooltip; a
     * later beginTooltip replaces the pair.
     */
    private CustomPanelAPI panel;
    private TooltipMakerAPI tooltip;

    public UIRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * One row per weight, top to bottom, each as tall as its share of the weights. Weights 1 and 10
     * give the top row 1/11 of the height.
     */
    public UIRect[] splitVertically(float... weights) {
        // Weights need not sum to 1, since only their ratios matter. An empty argument list
        // returns an empty array.
        float total = sum(weights);
        UIRect[] rects = new UIRect[weights.length];
        float offset = 0f;
        for (int i = 0; i < weights.length; i++) {
            // Example: height 220 with weights 1 and 10 gives rows of 20 and 200, and the second
            // row starts at y + 20.
            float h = height * weights[i] / total;
            rects[i] = new UIRect(x, y + offset, width, h);
            // Adding up the actual heights starts each row where the previous one ends, so
            // together the rows cover the whole height.
            offset += h;
        }
        return rects;
    }

    /**
     * One column per weight, left to right, each as wide as its share of the weights.
     */
    public UIRect[] splitHorizontally(float... weights) {
        float total = sum(weights);
        UIRect[] rects = new UIRect[weights.length];
        float offset = 0f;
        for (int i = 0; i < weights.length; i++) {
            // The same scheme runs sideways: width 300 with weights 1, 1, 1 gives three columns of
            // 100 at x, x + 100 and x + 200.
            float w = width * weights[i] / total;
            rects[i] = new UIRect(x + offset, y, w, height);
            offset += w;
        }
        return rects;
    }

    private static float sum(float[] weights) {
        float total = 0f;
        for (float weight : weights) total += weight;
        return total;
    }

    /**
     * Creates a tooltip of this rect's size; addTooltip() places it once it is filled.
     */
    public TooltipMakerAPI beginTooltip(CustomPanelAPI panel, boolean withScroller) {
        this.panel = panel;
        // The tooltip takes this rect's size but not its position, which is applied only in
        // addTooltip.
        this.tooltip = panel.createUIElement(width, height, withScroller);
        return tooltip;
    }

    public void addTooltip() {
        panel.addUIElement(tooltip).inTL(x, y);
    }

    public CustomPanelAPI createPanel(CustomPanelAPI parent, CustomUIPanelPlugin plugin) {
        CustomPanelAPI p = parent.createCustomPanel(width, height, plugin);
        // The new panel is already placed at this rect's offset in parent when it is returned, so
        // the caller only has to fill it.
        parent.addComponent(p).inTL(x, y);
        return p;
    }

    public float getWidth() {
        return width;
    }
}
