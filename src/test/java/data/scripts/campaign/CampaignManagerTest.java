/*
 * Runs AL_CampaignManager inside a fresh game and feeds it autoresolved battles, market openings,
 * purchases, fleet spawns and passing days. The tests check cargo, persistent data, faction
 * relations and the calls made on a recorded mission. JUnit creates a new instance for each test,
 * so the field initializers give each test its own Host and player fleet.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.PlayerMarketTransaction;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.missions.hub.HubMission;
import data.scripts.TestSupport;
import data.scripts.world.systems.Agustin;
import org.junit.Test;
import standin.Battle;
import standin.CampaignUI;
import standin.Cargo;
import standin.Events;
import standin.Fleet;
import standin.FleetMember;
import standin.Host;
import standin.Variant;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** AL_CampaignManager as the host runs it: a sector script told of the sector's events. */
public class CampaignManagerTest {
    private final Host host = TestSupport.newGame();
    private final Fleet player = (Fleet) host.sector.playerFleet;

    @Test
    public void refineriesOfTheWinnerTurnEachWreckIntoFuel() {
        player.addFleetMember(TestSupport.refinery());
        player.addFleetMember(TestSupport.refinery());
        player.addFleetMember(new FleetMember(new Variant("AL_mumber_Strike")));
        // Two refineries and one plain ship face three pirate ships, which gives the three wrecks
        // counted below.
        new Battle(List.of(player), List.of(TestSupport.fleet("pirates", 3))).autoresolve();
        // Three cruiser wrecks of 4 fuel each, times two refineries, in the loot the player takes.
        assertEquals(24f, player.cargo.getCommodityQuantity("fuel"), 0f);
        assertTrue(((CampaignUI) host.sector.getCampaignUI()).messages.contains("The refineries made 24 fuel from the wrecks."));
    }

    @Test
    public void wonEngagementsAgainstImmortalLightAddTheirShipsDeploymentPoints() {
        TestSupport.addShips(player, 5);
        new Battle(List.of(player), List.of(TestSupport.fleet("immortallight", 2))).autoresolve();
        new Battle(List.of(player), List.of(TestSupport.fleet("pirates", 2))).autoresolve();
        // Only the immortallight battle counts. Its two ships give 20, which is 10 DP per
        // AL_mumber_Strike, and the pirate battle adds nothing.
        assertEquals(20, host.sector.persistentData.get("IL_killedTotalDP"));
    }

    @Test
    public void flaggedMarketsKeepOneLockboxInTheirBlackMarketUntilItIsBought() {
        MarketAPI julius = host.sector.getEntityById("port_Julius").getMarket();
        julius.getMemoryWithoutUpdate().set("$AL_lbmarket", true);
        Events.openMarket(julius);
        // The second opening shows that the lockbox is not restocked while one is already there.
        Events.openMarket(julius);
        Cargo blackMarket = (Cargo) julius.getSubmarket("black_market").getCargo();
        assertEquals(1, blackMarket.stacks.size());
        assertEquals(1f, blackMarket.getQuantity(Cargo.CargoItemType.SPECIAL, new SpecialItemData("AL_lockboxpw", null)), 0f);
        // A transaction on that black market clears the flag, so later openings stop stocking the
        // lockbox.
        Events.tell(listener -> listener.reportPlayerMarketTransaction(new PlayerMarketTransaction(julius, blackMarket)));
        assertFalse(julius.getMemoryWithoutUpdate().contains("$AL_lbmarket"));
    }

    @Test
    public void missionFleetsSpawnWithTwelveRollsForPrimeParts() {
        Fleet fleet = new Fleet("ifs", "pirates");
        fleet.memory.set("$AL_mission_ifs_fleet", true);
        // The $AL_mission_ifs_fleet flag is what makes spawning attach one drop group with 12
        // rolls.
        Agustin.getALSystem().spawnFleet(Agustin.getChaosCrack(), 0f, 0f, fleet);
        assertEquals(1, fleet.dropRandom.size());
        assertEquals(12, fleet.dropRandom.get(0).chances);
    }

    @Test
    public void everyThreeDaysPrimePartsStartTheSeekerMissionAndImmortalLightIsKeptHostile() {
        List<Object[]> calls = new ArrayList<>();
        // The mission spec returns a recorder, so any creation and acceptance of the mission shows
        // up in calls.
        host.settings.missionSpecs.put("AL_mission_ifs", () -> TestSupport.recorder(HubMission.class, calls));
        player.getCargo().addCommodity("AL_primecore", 1f);
        FactionAPI il = host.sector.getFaction("immortallight");
        // At 2.5 days the three-day check has not run yet: no mission calls and no vengeful
        // relation.
        host.advanceDays(2.5f);
        assertTrue(calls.isEmpty());
        assertNotEquals(RepLevel.VENGEFUL, ((standin.Faction) il).getRelationshipLevel(player.getFaction()));
        // At 3.5 days the check has run once: one accept, and immortallight is set vengeful toward
        // the player and hostile toward independents.
        host.advanceDays(1f);
        assertEquals(1, calls.stream().filter(call -> call[0].equals("accept")).count());
        assertEquals(RepLevel.VENGEFUL, ((standin.Faction) il).getRelationshipLevel(player.getFaction()));
        assertEquals(RepLevel.HOSTILE, ((standin.Faction) il).getRelationshipLevel(host.sector.getFaction("independent")));
        assertFalse(il.isShowInIntelTab());
        host.sector.getFaction("approlight").setRelationship("player", RepLevel.FAVORABLE);
        host.sector.memory.set("$AL_mission_ifsCompleted", true);
        // Once the mission is marked completed and ApproLight is favorable, the next check makes
        // immortallight visible in intel and does not accept the mission again.
        host.advanceDays(3f);
        assertTrue(il.isShowInIntelTab());
        assertEquals(1, calls.stream().filter(call -> call[0].equals("accept")).count());
    }
}
