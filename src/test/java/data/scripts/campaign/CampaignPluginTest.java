package data.scripts.campaign;

import com.fs.starfarer.api.campaign.AICoreOfficerPlugin;
import com.fs.starfarer.api.campaign.BattleAutoresolverPlugin;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import data.scripts.TestSupport;
import data.scripts.campaign.boc.BC_HiggsBattleAutoResolverPlugin;
import org.junit.Test;
import standin.Battle;
import standin.Dialog;
import standin.Fleet;
import standin.Host;
import standin.Person;

import java.util.List;
import java.util.Random;

import static org.junit.Assert.*;

/** The campaign plugin's picks, as the host asks for them after the mod plugin registered it. */
public class CampaignPluginTest {
    private final Host host = TestSupport.newGame();
    private final CampaignPlugin plugin = host.sector.plugins.get(0);

    @Test
    public void entitiesOtherThanTheCrackAndUnosOpenNoDialogOfTheMods() {
        assertNull(Dialog.interact(host.sector.getEntityById("seker")));
    }

    @Test
    public void gravenCoreIsPickedWhateverItsCaseAndNamedAfterItsCommodity() {
        AICoreOfficerPlugin graven = plugin.pickAICoreOfficerPlugin("al_GRAVEN_ai").plugin;
        Person officer = (Person) graven.createPerson("AL_graven_ai", "bladeofconviction", new Random(1));
        assertEquals("Graven AI Core", officer.getName().getFirst());
        assertNull(plugin.pickAICoreOfficerPlugin("alpha_core"));
    }

    @Test
    public void aHiggsSideDisablesEveryEnemyOutsidePlayerBattles() {
        Fleet higgs = TestSupport.fleet("bladeofconviction", 2);
        higgs.memory.set("$isHiggsFleet", true);
        Fleet il = TestSupport.fleet("immortallight", 3);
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
        assertFalse(new Battle(List.of(player), List.of(higgs)).autoresolve() instanceof BC_HiggsBattleAutoResolverPlugin);
        assertFalse(new Battle(List.of(TestSupport.fleet("pirates", 1)), List.of(TestSupport.fleet("immortallight", 1))).autoresolve() instanceof BC_HiggsBattleAutoResolverPlugin);
    }
}
