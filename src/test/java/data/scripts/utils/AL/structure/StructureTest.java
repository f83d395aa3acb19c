/*
 * Steps the time-based helpers by hand with explicit advance amounts and checks values at each
 * boundary. It covers the rolling sum of TimeValueQueuer, the snapping interpolation of
 * LerpTracker, and the fade-in, hold and fade-out of FullDurationFader, ending with the expiry
 * check.
 */
package data.scripts.utils.AL.structure;

import data.scripts.utils.AL.structure.fader.FullDurationFader;
import data.scripts.utils.AL.structure.tracker.LerpTracker;
import org.junit.Test;

import static org.junit.Assert.*;

public class StructureTest {

    @Test
    public void timeValueQueuerSumsOnlyTheLastDuration() {
        // A 0.3 s window advanced in 0.1 s steps keeps three buckets, and addValueToLast always
        // adds to the newest one.
        TimeValueQueuer queuer = new TimeValueQueuer(0.3f);
        queuer.addValueToLast(5f);
        queuer.advance(0.1f);
        queuer.addValueToLast(2f);
        assertEquals(7f, queuer.getTotal(), 1e-4f);
        queuer.advance(0.1f);
        queuer.advance(0.1f);
        // The 5 has left the three 0.1 s buckets; the 2 is still inside.
        assertEquals(2f, queuer.getTotal(), 1e-4f);
        queuer.clear();
        assertEquals(0f, queuer.getTotal(), 0f);
    }

    @Test
    public void lerpTrackerSnapsOntoItsTargetAndANewTargetRestartsIt() {
        LerpTracker tracker = new LerpTracker(0f, 10f, 1f);
        // 99.995% of the way leaves 0.0005, inside the 0.001 snap distance.
        tracker.advance(0.99995f);
        assertEquals(10f, tracker.getCurrentValue(), 0f);
        // A new target restarts the lerp from the current 10, so half of the 1 s span later the
        // value is halfway to 20, at 15.
        tracker.setTargetValue(20f);
        tracker.advance(0.5f);
        assertEquals(15f, tracker.getCurrentValue(), 1e-4f);
    }

    @Test
    public void fullDurationFaderFadesInHoldsAndFadesOut() {
        FullDurationFader fader = new FullDurationFader(0.5f, 1f, 0.5f);
        fader.advance(0.25f);
        assertEquals(0.5f, fader.getCurBrightness(), 1e-4f);
        // After 0.25 + 0.75 = 1.0 s, the 0.5 s fade-in has finished and the fader is 0.5 s into
        // the 1 s hold, so brightness is full.
        fader.advance(0.75f);
        assertEquals(1f, fader.getCurBrightness(), 1e-4f);
        // At 1.75 s the hold ended 0.25 s ago, which is halfway through the 0.5 s fade-out.
        // Brightness is 0.5 and the fader has not expired; it expires only after the further 0.5
        // s.
        fader.advance(0.75f);
        assertEquals(0.5f, fader.getCurBrightness(), 1e-4f);
        assertFalse(fader.shouldExpire());
        fader.advance(0.5f);
        assertTrue(fader.shouldExpire());
    }
}
