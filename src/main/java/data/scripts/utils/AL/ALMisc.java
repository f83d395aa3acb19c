/*
 * Thin wrappers that blend colours and format numbers and labels for display, mostly passing
 * straight through to the game's Misc utilities; getRandomBlendColor draws its blend factor from
 * the shared MyMath.RANDOM.
 */
package data.scripts.utils.AL;

import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

/**
 * Colour and text helpers.
 */
public final class ALMisc {

    /**
     * t = 0 gives from, t = 1 gives to; alpha is blended too.
     */
    public static Color colorBlend(Color from, Color to, float t) {
        return Misc.interpolateColor(from, to, t);
    }

    public static Color getRandomBlendColor(Color a, Color b) {
        // The factor comes from nextFloat, so t lies in [0, 1).
        return colorBlend(a, b, MyMath.RANDOM.nextFloat());
    }

    public static String coveredInBracket(String text) {
        // Null text gives "(null)" through string concatenation.
        return "(" + text + ")";
    }

    /**
     * At most one decimal: 3 prints "3", 3.25 prints "3.3".
     */
    public static String getDigitValue(float value) {
        return Misc.getRoundedValueMaxOneAfterDecimal(value);
    }

    /**
     * Always one decimal, as for countdowns: 3 prints "3.0".
     */
    public static String getDigitValueForce(float value) {
        // String.format uses the default locale, so the separator may be a comma; 3.25 gives
        // "3.3".
        return String.format("%.1f", value);
    }
}
