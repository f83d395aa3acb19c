package data.scripts.campaign.dynastyseeker;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import data.scripts.TestSupport;
import org.junit.Test;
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

    private static BattleAPI battle(boolean withPlayer) {
        return TestSupport.recorder(BattleAPI.class, new ArrayList<>(), "isPlayerInvolved", withPlayer, "isInvolved", true);
    }

    private Dialog visitSeekerMarket() {
        MarketAPI market = host.sector.getEconomy().getMarketsCopy().stream()
                .filter(m -> m.getMemoryWithoutUpdate().contains(AL_InvitationFromSeekerMission.MARKET_FLAG)).findFirst().get();
        return new Dialog(market.getPrimaryEntity(), new Rules()).open();
    }

    @Test
    public void primePartsStartTheInvitationWhichRunsToTheSeekersReward() {
        host.sector.getPlayerFleet().getCargo().addCommodity("AL_primecore", 1);
        host.advanceDays(4f);
        AL_InvitationFromSeekerMission mission = (AL_InvitationFromSeekerMission) host.sector.getIntelManager().getFirstIntel(AL_InvitationFromSeekerMission.class);
        assertEquals(AL_InvitationFromSeekerMission.Stage.TALKING_TO_SEEKER, mission.getCurrentStage());

        Dialog dialog = visitSeekerMarket();
        dialog.choose("al_ifs_meet");
        dialog.choose("al_ifs_accept");
        dialog.dismiss();
        host.advanceDays(0.1f);
        assertEquals(AL_InvitationFromSeekerMission.Stage.SEARCHING_FOR_FLEET, mission.getCurrentStage());

        // A battle of other fleets far from the player leaves the mission alone.
        Fleet stranger = new Fleet("stranger", "pirates");
        stranger.addFleetMember(new FleetMember(new Variant("AL_scholar_Standard")));
        mission.reportBattleOccurred(stranger, null, battle(false));
        host.advanceDays(0.1f);
        assertEquals(AL_InvitationFromSeekerMission.Stage.SEARCHING_FOR_FLEET, mission.getCurrentStage());

        // The mission fleet losing its flagship to the player counts as its end.
        Fleet lost = new Fleet("lost", "pirates");
        lost.getMemoryWithoutUpdate().set(AL_InvitationFromSeekerMission.FLEET_FLAG, true);
        mission.reportBattleOccurred(lost, null, battle(true));
        host.advanceDays(0.1f);
        assertEquals(AL_InvitationFromSeekerMission.Stage.BACKING_TO_SEEKER, mission.getCurrentStage());

        dialog = visitSeekerMarket();
        dialog.choose("al_ifs_report");
        dialog.dismiss();
        host.advanceDays(0.1f);
        assertEquals(AL_InvitationFromSeekerMission.Stage.COMPLETED, mission.getCurrentStage());
        assertTrue(host.sector.getMemoryWithoutUpdate().getBoolean(AL_InvitationFromSeekerMission.MEM_MISSION_COMPLETED));
        assertTrue(AL_DynastySeekerManager.getInstance().isIntelCreated());
        assertEquals(1f, host.sector.getPlayerFleet().getCargo().getQuantity(CargoAPI.CargoItemType.SPECIAL,
                new SpecialItemData("AL_prime_bp", "AL_scholar_prime")), 0f);
        host.advanceDays(4f);
        assertFalse(host.sector.scripts.contains(mission));
    }

    @Test
    public void refusingTheSeekerFailsTheMission() {
        host.sector.getPlayerFleet().getCargo().addCommodity("AL_primematerial", 1);
        host.advanceDays(4f);
        AL_InvitationFromSeekerMission mission = (AL_InvitationFromSeekerMission) host.sector.getIntelManager().getFirstIntel(AL_InvitationFromSeekerMission.class);
        Dialog dialog = visitSeekerMarket();
        dialog.choose("al_ifs_meet");
        dialog.choose("al_ifs_refuse");
        dialog.dismiss();
        host.advanceDays(0.1f);
        assertEquals(AL_InvitationFromSeekerMission.Stage.FAILED_BETRAY, mission.getCurrentStage());
        assertTrue(host.sector.getMemoryWithoutUpdate().getBoolean(AL_InvitationFromSeekerMission.MEM_MISSION_COMPLETED));
        assertFalse(AL_DynastySeekerManager.getInstance().isIntelCreated());
    }

    @Test
    public void seekerTradesAtAMarketInOddMonthsAndIsAwayInEvenOnes() {
        AL_DynastySeekerManager.checkAndCreateIntel();
        PersonAPI seeker = AL_DynastySeekerManager.getInstance().getSeekerPerson();
        host.advanceDays(1.5f);
        List<MarketAPI> at = new ArrayList<>();
        for (MarketAPI market : host.sector.getEconomy().getMarketsCopy()) {
            if (((Market) market).commDirectory.people.contains(seeker)) at.add(market);
        }
        assertEquals(1, at.size());
        int trades = AL_DynastySeekerManager.getInstance().getTradeData().getEntryList().size();
        assertTrue(trades >= 4 && trades <= 6);

        host.advanceDays(30f);
        assertFalse(((Market) at.get(0)).commDirectory.people.contains(seeker));
        assertTrue(AL_DynastySeekerManager.getInstance().getTradeData().getEntryList().isEmpty());
    }
}
