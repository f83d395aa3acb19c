// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

public interface DeployedFleetMemberAPI {
    FleetMemberAPI getMember();
}
