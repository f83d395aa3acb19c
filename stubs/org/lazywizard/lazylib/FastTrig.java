// Stand-in for LazyLib's type, holding only what the mod calls.
package org.lazywizard.lazylib;

public class FastTrig {
    /** Argument in radians. */
    public static double sin(double radians) {
        // Exact here, unlike LazyLib's faster approximation.
        return Math.sin(radians);
    }

    /** Argument in radians. */
    public static double cos(double radians) {
        return Math.cos(radians);
    }
}
