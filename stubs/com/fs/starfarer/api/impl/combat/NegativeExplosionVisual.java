// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.combat;

import java.awt.Color;

public class NegativeExplosionVisual {
    public static class NEParams {
        public float radius;
        public float thickness;
        public float fadeOut;
        public Color underglow;
    }
}
