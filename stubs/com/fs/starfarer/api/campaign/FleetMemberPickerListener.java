// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.List;

public interface FleetMemberPickerListener {
    void pickedFleetMembers(List<FleetMemberAPI> members);

    void cancelledFleetMemberPicking();
}
