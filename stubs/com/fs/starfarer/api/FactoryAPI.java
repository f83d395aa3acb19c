// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.OfficerDataAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;

public interface FactoryAPI {
    FleetMemberAPI createFleetMember(FleetMemberType type, String variantOrWingId);

    FleetMemberAPI createFleetMember(FleetMemberType type, ShipVariantAPI variant);

    PersonAPI createPerson();

    OfficerDataAPI createOfficerData(PersonAPI person);

    CargoAPI createCargo(boolean unlimitedStacks);

    CargoStackAPI createCargoStack(CargoAPI.CargoItemType type, Object data, CargoAPI cargo);

    MarketAPI createMarket(String id, String name, int size);

    MemoryAPI createMemory();
}
