/*
 * Keeps a sliding-window sum of values added over roughly the last duration, using 0.1-second
 * buckets. addValueToLast adds to the newest bucket and to the running total. advance opens a new
 * bucket each interval and subtracts the oldest one, keeping the window at a fixed size.
 */
package data.scripts.utils.AL.structure;

import com.fs.starfarer.api.util.IntervalUtil;

import java.util.LinkedList;

public class TimeValueQueuer {
    private static final float COMMON_QUEUE_INTERVAL = 0.1f;

    private IntervalUtil intervalChecker = new IntervalUtil(COMMON_QUEUE_INTERVAL, COMMON_QUEUE_INTERVAL);
    private LinkedList<Float> queue;
    private int max_queue = 0;
    private float total = 0f;

    /**
     * number of queue entry depends on duration and common queue interval
     */
    public TimeValueQueuer(float duration) {
        // Duration 3 gives 30 buckets, pre-filled with zeros so the window counts as full from the
        // start.
        max_queue = Math.round(duration / COMMON_QUEUE_INTERVAL);
        queue = new LinkedList<>();
        for (int i = 0; i < max_queue; i++) {
            queue.addLast(0f);
        }
    }

    public void advance(float amount) {
        intervalChecker.advance(amount);
        if (intervalChecker.intervalElapsed()) {
            queue.addLast(0f);
            // Because the queue starts full, each elapsed interval drops exactly one bucket,
            // keeping the size at max_queue.
            if (queue.size() > max_queue) {
                total -= queue.removeFirst();
            }
        }
    }

    public void addValueToLast(float value) {
        // Float is immutable, so the newest bucket is removed and re-added with its new sum.
        Float last = queue.removeLast();
        last += value;
        queue.addLast(last);
        total += value;
    }

    public void clear() {
        // The total is reset together with the buckets so it stays equal to their sum.
        total = 0f;
        queue.clear();
        for (int i = 0; i < max_queue; i++) {
            queue.addLast(0f);
        }
    }

    public float getTotal() {
        return total;
    }

}
