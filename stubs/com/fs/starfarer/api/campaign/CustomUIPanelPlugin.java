// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.ui.PositionAPI;

import java.util.List;

public interface CustomUIPanelPlugin {
    void positionChanged(PositionAPI position);

    void renderBelow(float alphaMult);

    void render(float alphaMult);

    void advance(float amount);

    void processInput(List<InputEventAPI> events);

    void buttonPressed(Object buttonId);
}
