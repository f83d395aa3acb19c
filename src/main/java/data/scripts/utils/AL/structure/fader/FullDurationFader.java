/*
 * Gives brightness from accumulated time with MyMath.getEffectLevel over fade-in, hold and
 * fade-out phases. advance only adds time.
 */
package data.scripts.utils.AL.structure.fader;

import data.scripts.utils.AL.MyMath;

/**
 * Fades in, stays at full brightness, then fades out
 */
public class FullDurationFader implements Fader {

    protected float fadeIn;
    protected float full;
    protected float fadeOut;
    protected float elapsed;

    public FullDurationFader(float fadeIn, float full, float fadeOut) {
        this.fadeIn = fadeIn;
        this.full = full;
        this.fadeOut = fadeOut;
    }

    @Override
	public float getCurBrightness() {
		return MyMath.getEffectLevel(elapsed, fadeIn, full, fadeOut);
	}

    @Override
	public void advance(float seconds) {
		elapsed += seconds;
	}

    @Override
	public boolean shouldExpire() {
		// Strictly greater: with phases 0.5, 1 and 0.5 the fader expires only once elapsed passes
		// 2.
		return elapsed > fadeIn + full + fadeOut;
	}
}
