// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api;

import org.lwjgl.util.vector.Vector2f;

public interface SoundPlayerAPI {
    SoundAPI playSound(String id, float pitch, float volume, Vector2f loc, Vector2f vel);

    void playLoop(String id, Object playingEntity, float pitch, float volume, Vector2f loc, Vector2f vel);

    void playLoop(String id, Object playingEntity, float pitch, float volume, Vector2f loc, Vector2f vel, float fadeIn, float fadeOut);

    void playUISound(String id, float pitch, float volume);

    String getCurrentMusicId();

    void playCustomMusic(int fadeOutIfAny, int fadeIn, String musicSetId);

    void playCustomMusic(int fadeOutIfAny, int fadeIn, String musicSetId, boolean looping);
}
