/*
 * Drives a new game through the host's day clock and checks four effects on the player's fleet and
 * the AL system. The first is the ghost pioneer fleet, whose first issue Tenshi leads. The others
 * are the nanoforge turning paid cargo into a bomb, refineries cutting fuel use under sustained
 * burn, and the removal of an officer flagged $isKeel. The host and player fleet are set in field
 * initializers, so JUnit's new instance per test gives every test its own sector. Effects only
 * show after host.advanceDays, so each check follows a day advance.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.impl.campaign.ids.Abilities;
import com.fs.starfarer.api.Global;
import data.scripts.TestSupport;
import data.scripts.world.systems.Agustin;
import org.junit.Test;
import standin.Battle;
import standin.Cargo;
import standin.Fleet;
import standin.Host;
import standin.Person;
import standin.SoundPlayer;
import standin.Variant;

import java.util.List;

import static org.junit.Assert.*;

/** AL_FleetManager's four jobs, run by the host from the new game on. */
public class FleetManagerTest {
    /**
     * Built once per test instance, so sector state never carries over between tests.
     */
    private final Host host = TestSupport.newGame();
    private final Fleet player = (Fleet) host.sector.playerFleet;

    /**
     * Finds the pioneer fleet by its memory flag rather than its name, because the name changes
     * from one issue to the next. Returns null while none has spawned, so callers advance days
     * first.
     */
    private Fleet ghostPioneer() {
        for (CampaignFleetAPI fleet : Agustin.getALSystem().getFleets()) {
            if (fleet.getMemoryWithoutUpdate().contains("$isGhostPioneerFleet")) return (Fleet) fleet;
        }
        return null;
    }

    @Test
    public void tenshiLeadsTheGhostPioneersUntilThePlayerDestroysThem() {
        // The pioneer fleet only exists after days pass. The respawn below waits the same 15.5
        // days.
        host.advanceDays(15.5f);
        Fleet ghost = ghostPioneer();
        assertEquals("Ghost Pioneer Re.0", ghost.getName());
        assertEquals("approlight", ghost.factionId);
        Person tenshi = (Person) ghost.getCommander();
        assertEquals("Tenshi", tenshi.getName().getFirst());
        assertEquals("AL_scholar_i_Tenshi", ((Variant) ghost.getFlagship().getVariant()).variantId);
        assertSame(tenshi, ghost.getFlagship().getCaptain());
        // 10 to 16 times 8 fleet points at the market's fleet size of 1, besides Tenshi's ship.
        int points = ghost.getFleetPoints() - ghost.getFlagship().getFleetPointCost();
        assertTrue(points >= 80 && points <= 128);
        // The $oriClone key is present with the value false: Tenshi counts as already rolled and
        // is not a clone.
        assertTrue(tenshi.memory.is("$oriClone", false));
        assertTrue(ghost.memory.getBoolean("$isTenshiFleet"));
        assertEquals(FleetAssignment.PATROL_SYSTEM, ghost.assignments.get(0).assignment());
        assertEquals("approlight", ghost.assignments.get(0).target().getMarket().getFactionId());

        // Extra ships so the player's side wins the autoresolve against Tenshi's fleet.
        TestSupport.addShips(player, 14);
        new Battle(List.of(player), List.of(ghost)).autoresolve();
        // After the defeat the next issue spawns after the same wait, carries the next numeral and
        // lacks the Tenshi flag.
        host.advanceDays(15.5f);
        Fleet next = ghostPioneer();
        assertEquals("Ghost Pioneer Re.I", next.getName());
        assertFalse(next.memory.contains("$isTenshiFleet"));
    }

    @Test
    public void aSwitchedOnNanoforgeMakesABombFromThirtyPaidDays() {
        Cargo cargo = player.cargo;
        // The asserts below show the pattern: the first field is the on switch and the third
        // counts finished runs. true|0|0 becomes true|0|1 after one bomb, then false|0|1 once the
        // forge stops.
        SpecialItemData forge = new SpecialItemData("AL_bm_nanoforge", "true|0|0");
        cargo.addSpecial(forge, 1f);
        // One run takes 300 volatiles, 300 fuel and 600 metals: 400, 400 and 600 leave 100, 100
        // and 0.
        cargo.addCommodity("volatiles", 400f);
        cargo.addCommodity("fuel", 400f);
        cargo.addCommodity("metals", 600f);
        cargo.addCommodity("heavy_machinery", 50f);
        // Half a day past thirty so that the last paid day and the completion both land before the
        // checks.
        host.advanceDays(30.5f);
        assertEquals(1f, cargo.getQuantity(Cargo.CargoItemType.SPECIAL, new SpecialItemData("AL_bm_bomb", "")), 0f);
        assertEquals(100f, cargo.getCommodityQuantity("volatiles"), 0f);
        assertEquals(100f, cargo.getCommodityQuantity("fuel"), 0f);
        assertEquals(0f, cargo.getCommodityQuantity("metals"), 0f);
        assertEquals("true|0|1", forge.getData());
        // The next run can't begin without metals: the forge switches itself off.
        host.advanceDays(1f);
        assertEquals("false|0|1", forge.getData());
        // Start on the first day, complete at the bomb, stop at the self switch-off, in that
        // order. The filter keeps only the nanoforge's own sounds.
        assertEquals(List.of("AL_bm_start", "AL_bm_complete", "AL_bm_stop"), ((SoundPlayer) Global.getSoundPlayer()).played.stream().filter(id -> id.startsWith("AL_bm")).toList());
    }

    @Test
    public void refineriesCutFuelUseByFivePercentEachUpToTwentyWhileBurning() {
        // The ability must be both owned and active. The first advance, with it only owned, leaves
        // the multiplier at 1.
        player.abilities.add(Abilities.SUSTAINED_BURN);
        for (int i = 0; i < 3; i++) player.addFleetMember(TestSupport.refinery());
        host.advanceDays(0.1f);
        assertEquals(1f, player.getFuelUseHyperMult().getModifiedValue(), 0f);
        player.activeAbilities.add(Abilities.SUSTAINED_BURN);
        host.advanceDays(0.1f);
        // Three refineries at 5% each: 1 - 3 × 0.05 = 0.85, on both hyperspace and normal-space
        // fuel use.
        assertEquals(0.85f, player.getFuelUseHyperMult().getModifiedValue(), 1e-6f);
        assertEquals(0.85f, player.getFuelUseNormalMult().getModifiedValue(), 1e-6f);
        for (int i = 0; i < 3; i++) player.addFleetMember(TestSupport.refinery());
        host.advanceDays(0.1f);
        // Six refineries would be 30%, but the cut stops at 20%, giving 0.8.
        assertEquals(0.8f, player.getFuelUseHyperMult().getModifiedValue(), 1e-6f);
    }

    @Test
    public void keelCanNotServeAsThePlayersOfficer() {
        Person keel = new Person(), other = new Person();
        keel.memory.set("$isKeel", true);
        player.addOfficer(keel);
        player.addOfficer(other);
        // Removal happens on the host's tick, not inside addOfficer, so part of a day must pass.
        // The officer without the flag stays.
        host.advanceDays(0.1f);
        assertEquals(List.of(other), player.getOfficersCopy().stream().map(officer -> officer.getPerson()).toList());
    }
}
