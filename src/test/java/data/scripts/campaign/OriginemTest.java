/*
 * Checks that Originem clones are rolled for ApproLight people by two routes: captains of fleets
 * spawned in the AL system, and hireable people at an ApproLight market. The market route fires on
 * the first tick after the player opens the market. Every candidate gets the $oriClone key whether
 * or not it becomes a clone, so the key marks "rolled". Only part of a large group turns out to be
 * clones. assertRolled holds the clone shape both routes share.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.characters.FullName;
import data.scripts.TestSupport;
import data.scripts.world.systems.Agustin;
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

/** Originem's clones, made by AL_OriginemCloneManager from the host's events. */
public class OriginemTest {
    private final Host host = TestSupport.newGame();

    /**
     * Everyone is made female. The shared checks expect every clone to carry the f0 clone
     * portrait.
     */
    private static List<Person> people(int count) {
        List<Person> people = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Person person = new Person();
            person.setGender(FullName.Gender.FEMALE);
            people.add(person);
        }
        return people;
    }

    /**
     * Passes only when every person was rolled and the clones are a strict subset: with 59 or 40
     * people, at least one clone and at least one non-clone. Each clone's first name starts with
     * its type name and a dash, and its last name is Originem. It also has the thread
     * synchronization skill at 1 and a flat bonus of 1 on its type's stat.
     */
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
        FleetMember uncaptained = new FleetMember(new Variant("AL_mumber_Strike"));
        fleet.addFleetMember(uncaptained);
        Person important = captains.get(0);
        // The key is cleared so that its absence afterwards proves this important person was
        // skipped, not rolled.
        important.memory.unset("$oriClone");
        host.sector.getImportantPeople().addPerson(important);
        // Spawning the fleet triggers the roll at once, with no day advance.
        Agustin.getALSystem().spawnFleet(Agustin.getChaosCrack(), 0f, 0f, fleet);
        assertFalse(important.memory.contains("$oriClone"));
        // A member's default captain is no officer to roll.
        assertFalse(((Person) uncaptained.getCaptain()).memory.contains("$oriClone"));
        // Index 0 is the important person, so only the other 59 are checked.
        assertRolled(captains.subList(1, 60));

        Person pirate = people(1).get(0);
        FleetMember member = new FleetMember(new Variant("AL_mumber_Strike"));
        member.setCaptain(pirate);
        pirates.addFleetMember(member);
        // A pirate fleet with the same hull and captain setup is left alone: only approlight
        // fleets are rolled.
        Agustin.getALSystem().spawnFleet(Agustin.getChaosCrack(), 0f, 0f, pirates);
        assertFalse(pirate.memory.contains("$oriClone"));
    }

    @Test
    public void peopleOfAnApproLightMarketAreRolledJustAfterThePlayerOpensIt() {
        Market market = (Market) host.sector.getEntityById("ApproLight01").getMarket();
        List<Person> people = people(40);
        for (Person person : people) {
            // The hireable flag makes market people candidates for the roll.
            person.memory.set("$ome_hireable", true);
            market.addPerson(person);
        }
        Events.openMarket(market);
        // Opening the market alone rolls no one; the roll waits for the next tick.
        assertFalse(people.get(0).memory.contains("$oriClone"));
        host.advanceDays(0.1f);
        assertRolled(people);
    }
}
