// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

/** Each type's multipliers against shields, armor and hull. */
public enum DamageType {
    /**
     * Lacks the game's HIGH_EXPLOSIVE type (0.5 shields, 2 armor, 1 hull).
     */
    ENERGY(1f, 1f, 1f), FRAGMENTATION(0.25f, 0.25f, 1f), KINETIC(2f, 0.5f, 1f), OTHER(1f, 1f, 1f);

    private final float shieldMult, armorMult, hullMult;

    DamageType(float shieldMult, float armorMult, float hullMult) {
        this.shieldMult = shieldMult;
        this.armorMult = armorMult;
        this.hullMult = hullMult;
    }

    public float getShieldMult() {
        return shieldMult;
    }

    public float getArmorMult() {
        return armorMult;
    }

    public float getHullMult() {
        return hullMult;
    }
}
