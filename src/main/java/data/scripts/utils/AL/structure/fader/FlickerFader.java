/*
 * Adapts the platform's FlickerUtilV2 to the Fader interface, scaling elapsed time by
 * rateMultiplier and expiring once the flicker is waiting.
 */
package data.scripts.utils.AL.structure.fader;

import com.fs.starfarer.api.util.FlickerUtilV2;

public class FlickerFader implements Fader {

	protected FlickerUtilV2 flicker = new FlickerUtilV2();
	protected float rateMultiplier;

	public FlickerFader(float rateMultiplier) {
		// Starts a burst at once, so brightness flickers from the first frame.
		flicker.newBurst();
		this.rateMultiplier = rateMultiplier;
	}

	public FlickerFader() {
		this(1);
	}

	@Override
	public float getCurBrightness() {
		return flicker.getBrightness();
	}

	@Override
	public void advance(float seconds) {
		flicker.advance(seconds * rateMultiplier);
	}

	@Override
	public boolean shouldExpire() {
		return flicker.getWait() > 0;
	}

}
