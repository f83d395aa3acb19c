// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api;

public interface AnimationAPI {
    float getAlphaMult();

    void setAlphaMult(float alphaMult);

    int getFrame();

    void setFrame(int frame);

    int getNumFrames();

    void setFrameRate(float frameRate);

    void play();

    void pause();
}
