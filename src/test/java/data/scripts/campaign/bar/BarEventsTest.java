/*
 * Plays the mod's bar events through a bar dialog in a new game that also holds the diableavionics
 * faction. Options are chosen in order, then credits, ships, cargo, intel and sector scripts are
 * checked. bar opens a fresh dialog at an entity. shown picks the first event of a type the bar
 * offered, or null when it offered none, which the tests use to check where and when an event
 * appears. The events change shared sector state, so each test relies on its own host.
 */
package data.scripts.campaign.bar;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import data.scripts.TestSupport;
import data.scripts.campaign.events.bars.AL_LaplaceBarEvent;
import data.scripts.campaign.events.bars.AL_LaplaceBarEvent2;
import data.scripts.campaign.events.bars.AL_LockBoxBarEvent;
import data.scripts.campaign.intel.AL_LaplaceIntel;
import data.scripts.campaign.intel.AL_LockBoxIntel;
import org.junit.Test;
import standin.Bar;
import standin.Dialog;
import standin.Entity;
import standin.FleetMember;
import standin.Host;
import standin.Market;
import standin.Person;
import standin.Variant;

import java.util.List;

import static org.junit.Assert.*;

/** The bar events the mod plugin's creators offer, played through the stand-in bar. */
public class BarEventsTest {
    /**
     * The diableavionics faction supplies the Laplace agent's planet and the pandemonium hull used
     * below.
     */
    private final Host host = TestSupport.newGame("diableavionics");
    private final CargoAPI cargo = host.sector.getPlayerFleet().getCargo();

    private Dialog bar(Entity entity) {
        return new Dialog(entity, new Bar()).open();
    }

    /**
     * Gives null rather than throwing when the bar offered no event of that type.
     */
    private static <T> T shown(Dialog dialog, Class<T> type) {
        return ((Bar) dialog.plugin).shown.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    private List<FleetMemberAPI> members() {
        return host.sector.getPlayerFleet().getFleetData().getMembersListCopy();
    }

    @Test
    public void laplaceAgentTakesCreditsAndAPandemoniumForTheLaplaceIntel() {
        // 900000 added and 100000 left: the deal costs 800000 credits and also takes the only
        // ship, the pandemonium.
        cargo.getCredits().add(900000f);
        host.sector.getPlayerFleet().getFleetData().addFleetMember(new FleetMember(new Variant("diableavionics_pandemonium_Standard")));
        Dialog dialog = bar((Entity) host.sector.getEntityById("diableavionics_planet"));
        AL_LaplaceBarEvent event = shown(dialog, AL_LaplaceBarEvent.class);
        // The agent appears only at the diableavionics planet, not at the ApproLight market.
        assertNull(shown(bar((Entity) host.sector.getEntityById("ApproLight01")), AL_LaplaceBarEvent.class));

        // Choosing the event enters it; S2 and S3 then walk the talk through to the deal.
        dialog.choose(event);
        dialog.choose(AL_LaplaceBarEvent.OptionId.S2);
        dialog.choose(AL_LaplaceBarEvent.OptionId.S3);

        assertEquals(100000f, cargo.getCredits().get(), 0f);
        assertTrue(members().isEmpty());
        AL_LaplaceIntel intel = (AL_LaplaceIntel) host.sector.getIntelManager().getFirstIntel(AL_LaplaceIntel.class);
        // The intel is also registered as a sector script, so it keeps running on the host's
        // ticks.
        assertTrue(host.sector.scripts.contains(intel));
        // The person shown in the dialog ends up in the important-people checked-out set.
        assertTrue(((standin.ImportantPeople) host.sector.getImportantPeople()).checkedOut.contains(dialog.visual.person));
        dialog.dismiss();
        // After the dialog closes and 30 days pass, the planet's bar no longer offers the event.
        host.advanceDays(30f);
        assertNull(shown(bar((Entity) host.sector.getEntityById("diableavionics_planet")), AL_LaplaceBarEvent.class));
    }

    @Test
    public void lockBoxSellerSellsTheBoxAndStartsTheIntel() {
        Dialog dialog = bar((Entity) host.sector.getEntityById("ApproLight01"));
        AL_LockBoxBarEvent event = shown(dialog, AL_LockBoxBarEvent.class);

        // First visit with no extra credits: S4, the buy step, is disabled, so the player leaves.
        dialog.choose(event);
        dialog.choose(AL_LockBoxBarEvent.OptionId.S2);
        dialog.choose(AL_LockBoxBarEvent.OptionId.S3);
        assertTrue(dialog.options.disabled.contains(AL_LockBoxBarEvent.OptionId.S4));
        dialog.choose(AL_LockBoxBarEvent.OptionId.LEAVE);

        // With 1500000 added, buying leaves 500000, so the box costs 1000000.
        cargo.getCredits().add(1500000f);
        dialog = bar((Entity) host.sector.getEntityById("ApproLight01"));
        dialog.choose(shown(dialog, AL_LockBoxBarEvent.class));
        dialog.choose(AL_LockBoxBarEvent.OptionId.S2);
        dialog.choose(AL_LockBoxBarEvent.OptionId.S3);
        dialog.choose(AL_LockBoxBarEvent.OptionId.S4);

        assertEquals(500000f, cargo.getCredits().get(), 0f);
        assertEquals(1f, cargo.getQuantity(CargoAPI.CargoItemType.SPECIAL, new SpecialItemData("AL_lockbox", null)), 0f);
        AL_LockBoxIntel intel = (AL_LockBoxIntel) host.sector.getIntelManager().getFirstIntel(AL_LockBoxIntel.class);
        assertFalse(intel.isDone());
        // The purchase spawns exactly one fleet across the Ruins and Remote systems.
        assertEquals(1, host.sector.getStarSystems().stream().filter(s -> s.getName().matches("Ruins|Remote")).mapToInt(s -> s.getFleets().size()).sum());
        // Exactly the market flagged MEM_LB gets the password item in its black market. get()
        // throws if no market was flagged.
        Market passwordMarket = (Market) host.sector.getEconomy().getMarketsCopy().stream().filter(m -> m.getMemoryWithoutUpdate().getBoolean(AL_LockBoxIntel.MEM_LB)).findFirst().get();
        assertEquals(1f, passwordMarket.getSubmarket("black_market").getCargo().getQuantity(CargoAPI.CargoItemType.SPECIAL, new SpecialItemData("AL_lockboxpw", null)), 0f);
    }

    @Test
    public void laplaceContactSellsAnotherLaplaceOfTheOtherKindOnceTheWaitIsOver() {
        // Before any Laplace data exists, the contact's event is not offered.
        Dialog early = bar((Entity) host.sector.getEntityById("ApproLight01"));
        assertNull(shown(early, AL_LaplaceBarEvent2.class));

        // Saving LaplaceData with a contact and clearing PREVENT_KEY gives the state the event
        // needs once the wait is over.
        AL_LaplaceIntel.LaplaceData data = new AL_LaplaceIntel.LaplaceData();
        data.contact = new Person();
        data.save();
        host.sector.getMemoryWithoutUpdate().unset(AL_LaplaceIntel.LaplaceData.PREVENT_KEY);
        // 700000 added and 100000 left: this Laplace costs 600000.
        cargo.getCredits().add(700000f);
        Dialog dialog = bar((Entity) host.sector.getEntityById("ApproLight01"));
        dialog.choose(shown(dialog, AL_LaplaceBarEvent2.class));
        assertSame(data.contact, dialog.visual.person);
        dialog.choose(AL_LaplaceBarEvent2.OptionId.S1);

        assertEquals(100000f, cargo.getCredits().get(), 0f);
        // The ship sold is the ether Laplace, delivered mothballed. After the sale the end event
        // can no longer start.
        assertEquals("AL_laplace_ether", members().get(0).getHullId());
        assertTrue(members().get(0).isMothballed());
        assertFalse(AL_LaplaceIntel.LaplaceData.couldLaplaceEndEventStart());
    }
}
