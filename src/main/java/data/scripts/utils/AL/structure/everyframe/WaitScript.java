/*
 * Counts a delay down on every frame and runs a callback once it reaches zero, then takes itself
 * off the sector's script list. The static add helpers build the script, choose whether time is
 * counted in seconds or in-game days, and register it as transient or persistent. The isTransient
 * flag decides which removal call advance makes, so it has to match how the script was registered.
 * After the callback has run, done stays true and advance does nothing.
 */
package data.scripts.utils.AL.structure.everyframe;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;

/**
 * Simple every frame script that runs a callback after a delay
 */
public class WaitScript implements EveryFrameScript{

    private WaitScriptCallback callback;
    private float waitDur;
    private boolean runWhilePaused, done = false, waitForDays = false, isTransient = true;

    public WaitScript(float waitDur, boolean runWhilePaused, boolean isTransient, WaitScriptCallback callback) {
        this.callback = callback;
        this.waitDur = waitDur;
        this.runWhilePaused = runWhilePaused;
        this.isTransient = isTransient;
    }

    public boolean isDone() {
        return done;
    }

    public boolean runWhilePaused() {
        return runWhilePaused;
    }

    public void setWaitForDays(boolean waitForDays) {
        this.waitForDays = waitForDays;
    }

    public void advance(float amount) {
        if (!done) {
            if (waitForDays) {
                // Converts this frame's elapsed time into in-game days, so waitDur is then
                // measured in days rather than seconds.
                amount = Global.getSector().getClock().convertToDays(amount);
            }

            waitDur -= amount;

            // The callback fires on the first frame that brings waitDur to zero or below. With
            // waitDur 1 and frames of 0.4 it fires on the third frame, at -0.2; a zero or negative
            // delay fires on the first advance.
            if (waitDur <= 0){
                callback.run();
                done = true;

                if(isTransient) Global.getSector().removeTransientScript(this);
                else Global.getSector().removeScript(this);

            }
        }
    }

    /**
     * Counts in seconds and registers the script as transient.
     */
    public static void add(float waitDur, boolean runWhilePaused, WaitScriptCallback callback){
        add(waitDur, false, runWhilePaused, true, callback);
    }

    public static void add(float waitDur, boolean waitForDays, boolean runWhilePaused, boolean isTransient, WaitScriptCallback callback){
        if(isTransient){
            WaitScript script = new WaitScript(waitDur, runWhilePaused, true, callback);
            script.setWaitForDays(waitForDays);
            Global.getSector().addTransientScript(script);
        } else{
            WaitScript script = new WaitScript(waitDur, runWhilePaused, false, callback);
            script.setWaitForDays(waitForDays);
            Global.getSector().addScript(script);
        }
    }

    public interface WaitScriptCallback{
        void run();
    }
}
