// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

public enum CombatEngineLayers {
    BELOW_SHIPS_LAYER, BELOW_PHASED_SHIPS_LAYER, BELOW_INDICATORS_LAYER, FF_INDICATORS_LAYER,
    ABOVE_PARTICLES_LOWER, ABOVE_PARTICLES, JUST_BELOW_WIDGETS
}
