/*
 * Drives the Chaos Crack build dialog and the Unos station dialog by choosing option texts,
 * starting from a fresh game for each test. The tests check the options offered, the printed
 * paragraphs, cargo and credits, and the records and Originem's regard held by AL_OriginemManager.
 * meetOriginem and sponsor chain the option choices that reach Originem and pay her. Originem is
 * only present after six days have passed.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SpecialItemData;
import data.scripts.TestSupport;
import data.scripts.world.systems.Agustin;
import org.junit.Test;
import standin.Cargo;
import standin.Dialog;
import standin.Fleet;
import standin.FleetMember;
import standin.Host;
import standin.Person;
import standin.Variant;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** The two dialogs the campaign plugin opens, driven by choosing their options. */
public class DialogsTest {
    private final Host host = TestSupport.newGame();
    private final Fleet player = (Fleet) host.sector.playerFleet;
    private final Cargo cargo = player.cargo;

    /** Friendly with ApproLight and commissioned by it, as the station's terms ask. */
    private void joinApproLight() {
        // Friendly is above the favorable level used elsewhere, and the $fcm_faction entry marks
        // the player as commissioned by ApproLight.
        host.sector.getFaction("approlight").setRelationship("player", RepLevel.FRIENDLY);
        host.sector.characterMemory.set("$fcm_faction", "approlight");
    }

    private Dialog meetOriginem() {
        Dialog dialog = Dialog.interact(host.sector.getEntityById("AL_unosStation"));
        dialog.chooseByText("Talk with the attendant");
        dialog.chooseByText("Ask to meet Originem");
        return dialog;
    }

    private static void sponsor(Dialog dialog, float credits) {
        dialog.chooseByText("Sponsor Originem");
        // The sponsor screen has a single selector, so the first key is the one that sets the
        // amount.
        dialog.options.setSelectorValue(dialog.options.selectors.keySet().iterator().next(), credits);
        dialog.chooseByText("Confirm");
    }

    @Test
    public void theCrackBuildsAPrimeFromItsBlueprintAndParts() {
        cargo.addSpecial(new SpecialItemData("AL_prime_bp", "AL_scholar_prime"), 1f);
        cargo.addSpecial(new SpecialItemData("AL_prime_bp", "AL_whitewolf_prime"), 1f);
        cargo.addCommodity("AL_primecore", 2f);
        cargo.addCommodity("AL_primematerial", 3f);
        cargo.addCommodity("AL_primeperipheral", 2f);
        Dialog dialog = Dialog.interact(Agustin.getChaosCrack());
        // The crack offers one build option per blueprint in the cargo, in the order they were
        // added, followed by Leave.
        assertEquals(List.of("Build AL_scholar_prime", "Build AL_whitewolf_prime", "Leave"), List.copyOf(dialog.options.options.values()));

        dialog.chooseByText("Build AL_scholar_prime");
        assertTrue(dialog.text.all().contains("You lack the parts for this build."));
        // Without enough parts, the confirm step is shown disabled.
        assertFalse(dialog.options.disabled.isEmpty());
        dialog.chooseByText("Back");
        dialog.chooseByText("Build AL_whitewolf_prime");
        assertTrue(dialog.text.all().contains("You have the parts. Build it?"));
        dialog.chooseByText("Confirm");

        FleetMember built = (FleetMember) player.members.get(0);
        assertEquals("AL_whitewolf_prime_Hull", ((Variant) built.getVariant()).variantId);
        assertTrue(built.isMothballed());
        // The white wolf build used 2 cores, 2 materials and 2 peripherals: from 2, 3 and 2 it
        // leaves 0, 1 and 0, and it also uses up its blueprint.
        assertEquals(0f, cargo.getCommodityQuantity("AL_primecore"), 0f);
        assertEquals(1f, cargo.getCommodityQuantity("AL_primematerial"), 0f);
        assertEquals(0f, cargo.getCommodityQuantity("AL_primeperipheral"), 0f);
        assertEquals(0f, cargo.getQuantity(Cargo.CargoItemType.SPECIAL, new SpecialItemData("AL_prime_bp", "AL_whitewolf_prime")), 0f);
        assertEquals(List.of("Leave"), List.copyOf(dialog.options.options.values()));
        dialog.chooseByText("Leave");
        assertTrue(dialog.dismissed);
    }

    @Test
    public void unosListsTheUnmetTermsAndOffersOnlyToLeave() {
        Dialog dialog = Dialog.interact(host.sector.getEntityById("AL_unosStation"));
        assertTrue(dialog.text.paras.contains(" - At least friendly with ApproLight"));
        assertTrue(dialog.text.paras.contains(" - A commission with ApproLight"));
        // The station is already held by ApproLight, so that term is met and is not listed.
        assertFalse(dialog.text.paras.contains(" - The station is held by ApproLight"));
        assertEquals(List.of("Leave"), List.copyOf(dialog.options.options.values()));
    }

    @Test
    public void unosGivesMonthlySuppliesAndOriginemTakesSponsorshipOnTheSeventh() {
        joinApproLight();
        cargo.getCredits().add(200000f);
        Dialog dialog = Dialog.interact(host.sector.getEntityById("AL_unosStation"));
        dialog.chooseByText("Talk with the attendant");
        dialog.chooseByText("Claim the monthly supplies");
        assertEquals(100f, cargo.getSupplies(), 0f);
        // The claim records month 1 and disables its own option, so it cannot be claimed twice in
        // one month.
        assertEquals(1, AL_OriginemManager.getSupplyMonthRecord());
        assertTrue(dialog.options.disabled.size() == 1 && dialog.options.options.get(dialog.options.disabled.iterator().next()).equals("Claim the monthly supplies"));

        dialog.chooseByText("Ask to meet Originem");
        assertTrue(dialog.text.paras.contains("Originem is not here today."));
        dialog.dismiss();
        // On the first day Originem is absent. Six days later she is present and the dialog shows
        // her as the visual person.
        host.advanceDays(6f);
        dialog = meetOriginem();
        assertSame(AL_OriginemManager.getOriginem(), dialog.visual.person);
        assertFalse(dialog.options.options.containsValue("Offer help"));

        sponsor(dialog, 150000f);
        // Levels cost 10000, 13000, 16000... : 150000 buys seven.
        assertEquals(50000f, cargo.getCredits().get(), 0f);
        // Regard is kept as a fraction of 1, so seven levels of 0.01 give 0.07.
        assertEquals(0.07f, AL_OriginemManager.getOriginem().getRelToPlayer().getRel(), 1e-6f);
        assertTrue(dialog.text.paras.contains("Originem's regard rises by 7."));
        assertEquals(1, AL_OriginemManager.getSponsorMonthRecord());
    }

    @Test
    public void nothingSponsoredAtANegativeRegardBuysNoLevel() {
        joinApproLight();
        ((Person) AL_OriginemManager.getOriginem()).relToPlayer = -0.1f;
        host.advanceDays(6f);
        Dialog dialog = meetOriginem();
        sponsor(dialog, 0f);
        assertTrue(dialog.text.paras.contains("That is not enough to matter."));
        assertEquals(-0.1f, AL_OriginemManager.getOriginem().getRelToPlayer().getRel(), 1e-6f);
    }

    @Test
    public void sponsoringOriginemToFullRegardGivesTheSpecialCloneOnce() {
        joinApproLight();
        cargo.getCredits().add(1000000f);
        // The regard built by 49 payments of two levels: 0.98 less the float steps' error.
        float regard = 0f;
        // Adding in steps reproduces the same float rounding that real payments would, so the
        // regard reads as 97 whole points.
        for (int i = 0; i < 49; i++) regard += 2 * 0.01f;
        ((Person) AL_OriginemManager.getOriginem()).relToPlayer = regard;
        host.advanceDays(6f);
        Dialog dialog = meetOriginem();
        // A level costs 10000 + 3000 per whole point of regard: 301000 and 304000 at 97, 307000 at 99.
        sponsor(dialog, 605000f);
        assertTrue(dialog.text.paras.contains("Originem's regard rises by 2."));
        // Two levels from 0.98 reach 1 within float error, and reaching full regard gives the
        // clone once and sets $isCloneGived.
        assertEquals(1f, AL_OriginemManager.getOriginem().getRelToPlayer().getRel(), 1e-5f);
        assertTrue(AL_OriginemManager.getOriginem().getMemoryWithoutUpdate().getBoolean("$isCloneGived"));
        Person clone = (Person) player.getOfficersCopy().get(0).getPerson();
        assertEquals(AL_OriginemCloneManager.CloneType.JA, AL_OriginemCloneManager.getCloneType(clone));
        // The JA clone joins as the player's only officer, with these three skills at level 2.
        assertEquals(Map.of("target_analysis", 2f, "systems_expertise", 2f, "AL_threadsynchronization", 2f), clone.skills);

        // Another level bought at full regard the next month gives no second clone.
        dialog.dismiss();
        // 30.05 more days move into the next month, so the monthly sponsor record allows paying
        // again.
        host.advanceDays(30.05f);
        dialog = meetOriginem();
        sponsor(dialog, 310000f);
        // At full regard a level costs 10000 + 3000 × 100 = 310000. Credits go from 1000000 −
        // 605000 = 395000 to 85000, and the officer count stays at 1.
        assertEquals(85000f, cargo.getCredits().get(), 0f);
        assertEquals(1, player.getOfficersCopy().size());
    }
}
