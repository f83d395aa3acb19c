// Stand-in for GraphicsLib's type, holding only what the mod calls.
package org.dark.shaders.util;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import java.util.List;

public interface ShaderAPI {
    enum RenderOrder {
        WORLD_SPACE
    }

    void advance(float amount, List<InputEventAPI> events);

    void renderInWorldCoords(ViewportAPI viewport);

    void renderInScreenCoords(ViewportAPI viewport);

    void initCombat();

    void destroy();

    boolean isEnabled();

    boolean isCombat();

    CombatEngineLayers getCombatLayer();

    RenderOrder getRenderOrder();
}
