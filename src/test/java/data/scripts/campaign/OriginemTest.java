package data.scripts.campaign;

import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.PersonAPI;
import data.scripts.TestSupport;
import data.scripts.world.systems.Agustin;
import org.junit.Before;
import org.junit.Test;
import standin.Events;
import standin.Fleet;
import standin.FleetMember;
import standin.Host;
import standin.Market;
import standin.Person;
import standin.Variant;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Originem, kept by AL_OriginemManager, and his clones, made by AL_OriginemCloneManager from the host's events. */
public class OriginemTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = TestSupport.host();
        host.load();
        host.newGame();
    }

    @Test
    public void originemIsMadeOnceForTheSaveWithHisRecordsSeeded() {
        Person originem = (Person) AL_OriginemManager.getOriginem();
        assertEquals("Truth Originem", originem.getNameString());
        assertEquals("originem", originem.rankId);
        assertEquals(0, AL_OriginemManager.getSupplyMonthRecord());
        assertFalse(originem.memory.getBoolean("$isCloneGived"));
        AL_OriginemManager.setSponsorMonthRecord(4);
        host.loadGame();
        assertSame(originem, AL_OriginemManager.getOriginem());
        assertEquals(4, AL_OriginemManager.getSponsorMonthRecord());
    }

    private static List<Person> people(int count) {
        List<Person> people = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Person person = new Person();
            person.setGender(FullName.Gender.FEMALE);
            people.add(person);
        }
        return people;
    }

    private static void assertRolled(List<Person> people) {
        int clones = 0;
        for (Person person : people) {
            assertTrue(person.memory.contains("$oriClone"));
            if (!AL_OriginemCloneManager.isClone(person)) continue;
            clones++;
            AL_OriginemCloneManager.CloneType type = AL_OriginemCloneManager.getCloneType(person);
            assertTrue(person.getName().getFirst().startsWith(type.typeName + "-"));
            assertEquals("Originem", person.getName().getLast());
            assertTrue(person.getPortraitSprite().contains("portraits_OriClone_f0"));
            assertEquals(1f, person.skills.get("AL_threadsynchronization"), 0f);
            assertEquals(1f, person.dynamic.getMod("type_" + type.typeName).getFlatBonus(), 0f);
        }
        assertTrue(clones > 0 && clones < people.size());
    }

    @Test
    public void spawnedApproLightCaptainsAreRolledOnceEachIntoClones() {
        List<Person> captains = people(60);
        Fleet fleet = new Fleet("al", "approlight"), pirates = new Fleet("p", "pirates");
        for (Person captain : captains) {
            FleetMember member = new FleetMember(new Variant("AL_mumber_Strike"));
            member.setCaptain(captain);
            fleet.addFleetMember(member);
        }
        Person important = captains.get(0);
        important.memory.unset("$oriClone");
        host.sector.getImportantPeople().addPerson(important);
        Agustin.getALSystem().spawnFleet(Agustin.getChaosCrack(), 0f, 0f, fleet);
        assertFalse(important.memory.contains("$oriClone"));
        assertRolled(captains.subList(1, 60));

        Person pirate = people(1).get(0);
        FleetMember member = new FleetMember(new Variant("AL_mumber_Strike"));
        member.setCaptain(pirate);
        pirates.addFleetMember(member);
        Agustin.getALSystem().spawnFleet(Agustin.getChaosCrack(), 0f, 0f, pirates);
        assertFalse(pirate.memory.contains("$oriClone"));
    }

    @Test
    public void peopleOfAnApproLightMarketAreRolledJustAfterThePlayerOpensIt() {
        Market market = (Market) host.sector.getEntityById("ApproLight01").getMarket();
        List<Person> people = people(40);
        for (Person person : people) {
            person.memory.set("$ome_hireable", true);
            market.addPerson(person);
        }
        Events.openMarket(market);
        assertFalse(people.get(0).memory.contains("$oriClone"));
        host.advanceDays(0.1f);
        assertRolled(people);
    }

    @Test
    public void theSpecialCloneIsAJaCloneWithBothSkillsAtTwo() {
        PersonAPI clone = AL_OriginemCloneManager.generateSpecialCloneOfficer();
        assertEquals(AL_OriginemCloneManager.CloneType.JA, AL_OriginemCloneManager.getCloneType(clone));
        assertEquals(2f, ((Person) clone).skills.get("AL_threadsynchronization"), 0f);
    }
}
