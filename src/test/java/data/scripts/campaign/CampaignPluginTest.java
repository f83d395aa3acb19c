/*
 * Asks the host for the campaign plugin's picks after the mod plugin has registered it during
 * newGame. The picks covered are interaction dialogs, AI core officers and battle autoresolvers.
 * Each test runs in its own new game.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.campaign.BattleAutoresolverPlugin;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import data.scripts.TestSupport;
import data.scripts.campaign.boc.BC_HiggsBattleAutoResolverPlugin;
import org.junit.Test;
import standin.Battle;
import standin.Dialog;
import standin.Fleet;
import standin.FleetMember;
import standin.Host;
import standin.Person;
import standin.Variant;

import java.util.List;

import static org.junit.Assert.*;

/** The campaign plugin's picks, as the host asks for them after the mod plugin registered it. */
public class CampaignPluginTest {
    private final Host host = TestSupport.newGame();

    @Test
    public void entitiesOtherThanTheCrackAndUnosOpenNoDialogOfTheMods() {
        // seker is neither the crack nor Unos, so no dialog of the mod opens for it and interact
        // returns null.
        assertNull(Dialog.interact(host.sector.getEntityById("seker")));
    }

    @Test
    public void aGravenCoreTakingCommandIsMadeAnOfficerByThePluginTheModPicks() {
        Fleet player = (Fleet) host.sector.getPlayerFleet();
        FleetMember member = new FleetMember(new Variant("AL_mumber_Strike"));
        player.addFleetMember(member);
        // The graven core is turned into an AI-core officer named "Graven AI Core" and set as
        // captain.
        Person officer = (Person) player.putAICoreInCommand(member, "AL_graven_ai");
        assertEquals("Graven AI Core", officer.getName().getFirst());
        assertTrue(officer.isAICore());
        assertSame(officer, member.getCaptain());
        // alpha_core gets no officer from this plugin, and the graven officer stays in command.
        assertNull(player.putAICoreInCommand(member, "alpha_core"));
        assertSame(officer, member.getCaptain());
    }

    @Test
    public void aHiggsSideDisablesEveryEnemyOutsidePlayerBattles() {
        Fleet higgs = TestSupport.fleet("bladeofconviction", 2);
        higgs.memory.set("$isHiggsFleet", true);
        Fleet il = TestSupport.fleet("immortallight", 3);
        // Two Higgs ships against three immortallight ships: the Higgs resolver is picked,
        // disables all three enemies and loses none of its own.
        BattleAutoresolverPlugin resolver = new Battle(List.of(il), List.of(higgs)).autoresolve();
        assertTrue(resolver instanceof BC_HiggsBattleAutoResolverPlugin);
        assertSame(higgs, resolver.getContext().getWinner());
        assertEquals(3, resolver.getContext().getLoserData().getOwnCasualties().size());
        assertEquals(2, higgs.members.size());
    }

    @Test
    public void battlesWithThePlayerOrWithoutHiggsAreNotTheHiggsResolversToDecide() {
        Fleet higgs = TestSupport.fleet("bladeofconviction", 2);
        higgs.memory.set("$isHiggsFleet", true);
        CampaignFleetAPI player = host.sector.getPlayerFleet();
        // Neither a battle that involves the player nor one without a Higgs fleet gets the Higgs
        // resolver.
        assertFalse(new Battle(List.of(player), List.of(higgs)).autoresolve() instanceof BC_HiggsBattleAutoResolverPlugin);
        assertFalse(new Battle(List.of(TestSupport.fleet("pirates", 1)), List.of(TestSupport.fleet("immortallight", 1))).autoresolve() instanceof BC_HiggsBattleAutoResolverPlugin);
    }
}
