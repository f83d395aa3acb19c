/*
 * Settings for the extra pass that ParticleData.render draws: size and alpha multipliers, plus a
 * color that keeps the particle's own when null.
 */
package data.scripts.utils.AL.visual.particles;

import java.awt.Color;

// Used when passing the glowing instruction.
public class ParticleGlow {
    /**
     * These are shared instances with public fields, so changing one changes every particle that
     * uses it.
     */
    public static final ParticleGlow DEFAULT = new ParticleGlow();
    public static final ParticleGlow LARGER = new ParticleGlow(10f, .5f, null);
    public float sizeMultiplier = 5f, alphaMultiplier = .5f;
    public Color overrideColor = null;

    public ParticleGlow() {
    }

    public ParticleGlow(float sizeMultiplier, float alphaMultiplier, Color overrideColor) {
        this.sizeMultiplier = sizeMultiplier;
        this.alphaMultiplier = alphaMultiplier;
        this.overrideColor = overrideColor;
    }
}
