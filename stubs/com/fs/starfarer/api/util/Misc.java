// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.util;

import java.awt.Color;
import java.util.Random;

public class Misc {
    public static Random random = new Random();

    public static float interpolate(float from, float to, float progress) {
        return from + (to - from) * progress;
    }

    public static Color interpolateColor(Color from, Color to, float progress) {
        progress = Math.max(0f, Math.min(1f, progress));
        return new Color(
                Math.round(interpolate(from.getRed(), to.getRed(), progress)),
                Math.round(interpolate(from.getGreen(), to.getGreen(), progress)),
                Math.round(interpolate(from.getBlue(), to.getBlue(), progress)),
                Math.round(interpolate(from.getAlpha(), to.getAlpha(), progress)));
    }

    public static Color getHighlightColor() {
        return new Color(255, 200, 0);
    }

    public static Color getPositiveHighlightColor() {
        return new Color(120, 255, 120);
    }

    public static Color getNegativeHighlightColor() {
        return new Color(255, 80, 80);
    }

    public static Color getBasePlayerColor() {
        return new Color(170, 210, 255);
    }

    public static Color getDarkPlayerColor() {
        return new Color(60, 100, 140);
    }

    public static Color getBrightPlayerColor() {
        return new Color(200, 230, 255);
    }

    public static Color getGrayColor() {
        return new Color(150, 150, 150);
    }

    public static Color getTextColor() {
        return new Color(220, 220, 220);
    }
}
