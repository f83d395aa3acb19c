// Stand-in for GraphicsLib's type, holding only what the mod calls.
package org.dark.shaders.light;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import java.awt.Color;
import org.lwjgl.util.vector.Vector2f;

/** A light: its settings are held, not drawn. */
public class StandardLight {
    public float intensity;
    public Color color;

    public StandardLight(Vector2f location, Vector2f velocity, Vector2f offset, CombatEntityAPI attachedTo) {
    }

    public void fadeIn(float time) {
    }

    /**
     * Empty, so the light never expires here, unlike GraphicsLib, where it fades and is removed.
     */
    public void fadeOut(float time) {
    }

    public void makePermanent() {
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setSize(float size) {
    }
}
