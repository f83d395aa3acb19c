// Stand-in for the game engine's sound player: no sound; keeps the ids played and the music file playing ("" for none).
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SoundAPI;
import com.fs.starfarer.api.SoundPlayerAPI;
import org.lwjgl.util.vector.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class SoundPlayer implements SoundPlayerAPI {
    public final List<String> played = new ArrayList<>();
    public String musicId = "";

    @Override public SoundAPI playSound(String id, float pitch, float volume, Vector2f loc, Vector2f vel) { played.add(id); return () -> { }; }
    @Override public void playLoop(String id, Object playingEntity, float pitch, float volume, Vector2f loc, Vector2f vel) { }
    @Override public void playLoop(String id, Object playingEntity, float pitch, float volume, Vector2f loc, Vector2f vel, float fadeIn, float fadeOut) { }
    @Override public void playUISound(String id, float pitch, float volume) { played.add(id); }
    @Override public String getCurrentMusicId() { return musicId; }
    /** The current music is the file data/config/sounds.json names for the music set ("" for none). */
    @Override
    public void playCustomMusic(int fadeOutIfAny, int fadeIn, String musicSetId) {
        try {
            musicId = musicSetId == null ? "" : Global.getSettings().loadJSON("data/config/sounds.json").getJSONObject("music").getString(musicSetId);
        } catch (Exception e) {
            throw new RuntimeException("No music " + musicSetId, e);
        }
    }
    @Override public void playCustomMusic(int fadeOutIfAny, int fadeIn, String musicSetId, boolean looping) { playCustomMusic(fadeOutIfAny, fadeIn, musicSetId); }
}
