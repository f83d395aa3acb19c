// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import java.util.Map;

public interface CombatEntityAPI {
    Map<String, Object> getCustomData();

    void setCustomData(String key, Object data);

    void removeCustomData(String key);
}
