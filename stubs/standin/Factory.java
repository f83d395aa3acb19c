// Stand-in for the game engine's factory: makes the plain stand-in objects.
package standin;

import com.fs.starfarer.api.FactoryAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.OfficerDataAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;

public class Factory implements FactoryAPI {
    @Override public PersonAPI createPerson() { return new Person(); }
    @Override public OfficerDataAPI createOfficerData(PersonAPI person) { return () -> person; }
    @Override public CargoAPI createCargo(boolean unlimitedStacks) { return new Cargo(); }
    @Override public CargoStackAPI createCargoStack(CargoAPI.CargoItemType type, Object data, CargoAPI cargo) { return new Cargo.Stack(type, data, 1f); }
    @Override public MarketAPI createMarket(String id, String name, int size) { return new Market(id, name, size); }
    @Override public MemoryAPI createMemory() { return new Memory(); }

    /**
     * The type is ignored, so a fighter wing id is taken as a variant id; the game builds a wing
     * member from it.
     */
    @Override public FleetMemberAPI createFleetMember(FleetMemberType type, String variantOrWingId) { return new FleetMember(new Variant(variantOrWingId)); }
    @Override public FleetMemberAPI createFleetMember(FleetMemberType type, ShipVariantAPI variant) { return new FleetMember(variant); }
}
