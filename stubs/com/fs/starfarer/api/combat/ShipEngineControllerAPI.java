// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.List;

public interface ShipEngineControllerAPI {
    interface ShipEngineAPI {
        Object getEngineSlot();

        Vector2f getLocation();

        boolean isActive();

        boolean isDisabled();

        Color getEngineColor();

        Color getContrailColor();
    }

    List<ShipEngineAPI> getShipEngines();

    boolean isAccelerating();

    boolean isAcceleratingBackwards();

    boolean isDecelerating();

    boolean isStrafingLeft();

    boolean isStrafingRight();

    boolean isTurningLeft();

    boolean isTurningRight();

    void forceShowAccelerating();

    void extendFlame(Object key, float extendLengthFraction, float extendWidthFraction, float extendGlowFraction);

    void fadeToOtherColor(Object key, Color engineColor, Color contrailColor, float effectLevel, float maxBlend);

    void setFlameLevel(Object engineSlot, float level);
}
