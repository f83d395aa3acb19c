/*
 * Plays sounds through the global sound player: positional one-shots at a world point, optionally
 * with a random pitch, and one fixed UI sound. The shorter overloads fill in pitch and volume 1
 * and hand off to the full playSoundOnce.
 */
package data.scripts.utils.AL;

import com.fs.starfarer.api.Global;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * One-shot sounds (as opposed to loops) at a point, and UI sounds.
 */
public final class SoundUtils {
    private static final String UI_WARNING_SOUND = "ui_button_disabled_pressed";
    private static final float WIGGLE_MIN_PITCH = 0.9f;
    private static final float WIGGLE_MAX_PITCH = 1.1f;

    public static void playSoundOnce(String soundId, Vector2f loc) {
        playSoundOnce(soundId, loc, 1f, 1f);
    }

    public static void playSoundOnce(String soundId, Vector2f loc, float pitch, float volume) {
        // MyMath.ZERO is passed as the sound's velocity, so the sound is given no motion.
        Global.getSoundPlayer().playSound(soundId, pitch, volume, loc, MyMath.ZERO);
    }

    /**
     * With a slightly random pitch, so repeated hits don't sound identical.
     */
    public static void playSoundOnceWithWiggle(String soundId, Vector2f loc) {
        // Pitch is uniform between 0.9 and 1.1, at most ten percent either way; volume stays at 1.
        playSoundOnce(soundId, loc, MathUtils.getRandomNumberInRange(WIGGLE_MIN_PITCH, WIGGLE_MAX_PITCH), 1f);
    }

    public static void playUIWarningSound() {
        Global.getSoundPlayer().playUISound(UI_WARNING_SOUND, 1f, 1f);
    }
}
