// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat.listeners;

public interface ApplyDamageResultAPI {
    float getDamageToHull();

    float getDamageToShields();

    float getTotalDamageToArmor();
}
