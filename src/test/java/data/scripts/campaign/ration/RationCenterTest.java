/*
 * Checks buying from the ration center through the clerk's dialog. Before each test the player is
 * given a ration card, and the center's stock gets one AL_whitewolf contract and two AL_primecore.
 * browse() picks alrc_showCenter, which opens a cargo picker over a copy of that stock; the tests
 * hand the whole copy back as the pick. Cases cover payment in gil with contracts turned into
 * ships, refusal when the card is short, the card level and discount following Originem's
 * relation, and the monthly exchange quota refill.
 */
package data.scripts.campaign.ration;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import data.scripts.TestSupport;
import data.scripts.campaign.AL_OriginemManager;
import org.junit.Before;
import org.junit.Test;
import standin.Cargo;
import standin.Dialog;
import standin.Host;

import java.util.List;

import static org.junit.Assert.*;

/** The ration center: its stock bought with gil through the picker its rule opens, the card's level and the exchange quota. */
public class RationCenterTest {
    private final Host host = TestSupport.newGame();
    private final AL_RationCenterManager center = AL_RationCenterManager.getInstance();
    private final CargoAPI cargo = host.sector.getPlayerFleet().getCargo();

    @Before
    public void stock() {
        cargo.addSpecial(new SpecialItemData("AL_ration_card", null), 1);
        center.getRationCenterCargo().addSpecial(new SpecialItemData("AL_ship_contract", "AL_whitewolf"), 1);
        center.getRationCenterCargo().addCommodity("AL_primecore", 2);
    }

    private Dialog browse() {
        Dialog dialog = TestSupport.talkTo(TestSupport.rationClerk(host));
        dialog.choose("alrc_showCenter");
        return dialog;
    }

    @Test
    public void pickedStockIsPaidInGilAndContractsBecomeShips() {
        AL_RationCardData.getCurCardData().increase(1500f);
        Dialog dialog = browse();
        // The picker works on its own cargo, so the center's stock only changes once an exchange
        // goes through.
        assertNotSame(center.getRationCenterCargo(), dialog.pickerCargo);
        dialog.cargoPicker.pickedCargo(dialog.pickerCargo);

        // 100000 credits of hull and 2 x 20000 of parts at 100 credits a gil.
        assertEquals(1500f - 1400f, AL_RationCardData.getCurCardData().getBalance(), 0.01f);
        assertTrue(center.getRationCenterCargo().isEmpty());
        assertEquals(2f, cargo.getCommodityQuantity("AL_primecore"), 0f);
        assertEquals(0f, cargo.getQuantity(CargoAPI.CargoItemType.SPECIAL, new SpecialItemData("AL_ship_contract", "AL_whitewolf")), 0f);
        List<FleetMemberAPI> members = host.sector.getPlayerFleet().getFleetData().getMembersListCopy();
        // The contract does not stay in cargo; it becomes a mothballed AL_whitewolf as the first
        // fleet member.
        assertEquals("AL_whitewolf", members.get(0).getHullId());
        assertTrue(members.get(0).isMothballed());
    }

    @Test
    public void tooLittleGilMovesNothing() {
        // One gil short of the 1400: the balance is unchanged, both stacks stay and no ship is
        // added.
        AL_RationCardData.getCurCardData().increase(1399f);
        Dialog dialog = browse();
        dialog.cargoPicker.pickedCargo(dialog.pickerCargo);
        assertEquals(1399f, AL_RationCardData.getCurCardData().getBalance(), 0f);
        assertEquals(2, ((Cargo) center.getRationCenterCargo()).stacks.size());
        assertTrue(host.sector.getPlayerFleet().getFleetData().getMembersListCopy().isEmpty());
        assertTrue(dialog.text.all().endsWith("Nothing was exchanged."));
    }

    @Test
    public void cardLevelFollowsOriginemsRelationAndSetsTheDiscount() {
        AL_RationCardData card = AL_RationCardData.getCurCardData();
        PersonAPI originem = AL_OriginemManager.getOriginem();
        // The sample points show that 0.19 is still level 1 while 0.2 reaches level 2. Each level
        // above 1 adds a 0.05 discount, so level 5 gives 0.2.
        float[] relations = {-0.5f, 0.19f, 0.2f, 0.5f, 0.79f, 1f};
        int[] levels = {1, 1, 2, 3, 4, 5};
        for (int i = 0; i < relations.length; i++) {
            // adjustRelationship takes a change, so the current relation is subtracted to land
            // exactly on each sample.
            originem.getRelToPlayer().adjustRelationship(relations[i] - originem.getRelToPlayer().getRel(), null);
            card.refreshLevel();
            assertEquals(host.settings.getRoman(levels[i]), card.getLevelString());
            assertEquals((levels[i] - 1) * 0.05f, card.getDiscount(), 1e-6f);
        }
        // The card's plugin name carries the current level as a Roman numeral.
        assertEquals("Ration Card - Lv.V", ((Cargo) cargo).stacks.get(0).getPlugin().getName());
        // At level 5 the same stock costs a fifth less.
        assertEquals(1400f * 0.8f, new AL_RationCargoPicker(null, 1f, 180f).calculateGil(center.getRationCenterCargo()), 0.01f);
    }

    @Test
    public void theMonthlyExchangeQuotaRefills() {
        // Takes 300 from the quota; 30 days later it is back at 1000.
        center.subtractExchange(300f);
        host.advanceDays(30f);
        assertEquals(1000f, center.getExchangeBalance(), 0f);
    }
}
