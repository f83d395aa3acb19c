// Stand-in for the game engine's weapon animation: frame and alpha held; nothing is drawn.
package standin;

import com.fs.starfarer.api.AnimationAPI;

/**
 * Frames never advance while playing here, unlike the game, which steps them at the frame rate.
 */
public class Animation implements AnimationAPI {
    public float alphaMult = 1f, frameRate;
    public int frame, numFrames = 1;
    public boolean playing;

    @Override public float getAlphaMult() { return alphaMult; }
    @Override public void setAlphaMult(float alphaMult) { this.alphaMult = alphaMult; }
    @Override public int getFrame() { return frame; }
    @Override public void setFrame(int frame) { this.frame = frame; }
    @Override public int getNumFrames() { return numFrames; }
    @Override public void setFrameRate(float frameRate) { this.frameRate = frameRate; }
    @Override public void play() { playing = true; }
    @Override public void pause() { playing = false; }
}
