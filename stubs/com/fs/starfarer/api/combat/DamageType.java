// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

public enum DamageType {
    ENERGY, FRAGMENTATION, KINETIC, OTHER;

    // Neutral multipliers: the mod only scales damage by them.
    public float getShieldMult() {
        return 1f;
    }

    public float getArmorMult() {
        return 1f;
    }

    public float getHullMult() {
        return 1f;
    }
}
