// Stand-in for the game engine's dialog option panel: keeps the options, their state and the selectors' values.
package standin;

import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.ui.ValueDisplayMode;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class OptionPanel implements OptionPanelAPI {
    /** Option data to its text, in the order added. */
    public final Map<Object, String> options = new LinkedHashMap<>();
    public final Set<Object> disabled = new HashSet<>();
    public final Map<Object, String> tooltips = new HashMap<>();
    public final Map<Object, String> confirmations = new HashMap<>();
    public final Map<Object, float[]> selectors = new LinkedHashMap<>();

    @Override public void addOption(String text, Object data) { options.put(data, text); }
    @Override public void addOption(String text, Object data, String tooltip) { addOption(text, data, null, tooltip); }

    @Override
    public void addOption(String text, Object data, Color color, String tooltip) {
        options.put(data, text);
        if (tooltip != null) tooltips.put(data, tooltip);
    }

    /**
     * Only the text is kept here; yes and no, which the game shows as the confirmation's button
     * labels, are dropped.
     */
    @Override public void addOptionConfirmation(Object optionId, String text, String yes, String no) { confirmations.put(optionId, text); }

    /** A selector holds {min, max, value}; it starts at its minimum. */
    @Override
    public void addSelector(String text, Object data, Color color, float width, float height, float minValue, float maxValue, ValueDisplayMode mode, String tooltip) {
        // Text, color, size, display mode and tooltip are dropped here; the game shows them with
        // the selector.
        selectors.put(data, new float[]{minValue, maxValue, minValue});
    }

    @Override
    public void clearOptions() {
        options.clear();
        disabled.clear();
        tooltips.clear();
        confirmations.clear();
        selectors.clear();
    }

    @Override public float getSelectorValue(Object data) { return selectors.get(data)[2]; }
    @Override public boolean hasSelector(Object data) { return selectors.containsKey(data); }

    @Override
    public void setEnabled(Object data, boolean enabled) {
        if (enabled) disabled.remove(data);
        else disabled.add(data);
    }

    @Override
    public void setSelectorValue(Object data, float value) {
        float[] s = selectors.get(data);
        s[2] = Math.max(s[0], Math.min(s[1], value));
    }

    @Override public void setTooltip(Object data, String tooltipText) { tooltips.put(data, tooltipText); }
    @Override public void setTooltipHighlightColors(Object data, Color... colors) {}
    @Override public void setTooltipHighlights(Object data, String... highlights) {}
}
