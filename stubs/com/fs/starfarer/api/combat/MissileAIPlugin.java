// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

public interface MissileAIPlugin {
    void advance(float amount);
}
