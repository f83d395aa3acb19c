// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.ui;

import java.awt.Color;

public interface TooltipMakerAPI {
    LabelAPI addPara(String format, float pad);

    LabelAPI addPara(String format, float pad, Color hl, String... highlights);

    LabelAPI addPara(String format, float pad, Color[] hl, String... highlights);

    LabelAPI addPara(String format, float pad, Color color, Color hl, String... highlights);
}
