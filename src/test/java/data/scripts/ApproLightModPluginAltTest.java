package data.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import data.scripts.weapons.ai.AL_DeityGunAI;
import data.scripts.weapons.ai.AL_MissileAI;
import data.scripts.utils.AL.ModConfig;
import org.junit.Test;
import standin.Host;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class ApproLightModPluginAltTest {

    @Test
    public void hostLoadsThePluginNamedInModInfoAndStartsAGame() throws Exception {
        Host host = TestSupport.host();
        host.load();
        assertTrue(host.plugin instanceof ApproLightModPluginAlt);
        assertTrue(Global.getSettings().getModManager().isModEnabled("ApproLight"));
        // The mod's settings file is read on application load.
        assertEquals(30f, ModConfig.getIL_spawnMinInterval(), 0f);
        assertFalse(ModConfig.isNexerelinExists());
        host.newGame();
        host.advanceDays(2f);
        assertEquals(2f, host.sector.getClock().getElapsedDays(), 0.01f);
    }

    @Test
    public void pluginPicksTheModsAIsForItsWeaponAndMissiles() {
        ApproLightModPluginAlt plugin = new ApproLightModPluginAlt();
        List<Object[]> calls = new ArrayList<>();
        WeaponAPI deityGun = TestSupport.recorder(WeaponAPI.class, calls, "getId", "AL_deitygun");
        WeaponAPI other = TestSupport.recorder(WeaponAPI.class, calls, "getId", "AL_chopfire");
        assertTrue(plugin.pickWeaponAutofireAI(deityGun).plugin instanceof AL_DeityGunAI);
        assertNull(plugin.pickWeaponAutofireAI(other));

        // The launcher has a live ship target, which the missile takes.
        ShipAPI launcher = TestSupport.recorder(ShipAPI.class, calls);
        MissileAPI thunder = TestSupport.recorder(MissileAPI.class, calls, "getProjectileSpecId", "AL_thunder_mrm");
        MissileAPI mote = TestSupport.recorder(MissileAPI.class, calls, "getProjectileSpecId", "AL_mana_motelauncher");
        AL_MissileAI ai = (AL_MissileAI) plugin.pickMissileAI(thunder, launcher).plugin;
        assertNotNull(ai.getTarget());
        assertNull(plugin.pickMissileAI(mote, launcher));
    }
}
