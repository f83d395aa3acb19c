// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

public enum FleetAssignment {
    ATTACK_LOCATION, DEFEND_LOCATION, GO_TO_LOCATION, GO_TO_LOCATION_AND_DESPAWN, ORBIT_AGGRESSIVE, ORBIT_PASSIVE, PATROL_SYSTEM
}
