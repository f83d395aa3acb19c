// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface ArmorGridAPI {
    float[][] getGrid();

    float getArmorValue(int x, int y);

    void setArmorValue(int x, int y, float value);

    float getMaxArmorInCell();

    int[] getCellAtLocation(Vector2f point);

    float getCellSize();
}
