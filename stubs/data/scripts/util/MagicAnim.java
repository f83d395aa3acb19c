// Stand-in for MagicLib's type, holding only what the mod calls.
package data.scripts.util;

/** Easing curves; the mod scales gameplay values with them. */
public class MagicAnim {
    /** Eases 0..1 in and out (cosine); input clamped to 0..1. */
    public static float smooth(float x) {
        x = Math.max(0f, Math.min(1f, x));
        return 0.5f - 0.5f * (float) Math.cos(Math.PI * x);
    }

    /** Maps x from [min, max] to 0..1 (clamped) and rises smoothly from 0 to 1 and back to 0 over it. */
    public static float smoothReturnNormalizeRange(float x, float min, float max) {
        float t = Math.max(0f, Math.min(1f, (x - min) / (max - min)));
        return 0.5f - 0.5f * (float) Math.cos(2 * Math.PI * t);
    }

    /** Sine arc over [min, max]: 0 at both ends, 1 in the middle; unclamped, so it goes below 0 past max. */
    public static float RSO(float x, float min, float max) {
        return (float) Math.sin(Math.PI * (x - min) / (max - min));
    }
}
