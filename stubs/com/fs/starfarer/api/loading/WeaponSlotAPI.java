// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.ShipAPI;
import org.lwjgl.util.vector.Vector2f;

public interface WeaponSlotAPI {
    Vector2f computePosition(ShipAPI ship);

    float computeMidArcAngle(ShipAPI ship);

    float getArc();

    boolean isBuiltIn();

    boolean isDecorative();

    boolean isHardpoint();

    boolean isHidden();

    boolean isStationModule();

    boolean isSystemSlot();

    boolean isTurret();
}
