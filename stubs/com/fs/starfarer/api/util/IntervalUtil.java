// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.util;

import java.util.Random;

/**
 * Counts time up to an interval picked between min and max; elapsed once per interval. On the frame it elapses getElapsed()
 * is the whole time counted for it (the mod's ticks read it as their length); the next advance starts a new one from 0.
 */
public class IntervalUtil {
    private static final Random RANDOM = new Random();

    private float minInterval, maxInterval;
    private float interval;
    private float elapsed = 0f;
    private boolean intervalElapsed = false;

    public IntervalUtil(float minInterval, float maxInterval) {
        setInterval(minInterval, maxInterval);
    }

    public void setInterval(float minInterval, float maxInterval) {
        this.minInterval = minInterval;
        this.maxInterval = maxInterval;
        interval = minInterval + (maxInterval - minInterval) * RANDOM.nextFloat();
    }

    public void advance(float amount) {
        if (intervalElapsed) {
            elapsed = 0f;
            interval = minInterval + (maxInterval - minInterval) * RANDOM.nextFloat();
        }
        elapsed += amount;
        intervalElapsed = elapsed >= interval;
    }

    public boolean intervalElapsed() {
        return intervalElapsed;
    }

    public void forceIntervalElapsed() {
        elapsed = interval;
    }

    public float getElapsed() {
        return elapsed;
    }

    public float getIntervalDuration() {
        return interval;
    }
}
