/*
 * Follows the blade of conviction side in the AL system. Keel's Higgs fleet orbits Seker, and its
 * raiders go at the chaos crack, each met by an Immortal Light defender. The tests also cover what
 * the crack does once her fleet is gone. @Before advances a tenth of a day so Keel's fleet exists
 * before each test. fleets filters the system by faction and by first assignment, which is how
 * raiders, defenders and attack waves are told apart. Fleets with no assignments are skipped so
 * the index lookup cannot fail.
 */
package data.scripts.campaign.boc;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import data.scripts.TestSupport;
import data.scripts.world.systems.Agustin;
import org.junit.Before;
import org.junit.Test;
import standin.Fleet;
import standin.Host;
import standin.Person;
import standin.Variant;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

/** Keel's Higgs fleet, its raids and the crack's answer to her fall, from the new game on. */
public class BC_FactionManagerTest {
    private final Host host = TestSupport.newGame();

    @Before
    public void start() {
        host.advanceDays(0.1f);
    }

    private static List<Fleet> fleets(String factionId, FleetAssignment assignment) {
        return Agustin.getALSystem().getFleets().stream().map(fleet -> (Fleet) fleet)
                .filter(fleet -> fleet.factionId.equals(factionId) && !fleet.assignments.isEmpty() && fleet.assignments.get(0).assignment() == assignment)
                .collect(Collectors.toList());
    }

    /**
     * Returns null when no Higgs fleet exists, as in the days after her fall.
     */
    private static Fleet keelFleet() {
        for (CampaignFleetAPI fleet : Agustin.getALSystem().getFleets()) {
            if (BC_FactionManager.isHiggsFleet(fleet)) return (Fleet) fleet;
        }
        return null;
    }

    @Test
    public void keelsHiggsFleetOrbitsSekerAndSendsRaidersAtTheCrack() {
        Fleet keel = keelFleet();
        Person person = (Person) keel.getCommander();
        assertEquals(BC_FactionManager.KEEL_ID, person.getId());
        assertTrue(person.memory.getBoolean("$isKeel"));
        assertSame(person, host.sector.getImportantPeople().getPerson(BC_FactionManager.KEEL_ID));
        assertEquals("AL_boss_higgs_Standard", ((Variant) keel.getFlagship().getVariant()).variantId);
        assertSame(person, keel.getFlagship().getCaptain());
        assertEquals("bladeofconviction", keel.factionId);
        // Her first assignment targets seker, and her fleet's first script is BC_FleetManager.
        assertEquals("seker", keel.assignments.get(0).target().getId());
        assertTrue(keel.scripts.get(0) instanceof BC_FleetManager);

        List<Fleet> raiders = fleets("bladeofconviction", FleetAssignment.ATTACK_LOCATION);
        List<Fleet> defenders = fleets("immortallight", FleetAssignment.DEFEND_LOCATION);
        // One to three raiders, each matched by exactly one defender.
        assertTrue(raiders.size() >= 1 && raiders.size() <= 3);
        assertEquals(raiders.size(), defenders.size());
        for (Fleet raider : raiders) {
            assertSame(Agustin.getChaosCrack(), raider.assignments.get(0).target());
            // A raider's first assignment targets the crack and its third returns it to Keel's
            // fleet.
            assertSame(keel, raider.assignments.get(2).target());
            assertEquals("graphics/portraits/portraits_bladeofconviction.png", raider.getCommander().getPortraitSprite());
        }
        // The raiders come back to Keel's fleet and leave after their 30 days at the crack.
        host.advanceDays(45f);
        // 45 days cover the 30 at the crack plus the trips there and back.
        for (Fleet raider : raiders) assertTrue(raider.isExpired());
    }

    @Test
    public void keelsFallSendsOneWaveAtApproLightMarketsAndSheReturnsWithoutTheHiggs() {
        Fleet keel = keelFleet();
        // Despawning her fleet counts as her fall. Two days later the crack has set
        // MEM_IL_ATTACK_AL_FLAG and sent its wave.
        keel.despawn();
        host.advanceDays(2f);
        SectorEntityToken crack = Agustin.getChaosCrack();
        assertTrue(crack.getMemoryWithoutUpdate().getBoolean(BC_FactionManager.MEM_IL_ATTACK_AL_FLAG));
        List<Fleet> wave = fleets("immortallight", FleetAssignment.GO_TO_LOCATION);
        // Two or three fleets, each heading for an ApproLight market.
        assertTrue(wave.size() >= 2 && wave.size() <= 3);
        for (Fleet fleet : wave) assertEquals("approlight", fleet.assignments.get(0).target().getMarket().getFactionId());
        host.advanceDays(2f);
        // Two more days bring no second wave: one wave per fall.
        assertEquals(wave.size(), fleets("immortallight", FleetAssignment.GO_TO_LOCATION).size());

        // After 30 more days she returns in a new fleet under the same commander, without the
        // Higgs hull, and the crack's flag is cleared.
        host.advanceDays(30f);
        Fleet back = keelFleet();
        assertNotSame(keel, back);
        assertSame(keel.getCommander(), back.getCommander());
        assertTrue(back.members.stream().noneMatch(member -> member.getHullId().equals("AL_boss_higgs")));
        assertFalse(crack.getMemoryWithoutUpdate().contains(BC_FactionManager.MEM_IL_ATTACK_AL_FLAG));
        // Her ship stays her flagship when the fleet is refreshed (within 30 days).
        FleetMemberAPI flagship = back.getFlagship();
        assertSame(keel.getCommander(), flagship.getCaptain());
        // Another 30 days take the fleet through a refresh.
        host.advanceDays(30f);
        assertTrue(back.members.contains(flagship));
        assertTrue(flagship.isFlagship());
        // The refresh's own flagship joins as a plain member, so it goes at the next refresh.
        assertEquals(1, back.members.stream().filter(FleetMemberAPI::isFlagship).count());
    }
}
