/*
 * Collects glow descriptions for living combat ships each frame and draws each one as a sprite
 * through a noise-circle shader program. The constructor loads and links the program and caches
 * its uniform locations in fragIndex. renderInWorldCoords fills renderParams from ship custom
 * data, from an active ship system with a given id, and from every registered initiator, then
 * draws and clears the list in a single shader pass. advance adds up unpaused time as the shader
 * clock, and initCombat resets that clock and the pending list. A load, link or first-use
 * validation failure sets enabled to false, and after that rendering does nothing.
 */
package data.scripts.shaders;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import data.hullmods.AL_DeuStove;
import data.hullmods.AL_DimensionGenerator;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.ModConfig;
import data.scripts.utils.AL.visual.CustomShader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dark.shaders.util.ShaderLib;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.util.vector.Vector2f;

/**
 * Renders noise glowing circles around ships (dimension generator, deuterium stove,
 * ship system and registered initiators) with the AL_noise_circle shader.
 */
public class AL_NoiseGlowShader implements CustomShader {

    /**
     * Extension point: an implementation returns params for a ship, or null to skip it. Returned
     * params are added as they are, without the alpha threshold check that the built-in sources
     * apply.
     */
    public interface INoiseGlowParamsInitiator {
        NoiseGlowRenderParams createParams(ViewportAPI viewport, CombatEngineAPI engine, ShipAPI ship);
    }

    /**
     * Per-glow draw settings. loc and size place and scale the sprite in world units. The shader
     * time is (timeElapsed + timeDelta) * timeScale + timeStart, so a negative timeScale runs the
     * noise backwards and timeStart offsets glows from one another. color needs at least three
     * entries, because the render loop reads indices 0 to 2.
     */
    public static final class NoiseGlowRenderParams {

        public Vector2f loc;
        public float size;
        public float timeStart = 0f;
        public float timeDelta = 0f;
        public float timeScale = 1f;

        public float alpha = 0f;
        public float[] color;

        /**
         * Passed straight to the shader uniforms of the same names.
         */
        public float m1 = 1f;
        public float m2 = 1f;

        /**
         * True selects additive blending on the sprite; false selects normal blending.
         */
        public boolean isAdditive = true;
    }

    /**
     * Static and never cleared here, so an initiator stays registered for every later combat.
     * Adding the same initiator twice makes it run twice per ship.
     */
    private static final List<INoiseGlowParamsInitiator> GLOW_PARAM_INITIATOR = new ArrayList<>();

    public static void addInitiator(INoiseGlowParamsInitiator initiator) {
        GLOW_PARAM_INITIATOR.add(initiator);
    }

    private boolean enabled;

    /**
     * Uniform locations in this order: tex, iTime, alphaMult, iColor, m1, m2, debug. The render
     * loop writes only slots 1 to 5.
     */
    private final int[] fragIndex = new int[7];

    private int shaderProgram = 0;
    /**
     * Set on the first non-empty render, so the validation check runs once per instance.
     */
    private boolean validated = false;

    /**
     * Seconds of unpaused combat time, fed into iTime.
     */
    private float timeElapsed = 0f;

    /**
     * A glow whose alpha is at or below this value is skipped as invisible.
     */
    public static final float SHADER_ALPHA_DEVIATION = 0.001f;
    /**
     * Filled and then cleared within one renderInWorldCoords call.
     */
    private List<NoiseGlowRenderParams> renderParams = new LinkedList<>();
    /**
     * The one sprite drawn for every glow. The shader samples it through tex, which is bound to
     * texture unit 0.
     */
    private SpriteAPI darkSprite = Global.getSettings().getSprite("fx", "AL_dark256");

    public AL_NoiseGlowShader() {
        // The config is read first; a missing shader file or a failed link below overrides it to
        // false.
        enabled = ModConfig.isShaderEnabled();

        if (enabled) {
            String vert, frag;

            try {
                vert = Global.getSettings().loadText("data/shaders/AL_noise_circle.vert");
                frag = Global.getSettings().loadText("data/shaders/AL_noise_circle.frag");
            } catch (IOException ex) {
                enabled = false;
                return;
            }

            // A result of 0 is treated as a failed load and disables the shader.
            shaderProgram = ShaderLib.loadShader(vert, frag);

            if (shaderProgram == 0) {
                enabled = false;
            } else {
                // The program must be current for the glUniform calls to reach it. It is unbound
                // again afterwards so later engine drawing is not affected.
                GL20.glUseProgram(shaderProgram);

                // OpenGL 中的 Uniform 变量是用于在着色器程序和 CPU 或应用程序之间传递数据的概念
                // GL20.glGetUniformLocation() 函数用于获取着色器程序中 Uniform 变量的位置（索引）
                fragIndex[0] = GL20.glGetUniformLocation(shaderProgram, "tex");
                fragIndex[1] = GL20.glGetUniformLocation(shaderProgram, "iTime");
                fragIndex[2] = GL20.glGetUniformLocation(shaderProgram, "alphaMult");
                fragIndex[3] = GL20.glGetUniformLocation(shaderProgram, "iColor");
                fragIndex[4] = GL20.glGetUniformLocation(shaderProgram, "m1");
                fragIndex[5] = GL20.glGetUniformLocation(shaderProgram, "m2");
                fragIndex[6] = GL20.glGetUniformLocation(shaderProgram, "debug");

                // 向 Uniform 设置值
                GL20.glUniform1i(fragIndex[0], 0);
                // Starting values only; every draw overwrites iTime, alphaMult, iColor, m1 and m2.
                GL20.glUniform1f(fragIndex[1], 0f);
                GL20.glUniform1f(fragIndex[2], 0f);
                float[] rgb = Constants.SOLID_PURPLE_0.getRGBColorComponents(null);
                GL20.glUniform3f(fragIndex[3], rgb[0], rgb[1], rgb[2]);
                GL20.glUniform1f(fragIndex[4], 1f);
                GL20.glUniform1f(fragIndex[5], 0.8f);
                // debug is set only here and is never changed by this class.
                GL20.glUniform1f(fragIndex[6], 1f);

                GL20.glUseProgram(0);
            }
        }
    }

    @Override
    public CombatEngineLayers getCombatLayer() {
        return CombatEngineLayers.JUST_BELOW_WIDGETS;
    }

    /**
     * Strictly greater: for example, alpha 0.0005 is rejected and 0.002 is drawn.
     */
    public static boolean checkDrawable(NoiseGlowRenderParams params) {
        return params.alpha > SHADER_ALPHA_DEVIATION;
    }

    @Override
    public void renderInWorldCoords(ViewportAPI viewport) {
        if (enabled) {
            CombatEngineAPI engine = Global.getCombatEngine();
            for (ShipAPI ship : engine.getShips()) {
                if (ship.isAlive()) {
                    Map<String, Object> data = ship.getCustomData();
                    // A ship with no custom data skips both hullmod glows but still reaches the
                    // system and initiator checks below.
                    if (!data.isEmpty()) {
                        AL_DimensionGenerator.DimensionData dimensionData
                                = (AL_DimensionGenerator.DimensionData) data.get("AL_dimensiongenerator_data");
                        if (dimensionData != null) {
                            // The glow spans four collision radii; for example, radius 100 gives a
                            // 400-unit sprite. The same size is used for near-viewport culling.
                            float size = ship.getCollisionRadius() * 4f;
                            Vector2f loc = ship.getLocation();
                            if (viewport.isNearViewport(loc, size)) {
                                NoiseGlowRenderParams params = new NoiseGlowRenderParams();
                                // Only alpha is filled first, so checkDrawable can reject the glow
                                // before anything else is set. For example, alphaMult 0.001 gives
                                // 0.0007, which is below the threshold.
                                params.alpha = dimensionData.alphaMult * 0.7f;
                                if (AL_NoiseGlowShader.checkDrawable(params)) {
                                    params.loc = loc;
                                    params.size = size;
                                    params.timeStart = dimensionData.randomTimeStart;
                                    // A negative scale makes the noise animate in reverse.
                                    params.timeScale = -1f;
                                    params.m1 = 1f;
                                    params.m2 = 0.8f;
                                    params.color = Constants.SOLID_PURPLE_0.getRGBColorComponents(null);
                                    renderParams.add(params);
                                }
                            }
                        }

                        AL_DeuStove.ReactorData reactorData
                                = (AL_DeuStove.ReactorData) data.get("AL_ds_data");
                        if (reactorData != null) {
                            // Three collision radii wide. With the 3.5 alpha factor below, any
                            // alphaMult above about 0.00029 passes the threshold.
                            float size = ship.getCollisionRadius() * 3f;
                            Vector2f loc = ship.getLocation();
                            if (viewport.isNearViewport(loc, size)) {
                                NoiseGlowRenderParams params = new NoiseGlowRenderParams();
                                params.alpha = reactorData.alphaMult * 3.5f;
                                if (AL_NoiseGlowShader.checkDrawable(params)) {
                                    params.loc = loc;
                                    params.size = size;
                                    params.timeStart = reactorData.randomTimeStart;
                                    params.timeScale = 4f;
                                    params.m1 = 0.8f;
                                    params.m2 = 2f;
                                    // The tint comes from the ship sprite's average color,
                                    // brightened.
                                    params.color = ship.getSpriteAPI().getAverageColor().brighter().getRGBColorComponents(null);
                                    renderParams.add(params);
                                }
                            }
                        }
                    }

                    ShipSystemAPI system = ship.getSystem();
                    if (system != null) {
                        if (system.getId().equals("AL_approlightflux")) {
                            if (system.isActive()) {
                                float size = ship.getCollisionRadius() * 3f;
                                Vector2f loc = ship.getLocation();
                                if (viewport.isNearViewport(loc, size)) {
                                    NoiseGlowRenderParams params = new NoiseGlowRenderParams();
                                    float effect = system.getEffectLevel();
                                    // For example, effect 0.5 gives alpha 1.0, and m1 falls from
                                    // 1.6 at effect 0 to 0.8 at full effect.
                                    params.alpha = effect * 2f;
                                    if (AL_NoiseGlowShader.checkDrawable(params)) {
                                        params.loc = loc;
                                        params.size = size;
                                        params.timeScale = 4f;
                                        params.m1 = 1.6f - 0.8f * effect;
                                        params.m2 = 2f;
                                        // The color is re-rolled every frame, so the glow
                                        // flickers. Red and green share one random value and blue
                                        // is drawn higher, from 150 to 255.
                                        int rand = MathUtils.getRandomNumberInRange(20, 120);
                                        params.color = new float[] {
                                                rand / 255f,
                                                rand / 255f,
                                                MathUtils.getRandomNumberInRange(150f, 255f) / 255f
                                        };
                                        renderParams.add(params);
                                    }
                                }
                            }
                        }
                    }

                    // Initiators run for every living ship, including ships with empty custom
                    // data.
                    for (INoiseGlowParamsInitiator initiator : GLOW_PARAM_INITIATOR) {
                        NoiseGlowRenderParams params = initiator.createParams(viewport, engine, ship);
                        if (params != null) {
                            renderParams.add(params);
                        }
                    }
                }
            }

            // Skips all GL state changes on frames with nothing to draw.
            if (!renderParams.isEmpty()) {
                GL20.glUseProgram(shaderProgram);

                // Checking Program
                // 首次渲染时检查Program的状态，失败则禁用
                if (!validated) {
                    validated = true;
                    // On failure the program is unbound and the shader stays off, since initCombat
                    // never sets enabled back to true.
                    if (!ModConfig.checkShaderValidation(shaderProgram)) {
                        enabled = false;
                        GL20.glUseProgram(0);
                        return;
                    }
                }

                // All attributes and three matrix stacks are saved, so blend and texture changes
                // made by sprite rendering do not leak into later layers.
                GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
                GL11.glMatrixMode(GL11.GL_PROJECTION);
                GL11.glPushMatrix();
                GL11.glMatrixMode(GL11.GL_TEXTURE);
                GL11.glPushMatrix();
                GL11.glMatrixMode(GL11.GL_MODELVIEW);
                GL11.glPushMatrix();

                GL11.glEnable(GL11.GL_TEXTURE_2D);
                GL11.glEnable(GL11.GL_BLEND);

                for (NoiseGlowRenderParams params : renderParams) {
                    darkSprite.setWidth(params.size);
                    darkSprite.setHeight(params.size);
                    // glUniform1f 需要在glUseProgram后调用
                    GL20.glUniform1f(fragIndex[1], (timeElapsed + params.timeDelta) * params.timeScale + params.timeStart);
                    GL20.glUniform1f(fragIndex[2], params.alpha);
                    GL20.glUniform3f(fragIndex[3], params.color[0], params.color[1], params.color[2]);
                    GL20.glUniform1f(fragIndex[4], params.m1);
                    GL20.glUniform1f(fragIndex[5], params.m2);

                    if (params.isAdditive) {
                        darkSprite.setAdditiveBlend();
                    } else {
                        darkSprite.setNormalBlend();
                    }
                    // Drawn centered on loc with the uniforms set just above.
                    darkSprite.renderAtCenter(params.loc.x, params.loc.y);
                }

                // Cleared so the next frame builds its list from scratch.
                renderParams.clear();

                // 先Pop矩阵，再Pop Attrb
                GL11.glMatrixMode(GL11.GL_MODELVIEW);
                GL11.glPopMatrix();
                GL11.glMatrixMode(GL11.GL_TEXTURE);
                GL11.glPopMatrix();
                GL11.glMatrixMode(GL11.GL_PROJECTION);
                GL11.glPopMatrix();
                GL11.glPopAttrib();

                GL20.glUseProgram(0);
            }
        }
    }

    @Override
    public void renderInScreenCoords(ViewportAPI viewport) {

    }

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        // Paused frames add no time, so every glow freezes while combat is paused.
        if (!Global.getCombatEngine().isPaused()) {
            timeElapsed += amount;
        }
    }

    @Override
    public void initCombat() {
        // Can only turn the shader off; it never re-enables a shader disabled by a load or
        // validation failure.
        if (!ModConfig.isShaderEnabled()) {
            enabled = false;
        }

        timeElapsed = 0f;
        renderParams.clear();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
