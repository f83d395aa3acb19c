// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.ui;

import java.awt.Color;

public interface LabelAPI {
    void setHighlight(String... substrings);

    void setHighlightColors(Color... colors);

    String getText();

    void italicize();
}
