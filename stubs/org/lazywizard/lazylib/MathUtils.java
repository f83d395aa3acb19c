// Stand-in for LazyLib's type, holding only what the mod calls.
package org.lazywizard.lazylib;

import java.util.Random;

public class MathUtils {
    private static final Random RANDOM = new Random();

    public static Random getRandom() {
        return RANDOM;
    }

    public static float getRandomNumberInRange(float min, float max) {
        return min + (max - min) * RANDOM.nextFloat();
    }
}
