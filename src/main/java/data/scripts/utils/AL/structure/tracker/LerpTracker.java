/*
 * Eases currentValue toward targetValue on each advance, snaps to the target once within
 * DEVIATION, and then stops until a new target is set.
 */
package data.scripts.utils.AL.structure.tracker;

import com.fs.starfarer.api.util.Misc;

public class LerpTracker extends ValueTracker {
    private float lerpFactor = 5;
    private boolean isLerpEnd = false;

    public LerpTracker(float currentValue, float targetValue, float lerpFactor) {
        this.targetValue = targetValue;
        this.currentValue = currentValue;
        this.lerpFactor = lerpFactor;
    }

    @Override
    public void advance(float delta) {
        if (!isLerpEnd) {
            // The step fraction is delta times lerpFactor: with factor 5 and delta 0.1, half the
            // remaining gap is closed, so 0 heading to 10 becomes 5.
            currentValue = Misc.interpolate(currentValue, targetValue, delta * lerpFactor);
            if (Math.abs(targetValue - currentValue) < DEVIATION) {
                currentValue = targetValue;
                isLerpEnd = true;
            }
        }
    }

    public void setLerpFactor(float lerpFactor) {
        this.lerpFactor = lerpFactor;
    }

    @Override
    public void setTargetValue(float value) {
        super.setTargetValue(value);
        // Clears the end flag so advance moves toward the new target again.
        isLerpEnd = false;
    }
}
