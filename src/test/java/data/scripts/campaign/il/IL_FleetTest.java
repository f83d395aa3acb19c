/*
 * Checks the Immortal Light guard fleets of the chaos crack and the rules the fleet factory builds
 * them from. The first tests run spawning, recall, replacement, salvage and rift music through the
 * host's clock. The last three call IL_FleetFactory's static difficulty, ship count and variant
 * picker directly, using fixed Random seeds and values written into persistent data.
 */
package data.scripts.campaign.il;

import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import data.scripts.TestSupport;
import data.scripts.world.systems.Agustin;
import org.junit.Test;
import standin.Battle;
import standin.Fleet;
import standin.FleetMember;
import standin.Host;
import standin.Person;
import standin.SoundPlayer;
import standin.Variant;

import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

/** The chaos crack's Immortal Light fleets (AL_ChaosCrackFleetManager with IL_FleetFactory, IL_FleetInflater and IL_FleetAI), and the rules they rest on. */
public class IL_FleetTest {
    private final Host host = TestSupport.newGame();

    /**
     * Guards are any AL system fleets carrying an IL_FleetAI script. Raiders and other
     * immortallight fleets there lack it.
     */
    private static List<Fleet> guards() {
        return Agustin.getALSystem().getFleets().stream().map(fleet -> (Fleet) fleet)
                .filter(fleet -> fleet.scripts.stream().anyMatch(script -> script instanceof IL_FleetAI)).collect(Collectors.toList());
    }

    @Test
    public void theCrackSpawnsAtOnceAndKeepsAtMostFourGuardsReplacingTheBeatenOnes() {
        // A tenth of a day is enough: the crack spawns its first guard at once.
        host.advanceDays(0.1f);
        Fleet fleet = guards().get(0);
        // One of four names, tagged H.0 for difficulty 0 in a new game.
        assertTrue(fleet.getName().matches("(Chaos Disputer|Holy Avenger|Deep Devotion|Mind Contender) \\(H\\.0\\)"));
        assertEquals("immortallight", fleet.factionId);
        for (FleetMemberAPI member : fleet.members) assertTrue(member.getVariant().getHullMods().contains("IL_isomery"));
        // Guards never jump, use the factory's interaction config, fly with transponders on and
        // get +3 max burn.
        assertTrue(fleet.memory.getBoolean("$cfai_noJump"));
        assertTrue(fleet.memory.get("$fidConifgGen") instanceof IL_FleetFactory.ILFleetInteractionConfigGen);
        assertTrue(fleet.transponderOn);
        assertEquals(3f, fleet.getFleetwideMaxBurnMod().getFlatBonus(), 0f);
        assertEquals(FleetAssignment.ORBIT_AGGRESSIVE, fleet.assignments.get(0).assignment());
        assertSame(Agustin.getChaosCrack(), fleet.assignments.get(0).target());

        // A guard pulled more than 4000 away is called back first.
        fleet.setLocation(fleet.loc.x + 5000f, fleet.loc.y);
        host.advanceDays(0.01f);
        assertEquals(FleetAssignment.ORBIT_PASSIVE, fleet.assignments.get(0).assignment());

        // 300 days fill the crack up to its cap of four.
        host.advanceDays(300f);
        assertEquals(4, guards().size());

        Fleet beaten = guards().get(0);
        // Losing more than half its members marks a guard as beaten. It gets exactly one
        // GO_TO_LOCATION_AND_DESPAWN, is gone within 16 days, and a replacement restores four
        // within 60.
        beaten.members.subList(0, beaten.members.size() / 2 + 1).clear();
        host.advanceDays(0.1f);
        assertEquals(1, beaten.assignments.stream().filter(a -> a.assignment() == FleetAssignment.GO_TO_LOCATION_AND_DESPAWN).count());
        host.advanceDays(16f);
        assertTrue(beaten.isExpired());
        assertFalse(guards().contains(beaten));
        host.advanceDays(60f);
        assertEquals(4, guards().size());
    }

    @Test
    public void aGuardThePlayerBeatsAddsBlueprintRollsForItsLossesToTheSalvage() {
        host.advanceDays(0.1f);
        Fleet guard = guards().get(0);
        Fleet player = (Fleet) host.sector.playerFleet;
        while (player.getFleetPoints() <= guard.getFleetPoints()) player.addFleetMember(new FleetMember(new Variant("AL_mumber_Strike")));
        new Battle(List.of(player), List.of(guard)).autoresolve();
        assertTrue(guard.isEmpty());
        float blueprints = 0f;
        // Counts every ship_bp stack in the player's cargo.
        for (CargoStackAPI stack : player.cargo.getStacksCopy()) {
            if (stack.isSpecialStack() && stack.getSpecialDataIfSpecial().getId().equals("ship_bp")) blueprints += stack.getSize();
        }
        // At least the ilfleet group's roll, and one for each hull size lost.
        assertTrue(blueprints >= 2f);
    }

    @Test
    public void riftMusicPlaysNearTheCrackAndStopsFarFromIt() {
        Fleet player = (Fleet) host.sector.playerFleet;
        Agustin.getALSystem().addEntity(player);
        player.setLocation(Agustin.getChaosCrack().getLocation().x, Agustin.getChaosCrack().getLocation().y);
        SoundPlayer sound = (SoundPlayer) com.fs.starfarer.api.Global.getSoundPlayer();
        // On top of the crack the rift track starts within a tenth of a day.
        host.advanceDays(0.1f);
        assertEquals("ApproLight_bg_chaosrift.ogg", sound.musicId);
        // 9000 away, the music id is empty after 1.1 days.
        player.setLocation(player.loc.x + 9000f, player.loc.y);
        host.advanceDays(1.1f);
        assertEquals("", sound.musicId);
    }

    @Test
    public void difficultyGrowsWithCyclesKillsAndThePlayersLevel() {
        // Zero for a new game with no kills.
        assertEquals(0, IL_FleetFactory.getILCurDifficulty());
        // Kills are read from persistent data, so writing the key changes the result at once, with
        // no day advance.
        host.sector.persistentData.put(IL_FleetFactory.IL_KILLED_DP_KEY, 30000);
        // sqrt(10 * 0.8) = 2.83 at level 1 of 15: (2.83 * (1 + 0.5 / 15) - 1) * 10 = 19.2
        assertEquals(19, IL_FleetFactory.getILCurDifficulty());
        ((Person) host.sector.playerFleet.getCommander()).level = 15;
        // At level 15 the factor is 1 + 0.5 = 1.5: (2.83 × 1.5 - 1) × 10 = 32.4, giving 32.
        assertEquals(32, IL_FleetFactory.getILCurDifficulty());
    }

    @Test
    public void shipCountGrowsWithDifficultyUpToOneAndAHalfFleetsWorth() {
        // Difficulty 0 and 1f with seed 1 give 8 to 10 ships.
        int count = IL_FleetFactory.getILShipCountByDifficulty(new Random(1), 0, 1f);
        assertTrue(count >= 8 && count <= 10);
        // Difficulty 100 and 10f with seed 1 give exactly 45.
        assertEquals(45, IL_FleetFactory.getILShipCountByDifficulty(new Random(1), 100, 10f));
    }

    @Test
    public void variantsEnterAndWeighByDifficultyAndSkipExcludedFactions() {
        WeightedRandomPicker<String> easy = IL_FleetFactory.generateILFleetMemberPicker("immortallight", 0);
        // At difficulty 0 keter has no weight, while frozenyard is in.
        assertEquals(0f, easy.getWeight("AL_keter_Elite"), 0f);
        assertTrue(easy.getWeight("AL_frozenyard_Attack") > 0f);
        WeightedRandomPicker<String> hard = IL_FleetFactory.generateILFleetMemberPicker("immortallight", 5);
        WeightedRandomPicker<String> bc = IL_FleetFactory.generateILFleetMemberPicker("bladeofconviction", 5);
        // Frozenyard falls from 10 by 1 a level, keter rises from 2 by 1 a level past its start at 1.
        assertEquals(5f / 6f, hard.getWeight("AL_frozenyard_Attack") / hard.getWeight("AL_keter_Elite"), 1e-6f);
        // At the same level the bladeofconviction picker gives keter no weight, so that faction
        // skips it.
        assertEquals(0f, bc.getWeight("AL_keter_Elite"), 0f);
    }
}
