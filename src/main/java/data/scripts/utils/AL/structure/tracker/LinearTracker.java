package data.scripts.utils.AL.structure.tracker;

/**
 * A value tracker that linearly track a value to a target
 */
public class LinearTracker extends ValueTracker{
    private float trackRate = 5;
    private float latestDiff = 0;
    private boolean isLinearEnd = false;

    /**
     * The constructor
     * @param currentValue the initial value
     * @param targetValue the target for this tracker to track to
     * @param trackRate the rate of tracking
     */
    public LinearTracker(float currentValue, float targetValue, float trackRate) {
        this.targetValue = targetValue;
        this.currentValue = currentValue;
        // Goes through the setter, so a negative rate is made positive here too.
        setTrackRate(trackRate);
    }

    @Override
    public void advance(float delta) {
        if(!isLinearEnd){
            // Direction is chosen each frame from the comparison, not from the sign of the rate.
            // Rate 5 at delta 0.1 moves 0.5.
            if(targetValue > currentValue){
                currentValue = Math.min(currentValue + delta * trackRate, targetValue);
            }else{
                currentValue = Math.max(currentValue - delta * trackRate, targetValue);
            }
            // Once within DEVIATION the value snaps to the target and stays there until
            // setTargetValue.
            if(Math.abs(targetValue - currentValue) < DEVIATION){
                currentValue = targetValue;
                isLinearEnd = true;
            }
        }
    }

    /**
     * Sets the track rate
     * @param rate the rate
     */
    public void setTrackRate(float rate) {
        // Only the magnitude is kept; direction comes from comparing target and current value.
        this.trackRate = Math.abs(rate);
    }

    @Override
    public void setTargetValue(float value) {
        super.setTargetValue(value);
        // A new target restarts tracking after a snap.
        isLinearEnd = false;
    }
}
