/*
 * Starts a new game for each test through TestSupport.newGame and inspects what sector generation
 * put in place: the Agustin system with its entities, terrain and ApproLight market, the contacts
 * placed at Port Julius, the seeds held by AL_RandomData, and the prime nebula's effect on nearby
 * debris. The host drives campaign time with advanceDays, which is how the monthly random and the
 * nebula's handling of debris are reached. debris() builds a debris field at a point in the system
 * so the nebula has something to act on.
 */
package data.scripts.world;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.impl.campaign.terrain.DebrisFieldTerrainPlugin;
import data.scripts.TestSupport;
import data.scripts.campaign.AL_ChaosCrackFleetManager;
import data.scripts.campaign.econ.crystalholeXI;
import data.scripts.campaign.industry.AL_PlanetaryShield;
import data.scripts.campaign.submarkets.AL_MilitarySubmarketPlugin;
import data.scripts.campaign.terrain.AL_PrimeNebulaTerrainPlugin;
import data.scripts.utils.AL_Contacts;
import data.scripts.utils.AL_RandomData;
import data.scripts.world.systems.Agustin;
import org.junit.Test;
import standin.Entity;
import standin.Host;
import standin.Market;
import standin.Person;
import standin.StarSystem;
import standin.Submarket;
import standin.Terrain;
import standin.Tooltip;

import java.util.List;

import static org.junit.Assert.*;

/** What the new game puts into the sector: Agustin with its markets (AL_MarketUtil), the contacts and the random seeds. */
public class AgustinTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own freshly
     * generated game.
     */
    private final Host host = TestSupport.newGame();

    @Test
    public void agustinHoldsTheCrackUnosSekerTheNebulaAndTwoApproLightMarkets() {
        StarSystem system = (StarSystem) Agustin.getALSystem();
        assertEquals("Agustin", system.getName());
        Entity crack = (Entity) Agustin.getChaosCrack();
        // The fleet manager is the first script attached to the crack entity.
        assertTrue(crack.scripts.get(0) instanceof AL_ChaosCrackFleetManager);
        assertNotNull(system.getEntityById("seker"));
        SectorEntityToken unos = system.getEntityById("AL_unosStation");
        // The Unos station orbits the ApproLight01 planet.
        assertSame(system.getEntityById("ApproLight01"), unos.getOrbit().getFocus());
        assertTrue(((Terrain) system.getTerrainCopy().get(0)).getPlugin() instanceof AL_PrimeNebulaTerrainPlugin);

        Market approLight = (Market) system.getEntityById("ApproLight01").getMarket();
        assertEquals("ApproLight01_market", approLight.getId());
        assertEquals("approlight", approLight.factionId);
        assertEquals("approlight", ((Entity) approLight.primaryEntity).factionId);
        // The tariff after all modifiers is 30%.
        assertEquals(0.3f, approLight.getTariff().getModifiedValue(), 1e-6f);
        assertTrue(approLight.conditionPlugins.get("crystalholexi") instanceof crystalholeXI);
        assertTrue(approLight.industryPlugins.get("al_planetaryshield") instanceof AL_PlanetaryShield);
        assertTrue(((Submarket) approLight.getSubmarket("AL_specialMilitary")).plugin instanceof AL_MilitarySubmarketPlugin);
        // Exactly these two markets belong to the Agustin system, in the economy's order.
        assertEquals(List.of("ApproLight01_market", "port_Julius_market"), host.sector.getEconomy().getMarketsCopy().stream().filter(m -> m.getStarSystem() == system).map(m -> m.getId()).toList());
    }

    @Test
    public void contactsAreMadeOnceAndErrousAndMarkeDonListedAtPortJulius() {
        Market julius = (Market) host.sector.getEntityById("port_Julius").getMarket();
        assertEquals(List.of(AL_Contacts.ERROUS, AL_Contacts.MARKEDON), julius.commDirectory.people.stream().map(p -> p.getId()).toList());
        // The comm directory and the market's people list must hold the same people.
        assertEquals(julius.commDirectory.people, julius.people);
        Person jill = (Person) host.sector.getImportantPeople().getPerson(AL_Contacts.JILL);
        // Jill is registered as an important person but placed at no market.
        assertTrue(host.sector.getEconomy().getMarketsCopy().stream().noneMatch(m -> m.getPeopleCopy().contains(jill)));
        assertTrue(host.sector.getImportantPeople().getPerson(AL_Contacts.SEEKER).getMemoryWithoutUpdate().getBoolean("$AL_dynastySeeker"));

        // Loading the people again must not add duplicates: the directory stays at two.
        AL_Contacts.loadImportantPeople();
        assertEquals(2, julius.commDirectory.people.size());
        Person stranger = new Person();
        // An unknown entity id still returns the person, with the approlight faction set.
        assertEquals("approlight", AL_Contacts.addPersonToTargetEntity("nowhere", stranger).getFactionId());
    }

    @Test
    public void seedsAreKeptSoEachMonthHasItsOwnRepeatableRandom() {
        long seed = AL_RandomData.getSeed("AL_uniSeed");
        // Reloading keeps the stored seed rather than drawing a new one.
        AL_RandomData.load();
        assertEquals(seed, AL_RandomData.getSeed("AL_uniSeed"));
        int first = AL_RandomData.getMonthRandom().nextInt();
        // Twenty days later the month random starts with the same value, so it is rebuilt from the
        // same seed within a month.
        host.advanceDays(20f);
        assertEquals(first, AL_RandomData.getMonthRandom().nextInt());
        // Fifteen more days, 35 in all, and the first value differs, so a new month gives a new
        // sequence.
        host.advanceDays(15f);
        assertNotEquals(first, AL_RandomData.getMonthRandom().nextInt());
    }

    @Test
    public void thePrimeNebulaAroundTheChaosCrackSwallowsOrMarksTheDebrisNearIt() {
        StarSystem system = (StarSystem) Agustin.getALSystem();
        // One field 300 right of the crack's x of -5023 at y -2900, and one at the star at the
        // origin.
        Entity nearCrack = debris(system, -5023f + 300f, -2900f), atTheStar = debris(system, 0f, 0f);
        host.advanceDays(1f);
        // After a day the field near the crack is either removed or flagged with
        // $escape_from_prime_nebula; the one at the star gets neither.
        assertTrue(nearCrack.isExpired() || nearCrack.memory.contains("$escape_from_prime_nebula"));
        assertFalse(atTheStar.isExpired() || atTheStar.memory.contains("$escape_from_prime_nebula"));
        Tooltip tooltip = new Tooltip();
        ((AL_PrimeNebulaTerrainPlugin) ((Terrain) system.getTerrainCopy().get(0)).getPlugin()).createTooltip(tooltip, false);
        // The second tooltip line states the 50% chance.
        assertTrue(tooltip.lines.get(1).contains("a 50% chance"));
    }

    /**
     * Builds a debris field entity, initialises its plugin, wraps it in a terrain at (x, y) added
     * to the system, and returns the field entity whose expiry and memory the test reads; the id
     * includes x, so fields at different x differ.
     */
    private static Entity debris(StarSystem system, float x, float y) {
        Entity field = new Entity("debris" + x, "Debris", "debris_field", null);
        DebrisFieldTerrainPlugin plugin = new DebrisFieldTerrainPlugin();
        plugin.init("debris_field", field, null);
        Terrain terrain = new Terrain("debris_field", plugin);
        terrain.setLocation(x, y);
        system.addEntity(terrain);
        return field;
    }
}
