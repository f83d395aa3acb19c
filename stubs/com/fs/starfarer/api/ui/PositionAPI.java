// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.ui;

public interface PositionAPI {
    float getX();

    float getY();

    float getWidth();

    float getHeight();

    float getCenterX();

    float getCenterY();

    PositionAPI inTL(float x, float y);
}
