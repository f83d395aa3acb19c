// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface EmpArcEntityAPI extends CombatEntityAPI {
    Vector2f getTargetLocation();

    void setSingleFlickerMode();
}
