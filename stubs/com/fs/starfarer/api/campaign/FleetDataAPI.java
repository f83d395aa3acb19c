// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.characters.OfficerDataAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.List;

public interface FleetDataAPI {
    void addFleetMember(FleetMemberAPI member);

    void removeFleetMember(FleetMemberAPI member);

    void addOfficer(PersonAPI person);

    void removeOfficer(PersonAPI person);

    void clear();

    CampaignFleetAPI getFleet();

    List<FleetMemberAPI> getMembersListCopy();

    List<OfficerDataAPI> getOfficersCopy();

    void setFlagship(FleetMemberAPI member);

    void setSyncNeeded();

    void syncIfNeeded();

    void sort();
}
