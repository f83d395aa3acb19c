// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

public enum ShipCommand {
    ACCELERATE, ACCELERATE_BACKWARDS, DECELERATE, STRAFE_LEFT, STRAFE_RIGHT, TURN_LEFT, TURN_RIGHT,
    TOGGLE_SHIELD_OR_PHASE_CLOAK, USE_SYSTEM, VENT_FLUX
}
