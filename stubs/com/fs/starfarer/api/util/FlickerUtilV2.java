// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.util;

import java.util.Random;

/** Brightness that drops in short bursts of flicker, then waits before the next burst. */
public class FlickerUtilV2 {
    private static final Random RANDOM = new Random();

    private float brightness = 1f;
    private float wait = 0f;
    private float burst = 0f;
    private float elapsed = 0f;

    public void newBurst() {
        burst = 0.25f + RANDOM.nextFloat() * 0.5f;
        wait = 0f;
    }

    public void advance(float amount) {
        elapsed += amount;
        if (burst > 0f) {
            burst -= amount;
            brightness = RANDOM.nextFloat();
            if (burst <= 0f) {
                burst = 0f;
                brightness = 1f;
                wait = 1f + RANDOM.nextFloat() * 2f;
            }
        } else if (wait > 0f) {
            wait = Math.max(0f, wait - amount);
        }
    }

    public float getBrightness() {
        return brightness;
    }

    public float getWait() {
        return wait;
    }
}
