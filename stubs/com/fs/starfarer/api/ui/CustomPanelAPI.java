// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.ui;

import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;

public interface CustomPanelAPI {
    PositionAPI addComponent(CustomPanelAPI panel);

    PositionAPI addUIElement(TooltipMakerAPI element);

    CustomPanelAPI createCustomPanel(float width, float height, CustomUIPanelPlugin plugin);

    TooltipMakerAPI createUIElement(float width, float height, boolean withScroller);
}
