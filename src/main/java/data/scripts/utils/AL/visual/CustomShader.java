/*
 * Declares the hooks every combat shader implements, so one render plugin can drive them all the
 * same way; getCombatLayer names the layer its world-space drawing goes to, and isEnabled gates
 * that drawing.
 */
package data.scripts.utils.AL.visual;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import java.util.List;

/**
 * A combat shader of the mod, driven by AL_RenderPlugins: initCombat at the start of each combat,
 * advance every frame (also while paused), renderInWorldCoords on its layer while enabled.
 */
public interface CustomShader {

    CombatEngineLayers getCombatLayer();

    void renderInWorldCoords(ViewportAPI viewport);

    void renderInScreenCoords(ViewportAPI viewport);

    void advance(float amount, List<InputEventAPI> events);

    void initCombat();

    boolean isEnabled();
}
