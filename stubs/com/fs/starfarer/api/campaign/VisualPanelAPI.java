// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.InteractionDialogImageVisual;
import com.fs.starfarer.api.characters.PersonAPI;

public interface VisualPanelAPI {
    void showImagePortion(String category, String id, float x, float y, float w, float h, float xOffset, float yOffset);

    void showImageVisual(InteractionDialogImageVisual visual);

    void showPersonInfo(PersonAPI person);

    void showPersonInfo(PersonAPI person, boolean minimalMode);
}
