package data.scripts.shaders;

import data.scripts.ApproLightModPluginAlt;
import data.scripts.TestSupport;
import data.scripts.utils.AL.visual.CustomShader;
import org.junit.Test;
import standin.CombatEngine;
import standin.Host;
import standin.MissionDefinition;

import static org.junit.Assert.*;

/** The shaders' way in: the mod plugin holds the noise glow shader, the render plugin drives it in battle. */
public class ShadersTest {

    @Test
    public void loadHoldsTheNoiseGlowShaderAndTheBattleAddsItsLayerRenderer() throws Exception {
        Host host = TestSupport.host();
        host.load();
        CustomShader shader = ApproLightModPluginAlt.getCustomShaders().get(ApproLightModPluginAlt.getCustomShaders().size() - 1);
        assertTrue(shader instanceof AL_NoiseGlowShader);

        // AL_RenderPlugins' init and frames reach every custom shader and add its layered renderer.
        CombatEngine engine = host.startBattle(new MissionDefinition());
        engine.advanceSeconds(0.5f);
        assertTrue(engine.renderers.stream().anyMatch(r -> r.getClass().getName().endsWith("AL_RenderPlugins$AL_LayerRenderer")));
    }
}
