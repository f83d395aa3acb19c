// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

public enum CollisionClass {
    NONE, PROJECTILE_NO_FF, SHIP
}
