package data.scripts.utils.AL.structure.fader;

/**
 * Interface for faders
 */
public interface Fader {
	/**
	 * Returns current brightness
	 */
	public float getCurBrightness();

	/**
	 * The main method for the fader.
	 */
	void advance(float seconds);

	/**
	 * Returns whether this fader should expire
	 */
	public boolean shouldExpire();
}
