/*
 * Draws custom combat visuals each frame. It advances lens flares, timed sprite render nodes and
 * particle systems, then draws them through a layered rendering plugin that is registered on the
 * engine. Per-combat state lives in AL_DataContainer.LocalData: the frame advance prunes its
 * lists, and the layered renderer reads them. Custom shaders from ApproLightModPluginAlt are
 * initialized in init, advanced every frame even while paused, and drawn on their own layer when
 * ModConfig enables shaders.
 */
package data.scripts.plugins;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.ApproLightModPluginAlt;
import data.scripts.utils.AL.ModConfig;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.CustomShader;
import data.scripts.utils.AL.visual.LensFlare;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_RenderPlugins extends BaseEveryFrameCombatPlugin {
    private IntervalUtil testInterval = new IntervalUtil(3f,3f);
    /**
     * Set by init; while it is null, advance does nothing at all.
     */
    private CombatEngineAPI engine;

    @Override
    public void init(CombatEngineAPI engine) {
        this.engine = engine;
        // Shaders are prepared before the null check, so they are initialized even when init
        // receives no engine.
        for (CustomShader shader: ApproLightModPluginAlt.getCustomShaders())
            shader.initCombat();
        if (engine != null) {
            //clean up previous data
            ParticleSystems.cleanUp();

            ParticleSystems.addCleanUpScriptInCampaign();

            // This renderer reads the same LocalData lists that advance updates, so work done here
            // in advance shows up in its render calls.
            engine.addLayeredRenderingPlugin(new AL_LayerRenderer());
        }
    }

    /**
     * Looks the list up through Global.getCombatEngine() instead of the stored engine, so any code
     * running during combat can call this statically; the node is then advanced, pruned and drawn
     * on its own layer.
     */
    public static void addRenderNode(RenderNode node) {
        AL_DataContainer.LocalData.getCurrent(Global.getCombatEngine()).renderNodes.add(node);
    }

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        if (engine != null) {
            for (CustomShader shader: ApproLightModPluginAlt.getCustomShaders())
                shader.advance(amount, events);
            // The return comes after the shader loop, so shaders keep advancing while paused but
            // flares, nodes and particles freeze.
            if (engine.isPaused()) return;
            AL_DataContainer.LocalData data = AL_DataContainer.LocalData.getCurrent(engine);
            List<LensFlare> lensFlareList = data.lensFlareList;
            List<RenderNode> renderNodes = data.renderNodes;
            // Removing through the iterator drops expired flares in the same pass that advances
            // them, without a ConcurrentModificationException.
            Iterator<LensFlare> lensIter = lensFlareList.iterator();
            while (lensIter.hasNext()) {
                LensFlare flare = lensIter.next();
                flare.advance(amount);
                if (flare.isExpired()) lensIter.remove();
            }
            Iterator<RenderNode> nodeIter = renderNodes.iterator();
            while (nodeIter.hasNext()) {
                RenderNode node = nodeIter.next();
                node.advance(amount);
                if (node.shouldExpired) nodeIter.remove();
            }
            ParticleSystems.advance(amount);
        if(false)
        {
            ShipAPI player = engine.getPlayerShip();
            if (player != null) {
                testInterval.advance(amount*0.5f);
                if (testInterval.intervalElapsed()) {
                    for (int i = 0; i < 1; i++) {
                        Vector2f loc = MathUtils.getPointOnCircumference(player.getLocation(), 300f,90f);
                        LensFlare.addAnamorphicFlare(loc,60f,600f,
                                MyMath.getRandomAngle(), Color.white, Color.cyan,0.2f);
                    }
                }
            }
        }
    }}

    @Override
    public void renderInWorldCoords(ViewportAPI viewport) {
    }

    private static class AL_LayerRenderer extends BaseCombatLayeredRenderingPlugin {
        @Override
        public EnumSet<CombatEngineLayers> getActiveLayers() {
            // Active on every layer, so render runs once per layer per frame and each kind of item
            // filters for its own layer.
            return EnumSet.allOf(CombatEngineLayers.class);
        }

        @Override
        public float getRenderRadius() {
            // A very large radius keeps the plugin from being culled by its distance from the
            // view.
            return 100000002;
        }

        @Override
        public void advance(float amount) {
        }

        @Override
        public void render(CombatEngineLayers layer, ViewportAPI viewport) {
            AL_DataContainer.LocalData data = AL_DataContainer.LocalData.getCurrent();

            // Lens flares draw only on ABOVE_PARTICLES, while nodes, particles and shaders are
            // each matched against the current layer.
            if (layer==CombatEngineLayers.ABOVE_PARTICLES){
                for (LensFlare flare : data.lensFlareList) {
                    if (flare.shouldRender(viewport)) flare.render();
                }
            }

            //AL render nodes
            for (RenderNode node : data.renderNodes) {
                if (node.layer == layer) {
                    node.render();
                }
            }

            ParticleSystems.render(layer, viewport);

            // A shader draws only when shaders are enabled globally, the shader itself is enabled,
            // and its combat layer equals the current one.
            if(ModConfig.isShaderEnabled())
            {
                for (CustomShader shader: ApproLightModPluginAlt.getCustomShaders())
                    if (shader.isEnabled()&&shader.getCombatLayer().equals(layer))
                        shader.renderInWorldCoords(viewport);
            }
        }

        @Override
        public void cleanup() {
            super.cleanup();
            // Particle data is also cleared when the engine drops this renderer, matching the
            // cleanup done in init.
            ParticleSystems.cleanUp();
        }
    }

    /**
     * A sprite effect with linear motion, growth and spin and a fade-in, hold and fade-out
     * envelope, optionally cycling through several sprites that cross-fade over its lifetime.
     */
    public static final class RenderNode{
        private Vector2f loc;
        private Vector2f vel;
        private Vector2f size;
        private Vector2f growth;
        private float angle;
        private float spin;
        private float alpha;
        private Color color;
        private boolean isAdditive;
        private float fadeIn;
        private float fullTime;
        private float fadeOut;
        private float elapsed = 0;
        private float sumTime;
        private float splitTime;
        private SpriteAPI[] sprites;
        private float[] renderTimelines;
        private CombatEngineLayers layer = CombatEngineLayers.JUST_BELOW_WIDGETS;
        /**
         * Set once elapsed exceeds the total lifetime; advance then stops updating the node, and
         * the plugin removes it.
         */
        private boolean shouldExpired=false;

        public RenderNode(Vector2f loc, Vector2f vel, Vector2f size, Vector2f growth, float angle, float spin, float alpha, Color color, boolean isAdditive, float fadeIn, float fullTime, float fadeOut) {
            // The vectors are copied, so the node's movement never changes the caller's vectors.
            this.loc = new Vector2f(loc);
            this.vel = new Vector2f(vel);
            this.size = new Vector2f(size);
            this.growth = new Vector2f(growth);
            this.angle = angle;
            this.spin = spin;
            this.alpha = alpha;
            this.color = color;
            this.isAdditive = isAdditive;
            this.fadeIn = fadeIn;
            this.fullTime = fullTime;
            this.fadeOut = fadeOut;
        }

        /**
         * One of the two init methods must run before the node renders, since render reads sprites
         * and renderTimelines.
         */
        public void initSprites(SpriteAPI[] sprites) {
            this.sprites=sprites;
            initRenderTimelines();
        }

        public void initSprite(SpriteAPI sprite) {
            this.sprites=new SpriteAPI[]{sprite};
            initRenderTimelines();
        }

        /**
         * Spaces the sprite start times evenly over the lifetime. For example, fadeIn 0.2,
         * fullTime 0.6 and fadeOut 0.2 with four sprites give sumTime 1.0, splitTime 0.25 and
         * starts at 0, 0.25, 0.5 and 0.75.
         */
        void initRenderTimelines() {
            int sprCount=sprites.length;
            renderTimelines = new float[sprCount];
            sumTime=fadeIn+fullTime+fadeOut;
            splitTime=sumTime/sprCount;
            for(int i=0;i<sprCount;i++){
                renderTimelines[i]=i*splitTime;
            }
        }

        public void setLayer(CombatEngineLayers layer) {
            this.layer = layer;
        }

        void advance(float amount) {
            if (shouldExpired) return;
            elapsed+=amount;
            this.size.x += growth.x*amount;
            this.size.y += growth.y*amount;
            angle += spin*amount;
            loc.x += vel.x*amount;
            loc.y += vel.y*amount;
            if (elapsed>sumTime) shouldExpired=true;
        }

        void render(){
            //fade in
            float fadeFactor=1f;
            // The envelope ramps from 0 to 1 over fadeIn, holds at 1 through fullTime, then falls
            // over fadeOut. With 0.2/0.6/0.2 and elapsed 0.9 it gives 1 - 0.1/0.2 = 0.5. A zero
            // fadeOut divides to infinity, and the clamp turns that into 0.
            if (elapsed<fadeIn) {
                fadeFactor = elapsed/fadeIn;
            }
            // fade out
            else if (elapsed>fadeIn+fullTime) fadeFactor = 1f-(elapsed-fadeIn-fullTime)/fadeOut;
            fadeFactor = MathUtils.clamp(fadeFactor,0f,1f);

            SpriteAPI spr;
            float startTime,factor;
            int sprCount=sprites.length;
            for(int i=0;i<sprCount;i++){
                spr = sprites[i];
                startTime=renderTimelines[i];
                // Each sprite shows only within splitTime of its start, and its weight falls
                // linearly to 0 one split away, so neighbouring sprites cross-fade. With splitTime
                // 0.25 and elapsed 0.3, sprite 0 is skipped, sprite 1 gets 0.8 and sprite 2 gets
                // 0.2.
                factor = Math.abs(elapsed-startTime);
                if (factor>splitTime) continue;
                // A lone sprite's splitTime is the whole lifetime, so it takes full weight and
                // fades only through the envelope.
                if (sprCount==1)
                    factor=1f;
                else
                    factor = MathUtils.clamp(1f-(factor/splitTime),0f,1f);
                renderSprite(spr, fadeFactor, factor);
            }
        }

        /**
         * Size, blend, angle and color are reapplied on every draw. The final alpha is the node's
         * base alpha times the envelope times the cross-fade weight.
         */
        private void renderSprite(SpriteAPI sprite, float sumAlpha, float splitAlpha) {
            sprite.setWidth(size.x);
            sprite.setHeight(size.y);
            if(isAdditive) sprite.setAdditiveBlend();
            else sprite.setNormalBlend();
            sprite.setAngle(angle);
            sprite.setColor(color);
            sprite.setAlphaMult(alpha*sumAlpha*splitAlpha);
            sprite.renderAtCenter(loc.x,loc.y);
        }
    }
}
