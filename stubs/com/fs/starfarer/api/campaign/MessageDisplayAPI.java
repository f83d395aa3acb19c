// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import java.awt.Color;

public interface MessageDisplayAPI {
    void addMessage(String text, Color color, String highlight, Color highlightColor);

    void addMessage(String text);
}
