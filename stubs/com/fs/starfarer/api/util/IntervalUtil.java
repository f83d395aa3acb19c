// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.util;

import java.util.Random;

/** Counts time up to an interval picked between min and max; elapsed once per interval. */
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
        intervalElapsed = false;
        elapsed += amount;
        if (elapsed >= interval) {
            elapsed -= interval;
            intervalElapsed = true;
            interval = minInterval + (maxInterval - minInterval) * RANDOM.nextFloat();
        }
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
