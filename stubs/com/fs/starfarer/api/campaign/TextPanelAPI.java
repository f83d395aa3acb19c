// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.ui.LabelAPI;

import java.awt.Color;

public interface TextPanelAPI {
    LabelAPI addPara(String text);

    LabelAPI addPara(String format, Color hl, String... highlights);
}
