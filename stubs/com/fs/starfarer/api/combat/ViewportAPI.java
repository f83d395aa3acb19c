// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface ViewportAPI {
    float getLLX();

    float getLLY();

    float getVisibleWidth();

    float getVisibleHeight();

    float getAlphaMult();

    boolean isNearViewport(Vector2f point, float nearDistance);

    void setCenter(Vector2f center);
}
