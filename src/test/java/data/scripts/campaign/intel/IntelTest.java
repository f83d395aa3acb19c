/*
 * Checks the mod's intel objects against a new game from TestSupport, moving time with
 * host.advanceDays so each intel's advance and end logic runs as it would in the sector. The tests
 * cover how clue groups run dry, the Laplace contact's placement and hand-over dialog, the lock
 * box's two-step unlock, and the hunt's win and timeout outcomes. The timeout test also checks
 * Originem's relation penalty and the renewed offer of help.
 */
package data.scripts.campaign.intel;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import data.scripts.TestSupport;
import data.scripts.campaign.AL_OriginemManager;
import data.scripts.campaign.ration.AL_RationCardData;
import data.scripts.campaign.ration.AL_RationCenterManager;
import org.junit.Test;
import standin.Battle;
import standin.Dialog;
import standin.Fleet;
import standin.Host;
import standin.Market;
import standin.Person;
import standin.StarSystem;

import java.util.List;

import static org.junit.Assert.*;

/** The intel the mod adds, advanced by the sector as the host does. */
public class IntelTest {
    /**
     * JUnit makes one instance per test method, so every test starts from its own new game.
     */
    private final Host host = TestSupport.newGame();

    @Test
    public void cluesIntelHoldsTheTipsAndTellsWhenAGroupRunsOut() {
        // An unknown group id answers false rather than throwing.
        assertFalse(AL_CluesIntel.isGroupAvailable("tips"));
        assertTrue(AL_CluesIntel.isGroupAvailable("AL"));
        assertFalse(AL_CluesIntel.isGroupAvailable("no_such_group"));

        // Recording the one clue drawn from "AL" empties that group. Afterwards no random clue
        // comes back, so in a new game the group has only one clue left to record.
        assertTrue(AL_CluesIntel.addRecordedClue(AL_CluesIntel.getRandomClueData("AL").getId(), new Person()));
        assertFalse(AL_CluesIntel.isGroupAvailable("AL"));
        assertNull(AL_CluesIntel.getRandomClueData("AL"));
        // addRecordedClue reports false for "AL_history" at this point.
        assertFalse(AL_CluesIntel.addRecordedClue("AL_history", new Person()));
    }

    @Test
    public void laplaceContactWaitsHalfAYearThenHandsOverTheShip() {
        Person contact = new Person();
        contact.setFaction("approlight");
        AL_LaplaceIntel intel = new AL_LaplaceIntel(contact);
        host.sector.getIntelManager().addIntel(intel);
        // 181 days let the contact's half-year wait run out, so by then it has been placed at a
        // market.
        host.advanceDays(181f);

        // Finds the market whose comm directory now lists the contact; get() fails the test if
        // none does.
        Market market = (Market) host.sector.getEconomy().getMarketsCopy().stream()
                .filter(m -> ((Market) m).commDirectory.people.contains(contact)).findFirst().get();
        assertEquals("approlight", market.getFactionId());
        // While the offer stands, the contact's memory points back to this intel and carries the
        // mission-important flag.
        assertSame(intel, contact.memory.get("$AL_laplaceRef"));
        assertTrue(contact.memory.getBoolean("$missionImportant"));

        // Taking the offer through the al_lap_take option makes AL_laplace the player's first
        // fleet member. It also clears the contact's flags and its directory entry.
        Dialog dialog = TestSupport.talkTo(contact);
        dialog.choose("al_lap_take");
        dialog.dismiss();

        List<FleetMemberAPI> members = host.sector.getPlayerFleet().getFleetData().getMembersListCopy();
        assertEquals("AL_laplace", members.get(0).getHullId());
        assertFalse(contact.memory.contains("$AL_laplaceRef"));
        assertFalse(contact.memory.contains("$missionImportant"));
        assertFalse(market.commDirectory.people.contains(contact));
        // The hand-over also uses up the AL_story clue group, and the saved LaplaceData keeps the
        // contact.
        assertFalse(AL_CluesIntel.isGroupAvailable("AL_story"));
        assertSame(contact, AL_LaplaceIntel.LaplaceData.load().contact);
        // Four more days let the ended intel finish. It then leaves the sector's scripts, and the
        // contact keeps no wants-to-contact reasons.
        host.advanceDays(4f);
        assertTrue(intel.isEnded());
        assertFalse(host.sector.scripts.contains(intel));
        assertEquals(0, contact.wantsToContactReasons);
    }

    @Test
    public void lockBoxIntelEndsOnceBothPasswordsAreUsed() {
        AL_LockBoxIntel intel = new AL_LockBoxIntel();
        // One day alone does not start ending the intel.
        host.advanceDays(1f);
        assertFalse(intel.isEnding());

        // Two calls to advanceProgress take the place of the two password uses. After four more
        // days the intel has ended and left the sector's scripts.
        AL_LockBoxIntel.LockBoxData.getData().advanceProgress();
        AL_LockBoxIntel.LockBoxData.getData().advanceProgress();
        host.advanceDays(4f);
        assertTrue(intel.isEnded());
        assertFalse(host.sector.scripts.contains(intel));
    }

    /**
     * Starts a hunt with fresh item data and registers it with the intel manager; both hunt tests
     * begin here.
     */
    private AL_HuntImmoIntel hunt() {
        AL_HuntImmoIntel intel = new AL_HuntImmoIntel(new AL_HuntImmoIntel.HuntItemData());
        host.sector.getIntelManager().addIntel(intel);
        return intel;
    }

    @Test
    public void huntPaysTheRationCenterWhenThePlayerBreaksTheFleet() {
        AL_HuntImmoIntel intel = hunt();
        // The hunted fleet sits in a system tagged theme_ruins, and the first fleet there carries
        // $hunted.
        StarSystem hideout = (StarSystem) host.sector.getStarSystems().stream().filter(s -> s.hasTag("theme_ruins")).findFirst().get();
        assertFalse(intel.isDone());
        CampaignFleetAPI fleet = hideout.getFleets().get(0);
        assertTrue(fleet.getMemoryWithoutUpdate().getBoolean("$hunted"));

        // Forty added ships make the autoresolved battle go the player's way.
        TestSupport.addShips((Fleet) host.sector.getPlayerFleet(), 40);
        new Battle(List.of(host.sector.getPlayerFleet()), List.of(fleet)).autoresolve();

        // Winning pays out twice: two stacks go to the ration center's cargo, and the card gets
        // between 250 and 1000 gil.
        assertEquals(2, AL_RationCenterManager.getInstance().getRationCenterCargo().getStacksCopy().size());
        float gil = AL_RationCardData.getCurCardData().getBalance();
        assertTrue(gil >= 250f && gil <= 1000f);
        assertTrue(intel.isEnding());
    }

    @Test
    public void huntRunningOutOfTimeCostsAFifthOfOriginemsRelationThenOriginemAsksAgain() {
        // The relation starts at 0.5, so losing a fifth (0.1) after the 121-day run-out leaves
        // 0.4.
        AL_OriginemManager.getOriginem().getRelToPlayer().adjustRelationship(0.5f, null);
        AL_HuntImmoIntel intel = hunt();
        host.advanceDays(121f);
        assertEquals(0.4f, AL_OriginemManager.getOriginem().getRelToPlayer().getRel(), 1e-6f);
        assertTrue(intel.isEnding() || intel.isEnded());

        // Once the hunt has ended, Originem (at Unos on the 7th) can be offered help again.
        host.sector.getFaction("approlight").setRelationship("player", RepLevel.FRIENDLY);
        // Friendly standing and $fcm_faction set to approlight open the dialog path, and 5.5 more
        // days pass before the talk.
        host.sector.characterMemory.set("$fcm_faction", "approlight");
        host.advanceDays(5.5f);
        // Walks the station dialog by option text; a Confirm option shows that help can be offered
        // again.
        Dialog dialog = Dialog.interact(host.sector.getEntityById("AL_unosStation"));
        dialog.chooseByText("Talk with the attendant");
        dialog.chooseByText("Ask to meet Originem");
        dialog.chooseByText("Offer help");
        assertTrue(dialog.options.options.containsValue("Confirm"));
    }
}
