// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import java.util.Map;

public interface CombatEngineAPI {
    Map<String, Object> getCustomData();

    ShipAPI getPlayerShip();
}
