package data.scripts.utils.AL.structure.tracker;

/**
 * Base class for trackers that move a value towards a target
 */
public abstract class ValueTracker {
    /**
     * Distance at which subclasses snap to the target and stop advancing.
     */
    protected static final float DEVIATION = 0.001f;
    protected float targetValue;
    protected float currentValue;

    public abstract void advance(float delta);

    public float getCurrentValue() {
        return currentValue;
    }

    /**
     * Does not restart tracking; subclasses override this to do so.
     */
    public void setTargetValue(float targetValue) {
        this.targetValue = targetValue;
    }
}
