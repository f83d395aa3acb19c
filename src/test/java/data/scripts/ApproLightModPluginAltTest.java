package data.scripts;

import com.fs.starfarer.api.Global;
import data.scripts.utils.AL.ModConfig;
import org.junit.Test;
import standin.Host;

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
}
