// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api;

public interface EveryFrameScript {
    boolean isDone();

    boolean runWhilePaused();

    void advance(float amount);
}
