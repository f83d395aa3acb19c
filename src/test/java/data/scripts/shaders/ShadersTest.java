/*
 * Checks how the shaders are wired in. Loading the Host leaves the noise glow shader as the last
 * entry in the mod plugin's custom shader list. A battle advanced for half a second then gains the
 * nested layer renderer from AL_RenderPlugins. The second test wraps Settings so that every text
 * load is recorded by path. It then checks the GLSL sources for the uniform declarations the Java
 * side binds, reading the blur sources directly through Settings.
 */
package data.scripts.shaders;

import data.scripts.ApproLightModPluginAlt;
import data.scripts.TestSupport;
import data.scripts.utils.AL.visual.CustomShader;
import org.junit.Test;
import standin.CombatEngine;
import standin.Host;
import standin.MissionDefinition;
import standin.Settings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/** The shaders' way in: the mod plugin holds the noise glow shader, the render plugin drives it in battle. */
public class ShadersTest {

    @Test
    public void loadHoldsTheNoiseGlowShaderAndTheBattleAddsItsLayerRenderer() throws Exception {
        Host host = TestSupport.host();
        host.load();
        // Only the last registered shader is examined, so this depends on the noise glow shader
        // being added after any other custom shader during load.
        CustomShader shader = ApproLightModPluginAlt.getCustomShaders().get(ApproLightModPluginAlt.getCustomShaders().size() - 1);
        assertTrue(shader instanceof AL_NoiseGlowShader);

        // AL_RenderPlugins' init and frames reach every custom shader and add its layered renderer.
        CombatEngine engine = host.startBattle(new MissionDefinition());
        // Half a second of frames lets the render plugin's init and per-frame code run before the
        // renderer list is read. The renderer is matched by class name, not by type.
        engine.advanceSeconds(0.5f);
        assertTrue(engine.renderers.stream().anyMatch(r -> r.getClass().getName().endsWith("AL_RenderPlugins$AL_LayerRenderer")));
    }

    /**
     * With GraphicsLib enabled the noise glow shader loads its two sources on load and hands them to
     * GraphicsLib; the blur shader first needs framebuffers, which GraphicsLib's stand-in lacks, so
     * its sources are read by the same path. Each declares the uniforms the Java code binds.
     */
    @Test
    public void theShaderSourcesLoadAndDeclareTheUniformsTheCodeBinds() throws Exception {
        Map<String, String> loaded = new HashMap<>();
        // The anonymous Settings subclass passes each text through unchanged and also stores it in
        // the map under the path it was read from.
        Host host = new Host(new Settings(Settings.defaultModDir()) {
            @Override
            public String loadText(String path) throws IOException {
                String text = super.loadText(path);
                loaded.put(path, text);
                return text;
            }
        });
        // The assertions below look paths up in the map, so they depend on load having read those
        // files. A path that was never loaded gives null and a NullPointerException rather than a
        // failed assertion.
        host.settings.getEnabledMods().add("shaderLib");
        host.load();
        assertTrue(loaded.get("data/shaders/AL_noise_circle.vert").contains("gl_Position"));
        // Each expected declaration includes its type and trailing semicolon, so a uniform
        // renamed, retyped or declared as an array fails the check.
        for (String uniform : new String[]{"sampler2D tex;", "float iTime;", "float alphaMult;", "vec3 iColor;", "float m1;", "float m2;", "float debug;"}) {
            assertTrue(uniform, loaded.get("data/shaders/AL_noise_circle.frag").contains("uniform " + uniform));
        }
        assertTrue(host.settings.loadText("data/shaders/AL_blur.vert").contains("gl_Position"));
        for (String uniform : new String[]{"sampler2D tex;", "vec2 screen;", "float scale;", "float gain;"}) {
            assertTrue(uniform, host.settings.loadText("data/shaders/AL_blur.frag").contains("uniform " + uniform));
        }
    }
}
