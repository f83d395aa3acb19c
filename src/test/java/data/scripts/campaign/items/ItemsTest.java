/*
 * Exercises the special-item plugins. Each test adds a stack to the player fleet's cargo, takes
 * the plugin of the newest stack, then drives its right-click action or reads its name, price and
 * item data. Each instance starts a new game and holds the player cargo as the concrete Cargo, so
 * tests can read the stack list and its order directly. Cases cover the lock box and its
 * passwords, the nanoforge's data string, where and when the mist bomb goes off, and how
 * blueprints and contracts are named and priced.
 */
package data.scripts.campaign.items;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.impl.items.BaseSpecialItemPlugin;
import data.scripts.TestSupport;
import data.scripts.campaign.intel.AL_LockBoxIntel;
import org.junit.Test;
import standin.CampaignUI;
import standin.Cargo;
import standin.Entity;
import standin.Faction;
import standin.Fleet;
import standin.Host;
import standin.Market;
import standin.StarSystem;

import java.util.Map;

import static org.junit.Assert.*;

/** Each item's plugin, created from its data/campaign/special_items.csv row for a stack in the player's cargo. */
public class ItemsTest {
    private final Host host = TestSupport.newGame();
    /**
     * Cast to Cargo so the stacks list can be indexed directly.
     */
    private final Cargo cargo = (Cargo) host.sector.getPlayerFleet().getCargo();

    /**
     * Adds one item and returns the plugin of the last stack, so it relies on the new stack being
     * appended at the end of cargo.stacks.
     */
    private BaseSpecialItemPlugin item(String id, String data) {
        cargo.addSpecial(new SpecialItemData(id, data), 1);
        return cargo.stacks.get(cargo.stacks.size() - 1).getPlugin();
    }

    @Test
    public void lockBoxOpensOnlyAfterBothPasswordsAreUsed() {
        BaseSpecialItemPlugin box = item("AL_lockbox", null);
        BaseSpecialItemPlugin password = item("AL_lockboxpw", null);
        assertTrue(box instanceof AL_LockBoxItemPlugin && password instanceof AL_LockBoxPWItemPlugin);
        // While locked, the box is not consumed on right click, and opening it yields no AL_doctor
        // blueprint.
        assertFalse(box.shouldRemoveOnRightClickAction());
        box.performRightClickAction();
        assertEquals(0f, cargo.getQuantity(CargoAPI.CargoItemType.SPECIAL, new SpecialItemData("ship_bp", "AL_doctor")), 0f);

        // Each password use advances the unlock. After two uses the UI reports 0 to go and the
        // data counts as fully unlocked.
        assertTrue(password.shouldRemoveOnRightClickAction());
        password.performRightClickAction();
        password.performRightClickAction();
        assertEquals("Lock box: 0 passwords to go", ((CampaignUI) host.sector.campaignUI).messages.get(((CampaignUI) host.sector.campaignUI).messages.size() - 1));
        assertTrue(AL_LockBoxIntel.LockBoxData.getData().isTotallyUnlocked());
        // A third use is refused: the password is no longer consumed and unlockProcess stays at 2.
        assertFalse(password.shouldRemoveOnRightClickAction());
        password.performRightClickAction();
        assertEquals(2, AL_LockBoxIntel.LockBoxData.getData().unlockProcess);

        assertTrue(box.shouldRemoveOnRightClickAction());
        // Time passes briefly before the box is opened; opening it then yields one AL_doctor
        // blueprint.
        host.advanceDays(0.1f);
        box.performRightClickAction();
        assertEquals(1f, cargo.getQuantity(CargoAPI.CargoItemType.SPECIAL, new SpecialItemData("ship_bp", "AL_doctor")), 0f);
        // Six rolls of the ship_bp group: blueprints of hulls the sector's fleets fly (the crack's guards are out).
        float blueprints = 0f;
        for (CargoStackAPI stack : cargo.getStacksCopy()) {
            if (stack.isSpecialStack() && stack.getSpecialDataIfSpecial().getId().equals("ship_bp")) blueprints += stack.getSize();
        }
        // Seven in all: the one AL_doctor blueprint plus the six rolls.
        assertEquals(7f, blueprints, 0f);
    }

    @Test
    public void nanoforgeKeepsItsToggleInTheItemData() {
        // Given empty data, the nanoforge writes three '|'-separated fields: the toggle, a 0 field
        // and a count from 100 to 300.
        BaseSpecialItemPlugin forge = item("AL_bm_nanoforge", "");
        String[] parts = cargo.stacks.get(0).getSpecialDataIfSpecial().getData().split("\\|");
        assertEquals("false", parts[0]);
        assertEquals("0", parts[1]);
        int count = Integer.parseInt(parts[2]);
        assertTrue(count >= 100 && count <= 300);
        // Right click only flips the first field to true; the 0 and the count are kept.
        forge.performRightClickAction();
        assertEquals("true|0|" + count, cargo.stacks.get(0).getSpecialDataIfSpecial().getData());
    }

    @Test
    public void mistBombGoesOffHalfADayLaterAndHitsFleetsAndMarketsNearby() {
        // Builds a system with the player fleet, a pirate fleet with its transponder on, and an
        // independent size-4 market on a station. The station is registered with the economy.
        StarSystem system = (StarSystem) host.sector.createStarSystem("Test");
        Fleet player = (Fleet) host.sector.getPlayerFleet();
        system.addEntity(player);
        Fleet pirates = new Fleet("pirates", "pirates");
        pirates.transponderOn = true;
        system.addEntity(pirates);
        // The pirates are 100 away and the station 300 away, both within the bomb's reach.
        pirates.setLocation(100f, 0f);
        Market market = new Market("test_market", "Test", 4);
        market.factionId = "independent";
        Entity station = (Entity) system.addCustomEntity("test_station", "Station", "station", "independent");
        station.setLocation(300f, 0f);
        station.market = market;
        market.primaryEntity = station;
        host.sector.getEconomy().addMarket(market, false);

        BaseSpecialItemPlugin bomb = item("AL_bm_bomb", null);
        assertTrue(bomb.hasRightClickAction());
        // Using the bomb removes its right-click action and puts a 15-day $bmbomb_cd expiry on the
        // player fleet. It also drops an AL_bmbomb entity into the system.
        bomb.performRightClickAction();
        assertFalse(bomb.hasRightClickAction());
        assertEquals(15f, player.getMemoryWithoutUpdate().getExpire("$bmbomb_cd"), 0f);
        SectorEntityToken dropped = system.entities.stream().filter(e -> "AL_bmbomb".equals(((Entity) e).type)).findFirst().get();

        // At 0.4 days the bomb has not gone off, so the pirates still have no relation entry with
        // the player. By 0.6 days the bomb entity has been replaced by an explosion.
        host.advanceDays(0.4f);
        Map<String, Float> pirateRelations = ((Faction) host.sector.getFaction("pirates")).relationships;
        assertNull(pirateRelations.get("player"));
        host.advanceDays(0.2f);
        assertFalse(system.entities.contains(dropped));
        assertTrue(system.entities.stream().anyMatch(e -> "AL_bmbomb_explosion".equals(((Entity) e).type)));
        // computeEffective(1) of 0.1 means the pirates' sensor range falls to a tenth of its base.
        assertEquals(0.1f, pirates.getSensorRangeMod().computeEffective(1f), 1e-6f);
        assertEquals(4f, market.getStabilityValue(), 0f);
        assertEquals(-0.04f, pirateRelations.get("player"), 1e-6f);
        // Relation losses differ by faction: -0.04 with the pirate fleet's faction and -0.05 with
        // the market owner's.
        assertEquals(-0.05f, ((Faction) host.sector.getFaction("independent")).relationships.get("player"), 1e-6f);
    }

    @Test
    public void mistBombGoesOffWhereItWasDroppedAfterThePlayerLeaves() {
        StarSystem system = (StarSystem) host.sector.createStarSystem("Test");
        StarSystem elsewhere = (StarSystem) host.sector.createStarSystem("Elsewhere");
        Fleet player = (Fleet) host.sector.getPlayerFleet();
        system.addEntity(player);
        // The bomb is dropped, then the player moves to another system. The blast still happens in
        // the first system and not where the player is.
        item("AL_bm_bomb", null).performRightClickAction();
        elsewhere.addEntity(player);
        host.advanceDays(0.6f);
        assertTrue(system.entities.stream().anyMatch(e -> "AL_bmbomb_explosion".equals(((Entity) e).type)));
        assertTrue(elsewhere.entities.stream().noneMatch(e -> "AL_bmbomb_explosion".equals(((Entity) e).type)));
    }

    @Test
    public void blueprintsAndContractsAreNamedAndPricedByTheirHull() {
        // Names put the hull id from the item data before the item's label. The prime blueprint
        // costs 50000 plus a quarter of 100000, that is 75000.
        BaseSpecialItemPlugin blueprint = item("AL_prime_bp", "AL_scholar_prime");
        assertEquals("AL_scholar_prime Prime Blueprint", blueprint.getName());
        assertEquals(50000 + 100000 / 4, blueprint.getPrice(null, null));
        BaseSpecialItemPlugin contract = item("AL_ship_contract", "AL_whitewolf");
        assertEquals("AL_whitewolf Ship Contract", contract.getName());
        // The contract costs 10000 plus the full 100000, that is 110000.
        assertEquals(10000 + 100000, contract.getPrice(null, null));
        assertFalse(contract.hasRightClickAction());
    }
}
