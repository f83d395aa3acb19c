// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;

public interface TextPanelAPI {
    LabelAPI addPara(String text);

    LabelAPI addPara(String format, Color hl, String... highlights);

    LabelAPI addParagraph(String text);

    LabelAPI addParagraph(String text, Color color);

    LabelAPI appendToLastParagraph(String text);

    TooltipMakerAPI beginTooltip();

    void addTooltip();

    void clear();

    void highlightFirstInLastPara(String text, Color color);

    void highlightInLastPara(Color color, String... highlights);

    void setFontInsignia();

    void setFontSmallInsignia();
}
