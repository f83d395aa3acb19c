// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.OnFireEffectPlugin;

public interface ProjectileSpecAPI {
    float getLength();

    float getWidth();

    OnFireEffectPlugin getOnFireEffect();
}
