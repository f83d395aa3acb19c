// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.ui.ValueDisplayMode;

import java.awt.Color;

public interface OptionPanelAPI {
    void addOption(String text, Object data);

    void addOption(String text, Object data, String tooltip);

    void addOption(String text, Object data, Color color, String tooltip);

    void addOptionConfirmation(Object optionId, String text, String yes, String no);

    void addSelector(String text, Object data, Color color, float width, float height, float minValue, float maxValue, ValueDisplayMode mode, String tooltip);

    void clearOptions();

    float getSelectorValue(Object data);

    boolean hasSelector(Object data);

    void setEnabled(Object data, boolean enabled);

    void setSelectorValue(Object data, float value);

    void setTooltip(Object data, String tooltipText);

    void setTooltipHighlightColors(Object data, Color... colors);

    void setTooltipHighlights(Object data, String... highlights);
}
