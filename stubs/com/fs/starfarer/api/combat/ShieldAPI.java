// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

public interface ShieldAPI {
    boolean isOn();

    boolean isOff();

    void toggleOn();

    void toggleOff();

    Vector2f getLocation();

    float getFacing();

    float getArc();

    float getActiveArc();

    boolean isWithinArc(Vector2f point);

    float getRadius();

    void setRadius(float radius, String innerSpriteName, String outerSpriteName);

    float getInnerRotationRate();

    void setInnerRotationRate(float rate);

    Color getInnerColor();

    void setInnerColor(Color color);

    Color getRingColor();

    void setRingColor(Color color);
}
