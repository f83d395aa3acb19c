/*
 * Holds a base number and, on each read, scales it by a fresh random factor between 1 -
 * wiggleFactor and 1 + wiggleFactor; 100 with 0.1 gives about 90 to 110, and intValue rounds the
 * result.
 */
package data.scripts.utils.AL.structure;

import org.lazywizard.lazylib.MathUtils;

@SuppressWarnings("unused")
public class RandomNumber<T extends Number> {
    T number;
    float wiggleFactor;

    public RandomNumber(T number, float wiggleFactor) {
        this.number = number;
        this.wiggleFactor = wiggleFactor;
    }

    public float floatValue() {
        return number.floatValue() * MathUtils.getRandomNumberInRange(1f - wiggleFactor, 1f + wiggleFactor);
    }

    public int intValue() {
        return Math.round(number.floatValue() * MathUtils.getRandomNumberInRange(1f - wiggleFactor, 1f + wiggleFactor));
    }
}
