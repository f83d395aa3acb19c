package data.scripts.campaign;

import com.fs.starfarer.api.campaign.AICoreOfficerPlugin;
import com.fs.starfarer.api.campaign.BattleAutoresolverPlugin;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.impl.campaign.AICoreOfficerPluginImpl;
import data.scripts.TestSupport;
import data.scripts.campaign.boc.BC_HiggsBattleAutoResolverPlugin;
import data.scripts.world.systems.Agustin;
import org.junit.Before;
import org.junit.Test;
import standin.Battle;
import standin.Dialog;
import standin.Fleet;
import standin.FleetMember;
import standin.Host;
import standin.Person;
import standin.Variant;

import java.util.List;
import java.util.Random;

import static org.junit.Assert.*;

/** The campaign plugin's picks, as the host asks for them after the mod plugin registered it. */
public class CampaignPluginTest {
    private Host host;
    private CampaignPlugin plugin;

    @Before
    public void start() throws Exception {
        host = TestSupport.host();
        host.load();
        host.newGame();
        plugin = host.sector.plugins.get(0);
    }

    static Fleet fleet(String factionId, int ships) {
        Fleet fleet = new Fleet(factionId + "_test", factionId);
        for (int i = 0; i < ships; i++) fleet.addFleetMember(new FleetMember(new Variant("AL_mumber_Strike")));
        Agustin.getALSystem().addEntity(fleet);
        return fleet;
    }

    @Test
    public void crackAndUnosOpenTheirDialogsAndOtherEntitiesNone() {
        assertTrue(Dialog.interact(Agustin.getChaosCrack()).plugin instanceof AL_ChaosCrackInteraction);
        assertTrue(Dialog.interact(host.sector.getEntityById("AL_unosStation")).plugin instanceof AL_UnosInteraction);
        assertNull(Dialog.interact(host.sector.getEntityById("seker")));
    }

    @Test
    public void gravenCoreBecomesALevelEightRecklessOfficerNamedAfterItsCommodity() {
        AICoreOfficerPlugin graven = plugin.pickAICoreOfficerPlugin("al_GRAVEN_ai").plugin;
        Person officer = (Person) graven.createPerson("AL_graven_ai", "bladeofconviction", new Random(1));
        assertEquals("Graven AI Core", officer.getName().getFirst());
        assertEquals(8, officer.level);
        assertEquals("reckless", officer.personality);
        assertEquals(8, officer.skills.size());
        assertEquals(2f, officer.skills.get("AL_convictionfirewall"), 0f);
        assertEquals(AICoreOfficerPluginImpl.ALPHA_MULT, officer.memory.getFloat("$autoPointsMult"), 0f);
        assertNull(plugin.pickAICoreOfficerPlugin("alpha_core"));
    }

    @Test
    public void aHiggsSideDisablesEveryEnemyOutsidePlayerBattles() {
        Fleet higgs = fleet("bladeofconviction", 2);
        higgs.memory.set("$isHiggsFleet", true);
        Fleet il = fleet("immortallight", 3);
        BattleAutoresolverPlugin resolver = new Battle(List.of(il), List.of(higgs)).autoresolve();
        assertTrue(resolver instanceof BC_HiggsBattleAutoResolverPlugin);
        assertSame(higgs, resolver.getContext().getWinner());
        assertEquals(3, resolver.getContext().getLoserData().getOwnCasualties().size());
        assertTrue(il.isEmpty());
        assertTrue(il.isExpired());
        assertEquals(2, higgs.members.size());
    }

    @Test
    public void battlesWithThePlayerOrWithoutHiggsAreNotTheHiggsResolversToDecide() {
        Fleet higgs = fleet("bladeofconviction", 2);
        higgs.memory.set("$isHiggsFleet", true);
        CampaignFleetAPI player = host.sector.getPlayerFleet();
        assertFalse(new Battle(List.of(player), List.of(higgs)).autoresolve() instanceof BC_HiggsBattleAutoResolverPlugin);
        assertFalse(new Battle(List.of(fleet("pirates", 1)), List.of(fleet("immortallight", 1))).autoresolve() instanceof BC_HiggsBattleAutoResolverPlugin);
    }
}
