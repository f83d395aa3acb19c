/*
 * Runs the Dynasty Seeker story from a new game. A prime part in the player's cargo starts the
 * invitation mission, and the rules dialog at the market flagged MARKET_FLAG moves it through its
 * stages. How it ends, by reward or by failure, decides whether the seeker's trader intel is
 * created. searching is the shared setup: it leaves the mission at SEARCHING_FOR_FLEET with its
 * pirate fleet out, held in sector memory under FLEET_FLAG. Stages are read after a short day
 * advance because the mission updates on the host's tick. The last test creates the intel directly
 * to check the seeker's monthly trading.
 */
package data.scripts.campaign.dynastyseeker;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import data.scripts.TestSupport;
import org.junit.Test;
import standin.Battle;
import standin.Dialog;
import standin.Fleet;
import standin.FleetMember;
import standin.Host;
import standin.Market;
import standin.Rules;
import standin.Variant;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The Dynasty Seeker story: the hub mission from its person-mission table row, then the travelling trader intel. */
public class DynastySeekerTest {
    private final Host host = TestSupport.newGame();

    /**
     * The seeker's market is whichever one holds MARKET_FLAG. get() throws before the mission
     * places the flag, so call this only after the mission has started.
     */
    private Dialog visitSeekerMarket() {
        MarketAPI market = host.sector.getEconomy().getMarketsCopy().stream()
                .filter(m -> m.getMemoryWithoutUpdate().contains(AL_InvitationFromSeekerMission.MARKET_FLAG)).findFirst().get();
        return new Dialog(market.getPrimaryEntity(), new Rules()).open();
    }

    /** The mission the prime parts start, accepted at the seeker's market: its fleet is out searching. */
    private AL_InvitationFromSeekerMission searching() {
        // One prime core is enough. Four days let the mission notice it and reach
        // TALKING_TO_SEEKER.
        host.sector.getPlayerFleet().getCargo().addCommodity("AL_primecore", 1);
        host.advanceDays(4f);
        AL_InvitationFromSeekerMission mission = (AL_InvitationFromSeekerMission) host.sector.getIntelManager().getFirstIntel(AL_InvitationFromSeekerMission.class);
        assertEquals(AL_InvitationFromSeekerMission.Stage.TALKING_TO_SEEKER, mission.getCurrentStage());

        Dialog dialog = visitSeekerMarket();
        // Meet must come before accept. Dismissing closes the dialog, and the stage change lands
        // on the next tick.
        dialog.choose("al_ifs_meet");
        dialog.choose("al_ifs_accept");
        dialog.dismiss();
        host.advanceDays(0.1f);
        assertEquals(AL_InvitationFromSeekerMission.Stage.SEARCHING_FOR_FLEET, mission.getCurrentStage());
        return mission;
    }

    /**
     * Sums all three prime part commodities. It is read before and after a battle so that only the
     * gain counts.
     */
    private static float primeParts(Fleet fleet) {
        float parts = 0f;
        for (String part : List.of("AL_primecore", "AL_primematerial", "AL_primeperipheral")) parts += fleet.cargo.getCommodityQuantity(part);
        return parts;
    }

    /**
     * Null until the mission has spawned its fleet.
     */
    private Fleet missionFleet() {
        return (Fleet) host.sector.getMemoryWithoutUpdate().get(AL_InvitationFromSeekerMission.FLEET_FLAG);
    }

    @Test
    public void primePartsStartTheInvitationWhichRunsToTheSeekersReward() {
        AL_InvitationFromSeekerMission mission = searching();
        // The fleet patrols the hide planet, a rock (no gas giant) in a system 10 to 30 light years from the seeker's market.
        Fleet fleet = missionFleet();
        assertEquals("pirates", fleet.getFaction().getId());
        // The fleet shares the hide planet's location, a non-star in the Ruins or Remote system.
        assertSame(mission.hidePlanet.getContainingLocation(), fleet.getContainingLocation());
        assertTrue(List.of("Ruins", "Remote").contains(mission.hidePlanet.getStarSystem().getName()));
        assertFalse(mission.hidePlanet.isStar());

        // A battle of other fleets far from the player leaves the mission alone.
        Fleet stranger = new Fleet("stranger", "pirates");
        // A battle between two other fleets must leave the mission stage unchanged.
        stranger.addFleetMember(new FleetMember(new Variant("AL_scholar_Standard")));
        new Battle(List.of(stranger), List.of(new Fleet("other", "independent"))).autoresolve();
        host.advanceDays(0.1f);
        assertEquals(AL_InvitationFromSeekerMission.Stage.SEARCHING_FOR_FLEET, mission.getCurrentStage());

        // The mission fleet beaten by the player counts as its end; its twelve rolls for prime parts go to the player's cargo.
        Fleet player = (Fleet) host.sector.getPlayerFleet();
        // One more ship than the mission fleet has, so the player wins.
        TestSupport.addShips(player, fleet.members.size() + 1);
        // A fixed salvage seed makes the prime part rolls repeat from run to run.
        fleet.memory.set("$salvageSeed", 1L);
        // Starts at minus the current count, so after the battle it holds only the gain: between
        // one part and twelve, one per roll at most.
        float parts = -primeParts(player);
        new Battle(List.of(player), List.of(fleet)).autoresolve();
        parts += primeParts(player);
        assertTrue(parts >= 1f && parts <= 12f);
        host.advanceDays(0.1f);
        // Beating the fleet moves the mission on to reporting back.
        assertEquals(AL_InvitationFromSeekerMission.Stage.BACKING_TO_SEEKER, mission.getCurrentStage());

        Dialog dialog = visitSeekerMarket();
        dialog.choose("al_ifs_report");
        dialog.dismiss();
        host.advanceDays(0.1f);
        assertEquals(AL_InvitationFromSeekerMission.Stage.COMPLETED, mission.getCurrentStage());
        // MEM_MISSION_COMPLETED is set on success here and on refusal below.
        assertTrue(host.sector.getMemoryWithoutUpdate().getBoolean(AL_InvitationFromSeekerMission.MEM_MISSION_COMPLETED));
        // The trader intel is not created at completion but within 0.3 days after it. By then the
        // prime blueprint for AL_scholar_prime is in the cargo.
        assertFalse(AL_DynastySeekerManager.getInstance().isIntelCreated());
        host.advanceDays(0.3f);
        assertTrue(AL_DynastySeekerManager.getInstance().isIntelCreated());
        assertEquals(1f, host.sector.getPlayerFleet().getCargo().getQuantity(CargoAPI.CargoItemType.SPECIAL,
                new SpecialItemData("AL_prime_bp", "AL_scholar_prime")), 0f);
        // Four days later the mission is off the sector scripts and no market keeps MARKET_FLAG.
        host.advanceDays(4f);
        assertFalse(host.sector.scripts.contains(mission));
        assertTrue(host.sector.getEconomy().getMarketsCopy().stream().noneMatch(m -> m.getMemoryWithoutUpdate().contains(AL_InvitationFromSeekerMission.MARKET_FLAG)));
    }

    @Test
    public void missionFleetFightingFarFromThePlayerFailsTheMissionWithoutPenalty() {
        AL_InvitationFromSeekerMission mission = searching();
        // A battle without the player ends at FAILED_DESPAWN, the same stage as a plain despawn.
        new Battle(List.of(missionFleet()), List.of(new Fleet("other", "independent"))).autoresolve();
        host.advanceDays(0.1f);
        assertEquals(AL_InvitationFromSeekerMission.Stage.FAILED_DESPAWN, mission.getCurrentStage());
    }

    @Test
    public void missionFleetGoneOtherThanByBattleFailsTheMission() {
        AL_InvitationFromSeekerMission mission = searching();
        // Removed without any battle.
        missionFleet().despawn();
        host.advanceDays(0.1f);
        assertEquals(AL_InvitationFromSeekerMission.Stage.FAILED_DESPAWN, mission.getCurrentStage());
    }

    @Test
    public void refusingTheSeekerFailsTheMission() {
        host.sector.getPlayerFleet().getCargo().addCommodity("AL_primematerial", 1);
        host.advanceDays(4f);
        AL_InvitationFromSeekerMission mission = (AL_InvitationFromSeekerMission) host.sector.getIntelManager().getFirstIntel(AL_InvitationFromSeekerMission.class);
        Dialog dialog = visitSeekerMarket();
        dialog.choose("al_ifs_meet");
        // Refusing gives FAILED_BETRAY and still sets the completion flag, so the story ends with
        // no trader intel.
        dialog.choose("al_ifs_refuse");
        dialog.dismiss();
        host.advanceDays(0.1f);
        assertEquals(AL_InvitationFromSeekerMission.Stage.FAILED_BETRAY, mission.getCurrentStage());
        assertTrue(host.sector.getMemoryWithoutUpdate().getBoolean(AL_InvitationFromSeekerMission.MEM_MISSION_COMPLETED));
        assertFalse(AL_DynastySeekerManager.getInstance().isIntelCreated());
    }

    @Test
    public void seekerTradesAtAMarketInOddMonthsAndIsAwayInEvenOnes() {
        // Creates the trader intel directly, without running the mission.
        AL_DynastySeekerManager.checkAndCreateIntel();
        PersonAPI seeker = AL_DynastySeekerManager.getInstance().getSeekerPerson();
        // After 1.5 days the seeker sits in exactly one market's comm directory.
        host.advanceDays(1.5f);
        List<MarketAPI> at = new ArrayList<>();
        for (MarketAPI market : host.sector.getEconomy().getMarketsCopy()) {
            if (((Market) market).commDirectory.people.contains(seeker)) at.add(market);
        }
        assertEquals(1, at.size());
        List<AL_DynastySeekerTradeData.TradeEntry> trades = AL_DynastySeekerManager.getInstance().getTradeData().getEntryList();
        // Four to six trades, each with goods to offer.
        assertTrue(trades.size() >= 4 && trades.size() <= 6);
        // Each offers its goods; a blueprint trade a blueprint of a hull the sector's fleets fly.
        for (AL_DynastySeekerTradeData.TradeEntry trade : trades) assertTrue(trade.isValid());

        // 30 days later, in the next month, the seeker has left that market and the trade list is
        // empty.
        host.advanceDays(30f);
        assertFalse(((Market) at.get(0)).commDirectory.people.contains(seeker));
        assertTrue(AL_DynastySeekerManager.getInstance().getTradeData().getEntryList().isEmpty());
    }
}
