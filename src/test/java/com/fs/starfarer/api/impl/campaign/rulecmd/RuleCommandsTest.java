/*
 * Exercises rule-command dialog flows in a fresh game. Each test builds or fetches a person, fleet
 * or entity and opens a Dialog, either through talkTo or through new Dialog(...).open(). It then
 * picks option ids with choose and checks the dialog text, the option map, memory keys, cargo,
 * credits and relations that result. Flows with cooldowns or live enablement need the host clock
 * advanced between choices, using advanceDays or sector.advance, before the next check holds. The
 * host and cargo fields are set per instance, so no state carries from one test to the next.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import data.scripts.TestSupport;
import data.scripts.campaign.dynastyseeker.AL_DynastySeekerManager;
import data.scripts.campaign.dynastyseeker.AL_DynastySeekerTradeData.TradeEntry;
import data.scripts.campaign.intel.AL_CluesIntel;
import data.scripts.campaign.ration.AL_RationCardData;
import data.scripts.campaign.ration.AL_RationCenterManager;
import org.junit.Test;
import standin.Dialog;
import standin.Faction;
import standin.Fleet;
import standin.FleetMember;
import standin.Host;
import standin.Person;
import standin.Rules;
import standin.Variant;

import java.util.ArrayList;
import java.util.List;

import static data.scripts.TestSupport.talkTo;
import static org.junit.Assert.*;

/** Each rule command reached from its rules.csv rows, in a game the launcher started. */
public class RuleCommandsTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own game from
     * newGame; cargo below reads this same game's player fleet, so it must be declared after host.
     */
    private final Host host = TestSupport.newGame();
    private final CargoAPI cargo = host.sector.getPlayerFleet().getCargo();

    /**
     * Only the faction id is set here; tests add any memory flags they need, such as $isKeel,
     * after this call.
     */
    private static Person person(String factionId) {
        Person person = new Person();
        person.setFaction(factionId);
        return person;
    }

    @Test
    public void clueOptionPrintsAClueOnceAndOnlyForThoseWhoCanGiveOne() {
        Person scholar = person("approlight");
        Dialog dialog = talkTo(scholar);
        dialog.choose("al_clue_ask");
        assertTrue(dialog.text.all().contains("grew up around the Agustin star"));
        // After one ask, the AL group is no longer available and the scholar's memory records
        // "Finished", so a fresh conversation must no longer offer al_clue_ask.
        assertFalse(AL_CluesIntel.isGroupAvailable("AL"));
        assertEquals("Finished", scholar.getMemoryWithoutUpdate().getString("$ALClueGroup"));
        assertFalse(talkTo(scholar).options.options.containsKey("al_clue_ask"));

        // A fleet's commander who captains no scholar hull has no clue to give.
        Fleet fleet = new Fleet("patrol", "approlight");
        fleet.commander.setFaction("approlight");
        fleet.activePerson = fleet.commander;
        // Opening the dialog must neither offer the option nor write $ALClueGroup, so no clue
        // group is stored for someone who cannot give one.
        assertFalse(new Dialog(fleet, new Rules()).open().options.options.containsKey("al_clue_ask"));
        assertFalse(fleet.commander.getMemoryWithoutUpdate().contains("$ALClueGroup"));
    }

    @Test
    public void tenshiFallsBackToTheGeneralGroupOnceTheScholarGroupIsUsedUp() {
        // Recording a clue against AL_scholar_ships first leaves that group used up, so the tenshi
        // ask has to draw from the AL group instead; it must exhaust AL and must not show the
        // "nothing more to tell" text.
        AL_CluesIntel.addRecordedClue("AL_scholar_ships", person("approlight"));
        Fleet tenshi = new Fleet("ghost", "approlight");
        tenshi.getMemoryWithoutUpdate().set("$isTenshiFleet", true);
        tenshi.commander.setFaction("approlight");
        tenshi.activePerson = tenshi.commander;
        Dialog dialog = new Dialog(tenshi, new Rules()).open();
        dialog.choose("al_tenshi_ask");
        assertFalse(AL_CluesIntel.isGroupAvailable("AL"));
        assertFalse(dialog.text.all().contains("nothing more to tell"));
    }

    @Test
    public void jillGivesHerCluesWithACooldownAtApproLight01() {
        // Meeting then chatting with Jill gives the AL_jill clues and puts $randConvCD on her
        // memory, which gates the next chat.
        Dialog dialog = new Dialog(host.sector.getEntityById("ApproLight01"), new Rules()).open();
        dialog.choose("al_jill_meet");
        dialog.choose("al_jill_chat");
        assertFalse(AL_CluesIntel.isGroupAvailable("AL_jill"));
        assertTrue(host.sector.getImportantPeople().getPerson("AL_ip_jill").getMemory().contains("$randConvCD"));
        // While $randConvCD is set a second chat ends with the busy line, and once her group is
        // exhausted al_jill_crack ends with the "told you all" line.
        dialog.choose("al_jill_chat");
        assertTrue(dialog.text.all().endsWith("Jill is busy. Come back in a few days."));
        dialog.choose("al_jill_crack");
        assertTrue(dialog.text.all().endsWith("Jill has told you all she knows."));
        dialog.dismiss();
        // The old dialog is dismissed and 3.1 days pass, which the test expects to clear the
        // cooldown, so the reopened chat no longer ends with the busy line.
        host.advanceDays(3.1f);
        dialog = new Dialog(host.sector.getEntityById("ApproLight01"), new Rules()).open();
        dialog.choose("al_jill_meet");
        dialog.choose("al_jill_chat");
        assertFalse(dialog.text.all().endsWith("Jill is busy. Come back in a few days."));
    }

    @Test
    public void keelPaysForContaminatedWrecksAndKeepsHerPortraitInStep() {
        Person keel = person("bladeofconviction");
        keel.getMemoryWithoutUpdate().set("$isKeel", true);
        // With no AL_contaminated_wreck in cargo the sale is not offered, and the starting
        // portrait is checked so the later swap can be seen.
        assertFalse(talkTo(keel).options.options.containsKey("al_keel_wreck"));
        assertEquals("graphics/portraits/portraits_Keel.png", keel.getPortraitSprite());

        cargo.addCommodity("AL_contaminated_wreck", 3);
        Dialog dialog = talkTo(keel);
        dialog.choose("al_keel_wreck");
        // Choosing the option fills pickerCargo with all three wrecks; handing that same cargo to
        // pickedCargo sells every one of them.
        assertEquals(3f, dialog.pickerCargo.getCommodityQuantity("AL_contaminated_wreck"), 0f);
        // Relation is set just before the sale. Expected: 3 × 400 × 1.5 = 1800 credits, which is
        // the whole balance since the game starts with none; a faction relation of 0.03; Keel at
        // 0.54 + 0.03 = 0.57; and the _Real portrait.
        keel.relToPlayer = 0.54f;
        dialog.cargoPicker.pickedCargo(dialog.pickerCargo);

        assertEquals(0f, cargo.getCommodityQuantity("AL_contaminated_wreck"), 0f);
        assertEquals(3 * 400 * 1.5f, cargo.getCredits().get(), 0.01f);
        assertEquals(0.03f, ((Faction) host.sector.getFaction("bladeofconviction")).relationships.get("player"), 1e-6f);
        assertEquals(0.57f, keel.getRelToPlayer().getRel(), 1e-6f);
        assertTrue(dialog.text.all().endsWith("Keel takes the wrecks without a word."));
        assertEquals("graphics/portraits/portraits_Keel_Real.png", keel.getPortraitSprite());
    }

    @Test
    public void keelPurifiesOneIsomeryShipThenWaitsThirtyDays() {
        Person keel = person("bladeofconviction");
        keel.getMemoryWithoutUpdate().set("$isKeel", true);
        // Without a ship carrying IL_isomery the option is absent; relation is then raised to 1
        // before the ship is added.
        assertFalse(talkTo(keel).options.options.containsKey("al_keel_purify"));
        keel.relToPlayer = 1f;

        // A scholar variant with IL_isomery as a perma-mod joins the player fleet, and memberPool
        // must hold exactly this member.
        FleetMember member = new FleetMember(new Variant("AL_scholar_Standard"));
        member.variant.addPermaMod("IL_isomery");
        host.sector.getPlayerFleet().getFleetData().addFleetMember(member);
        Dialog dialog = talkTo(keel);
        dialog.choose("al_keel_purify");
        assertEquals(List.of(member), dialog.memberPool);
        // The pick swaps IL_isomery for BC_isomery, sets $AL_keelPurified to expire in 30 days,
        // and removes the option from the open dialog.
        dialog.memberPicker.pickedFleetMembers(dialog.memberPool);

        Variant variant = (Variant) member.getVariant();
        assertTrue(variant.permaMods.contains("BC_isomery"));
        assertFalse(variant.hasHullMod("IL_isomery"));
        assertEquals(30f, keel.getMemoryWithoutUpdate().getExpire("$AL_keelPurified"), 0f);
        assertFalse(dialog.options.options.containsKey("al_keel_purify"));
        dialog.dismiss();
        // IL_isomery is added back so a candidate exists again; after 30.1 days the flag has
        // expired and the option returns, showing that the timer is the gate.
        member.variant.addPermaMod("IL_isomery");
        host.advanceDays(30.1f);
        assertTrue(talkTo(keel).options.options.containsKey("al_keel_purify"));
    }

    @Test
    public void keelHandsOverADeityGunOnlyToThoseWithout() {
        Person keel = person("bladeofconviction");
        keel.getMemoryWithoutUpdate().set("$isKeel", true);
        Dialog dialog = talkTo(keel);
        dialog.choose("al_keel_arms");
        assertEquals(1, cargo.getNumWeapons("AL_deitygun"));
        // The expected message uses the weapon spec's display name read from settings, not the id.
        String name = Global.getSettings().getWeaponSpec("AL_deitygun").getWeaponName();
        assertTrue(dialog.text.all().contains("Gained " + name + " x1"));
        // A second request leaves the count at one and ends with the refusal line.
        dialog.choose("al_keel_arms");
        assertEquals(1, cargo.getNumWeapons("AL_deitygun"));
        assertTrue(dialog.text.all().endsWith("Keel sees you already carry one."));
    }

    @Test
    public void rationCenterSellsACardThenExchangesCreditsForGil() {
        PersonAPI clerk = TestSupport.rationClerk(host);
        // 60000 credits are added and 10000 remain after the card, so the card costs 50000.
        cargo.getCredits().add(60000f);

        Dialog dialog = talkTo(clerk);
        // Before a card exists, the center and exchange options are disabled and getCard carries a
        // confirmation; after buying, only getCard stays disabled.
        assertTrue(dialog.options.disabled.containsAll(List.of("alrc_showCenter", "alrc_exchangeGil")));
        assertTrue(dialog.options.confirmations.containsKey("alrc_getCard"));
        dialog.choose("alrc_getCard");
        assertTrue(AL_RationCardData.doesPlayerHasCard());
        assertEquals(10000f, cargo.getCredits().get(), 0f);
        assertEquals(List.of("alrc_getCard"), new ArrayList<>(dialog.options.disabled));

        dialog.choose("alrc_exchangeGil");
        // The exchange creates one selector, taken here as the first key. Confirm enablement only
        // updates when the sector advances a frame, so a frame follows both the open and the value
        // change.
        Object selector = dialog.options.selectors.keySet().iterator().next();
        host.sector.advance(Host.FRAME);
        assertTrue(dialog.options.disabled.contains("alrc_exchangeConfirm"));
        dialog.options.setSelectorValue(selector, 30f);
        host.sector.advance(Host.FRAME);
        assertFalse(dialog.options.disabled.contains("alrc_exchangeConfirm"));
        dialog.choose("alrc_exchangeConfirm");

        // 30 gil at 100 credits each leaves 10000 − 3000 = 7000 credits, puts 30 on the card, and
        // lowers the center's exchange balance from 1000 to 970.
        assertEquals(10000f - 30 * 100f, cargo.getCredits().get(), 0f);
        assertEquals(30f, AL_RationCardData.getCurCardData().getBalance(), 0f);
        assertEquals(1000f - 30f, AL_RationCenterManager.getInstance().getExchangeBalance(), 0f);
        assertTrue(dialog.options.options.containsKey("alrc_showCenter"));
    }

    @Test
    public void dynastySeekerTradesTheChosenEntryOnce() {
        PersonAPI seeker = host.sector.getImportantPeople().getPerson("AL_ip_dynastySeeker");
        List<TradeEntry> entries = AL_DynastySeekerManager.getInstance().getTradeData().getEntryList();
        // A TradeEntry built with (1, 0) is added, and the list's first entry is the one traded;
        // the player is given exactly the quantity it buys.
        entries.add(new TradeEntry(1, 0));
        TradeEntry entry = entries.get(0);
        CargoStackAPI sold = entry.sellCargo.getStacksCopy().get(0);
        cargo.addCommodity(entry.buyID, entry.buyQuantity);

        Dialog dialog = talkTo(seeker);
        dialog.choose("alds_trade");
        // Trade option ids take the form ds_tier<tier>:<index>, with alds_cancel last, and the
        // order is checked.
        assertEquals(List.of("ds_tier1:0", "alds_cancel"), new ArrayList<>(dialog.options.options.keySet()));
        dialog.choose("ds_tier1:0");

        // The trade takes all of buyID, gives the sold stack's size of its commodity, raises the
        // seeker's relation to 0.05, and disables that entry's option; cancel returns to
        // alds_trade alone.
        assertTrue(entry.isCompleted);
        assertEquals(0f, cargo.getCommodityQuantity(entry.buyID), 0f);
        assertEquals(sold.getSize(), cargo.getCommodityQuantity(sold.getCommodityId()), 0f);
        assertEquals(0.05f, seeker.getRelToPlayer().getRel(), 1e-6f);
        assertTrue(dialog.options.disabled.contains("ds_tier1:0"));
        dialog.choose("alds_cancel");
        assertEquals(List.of("alds_trade"), new ArrayList<>(dialog.options.options.keySet()));
    }
}
