// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import java.awt.Color;

public interface PlanetSpecAPI {
    void setShieldTexture(String texture);

    void setShieldThickness(float thickness);

    void setShieldColor(Color color);
}
