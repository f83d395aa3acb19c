// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import java.util.EnumSet;

public interface CombatLayeredRenderingPlugin {
    void init(CombatEntityAPI entity);

    void cleanup();

    boolean isExpired();

    void advance(float amount);

    EnumSet<CombatEngineLayers> getActiveLayers();

    float getRenderRadius();

    void render(CombatEngineLayers layer, ViewportAPI viewport);
}
