/*
 * Draws short-lived, visual-only beams in combat. renderFakeBeam builds a FakeBeam and adds it to
 * the per-engine plugin. The plugin's advance ages every beam each frame, removing expired ones
 * and spawning an impact glow for the rest. render draws each beam as a soft fringe band with an
 * optional narrower core. Callers keep the returned handle to move, recolour or extend a beam
 * while it lives.
 */
package data.scripts.plugins;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ViewportAPI;

import data.scripts.utils.AL.MyMath;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * Draws purely visual beams. One instance per combat engine, kept in the engine's custom data and
 * registered as a layered renderer on first use.
 */
public class AL_FakeBeamPlugin extends BaseCombatLayeredRenderingPlugin {

    private static final String KEY = "AL_FakeBeamPlugin";
    /**
     * The core is drawn at this fraction of the beam's width.
     */
    private static final float CORE_WIDTH_RATIO = 0.5f;

    /**
     * Live beams; filled by renderFakeBeam and pruned in advance.
     */
    private final List<FakeBeam> beams = new ArrayList<>();

    /**
     * Spawns a beam from from, range long at angle, fully visible for full seconds and then fading
     * for fading seconds. A null core draws the fringe only; impactSize 0 draws no impact glow.
     * The returned handle can be changed every frame.
     */
    public static FakeBeam renderFakeBeam(Vector2f from, float range, float angle, float width, float full, float fading, float impactSize, Color core, Color fringe) {
        FakeBeam beam = new FakeBeam();
        // from is copied, so later changes to the caller's vector do not move the beam; to is
        // computed once from range and angle in degrees and does not follow from.
        beam.from = new Vector2f(from);
        beam.to = MathUtils.getPointOnCircumference(from, range, angle);
        beam.width = width;
        beam.duration = full;
        beam.setFadeOutDuration(fading);
        beam.impactSize = impactSize;
        beam.core = core;
        beam.color = fringe;
        getCurrent(Global.getCombatEngine()).beams.add(beam);
        return beam;
    }

    private static AL_FakeBeamPlugin getCurrent(CombatEngineAPI engine) {
        AL_FakeBeamPlugin plugin = (AL_FakeBeamPlugin) engine.getCustomData().get(KEY);
        if (plugin == null) {
            plugin = new AL_FakeBeamPlugin();
            engine.getCustomData().put(KEY, plugin);
            // Registering here is what makes advance and render run for this plugin.
            engine.addLayeredRenderingPlugin(plugin);
        }
        return plugin;
    }

    @Override
    public EnumSet<CombatEngineLayers> getActiveLayers() {
        return EnumSet.of(CombatEngineLayers.ABOVE_PARTICLES_LOWER);
    }

    @Override
    public float getRenderRadius() {
        // Large enough never to be culled.
        return 100000002;
    }

    @Override
    public void advance(float amount) {
        CombatEngineAPI engine = Global.getCombatEngine();
        // While paused no time passes, so beams neither fade nor spawn glow particles.
        if (engine.isPaused()) return;
        Iterator<FakeBeam> iter = beams.iterator();
        while (iter.hasNext()) {
            FakeBeam beam = iter.next();
            beam.advance(amount);
            if (beam.isExpired()) {
                iter.remove();
            } else if (beam.impactSize > 0f) {
                float level = beam.getLevel();
                // Particle size and brightness scale with the beam level, and each particle lasts
                // two frames' time, so consecutive particles overlap into a steady glow at the end
                // point.
                engine.addHitParticle(beam.to, MyMath.ZERO, beam.impactSize * level, level, amount * 2f, beam.color);
            }
        }
    }

    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
        GL11.glPushMatrix();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        // Additive blending with textures off gives flat colours, and overlapping beams and cores
        // brighten each other.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        for (FakeBeam beam : beams) {
            float alpha = beam.getLevel() * beam.alphaMultiplier;
            // A beam that has faded out or has alpha multiplier 0 is skipped.
            if (alpha <= 0f) continue;
            renderBand(beam.from, beam.to, beam.width, beam.color, alpha);
            // Drawn second, over the fringe's centre line.
            if (beam.core != null) renderBand(beam.from, beam.to, beam.width * CORE_WIDTH_RATIO, beam.core, alpha);
        }
        GL11.glPopMatrix();
    }

    /**
     * A band across from-to, opaque along the middle and clear at both edges.
     */
    private static void renderBand(Vector2f from, Vector2f to, float width, Color color, float alpha) {
        float angle = VectorUtils.getAngle(from, to);
        float half = width * 0.5f;
        byte r = (byte) color.getRed();
        byte g = (byte) color.getGreen();
        byte b = (byte) color.getBlue();
        // Colour channels are cast to bytes, and glColor4ub reads them as unsigned 0 to 255; an
        // alpha of 200 at level 0.5 gives 100.
        byte a = (byte) (color.getAlpha() * alpha);

        GL11.glBegin(GL11.GL_QUAD_STRIP);
        // Three vertex pairs sit at offsets -half, 0 and +half across the beam, e.g. -10, 0 and 10
        // for width 20. Only the middle pair has alpha, so colour interpolation fades the band to
        // clear at both edges.
        for (int side = -1; side <= 1; side++) {
            Vector2f p1 = MathUtils.getPointOnCircumference(from, half * side, angle + 90f);
            Vector2f p2 = MathUtils.getPointOnCircumference(to, half * side, angle + 90f);
            GL11.glColor4ub(r, g, b, side == 0 ? a : 0);
            GL11.glVertex2f(p1.x, p1.y);
            GL11.glVertex2f(p2.x, p2.y);
        }
        GL11.glEnd();
    }

    /**
     * Handle of one fake beam. It stays fully visible while its duration runs, then fades over
     * its fade-out duration and expires.
     */
    public static class FakeBeam {
        /**
         * setFrom and setTo store the given vector itself, so a caller can hand over a vector it
         * keeps updating.
         */
        private Vector2f from;
        private Vector2f to;
        private float width;
        private Color core;
        private Color color;
        private float impactSize;
        /**
         * Scales alpha in render only; the impact glow ignores it.
         */
        private float alphaMultiplier = 1f;
        /**
         * Remaining fully visible time.
         */
        private float duration;
        private float fadeOutDuration;
        /**
         * Remaining fade time.
         */
        private float fadeLeft;

        void advance(float amount) {
            // Visible time runs out first, then the fade; a frame that overshoots the visible time
            // does not carry the excess into the fade.
            if (duration > 0f) duration -= amount;
            else fadeLeft -= amount;
        }

        boolean isExpired() {
            return duration <= 0f && fadeLeft <= 0f;
        }

        /**
         * 1 while fully visible, then falling to 0 over the fade.
         */
        float getLevel() {
            if (duration > 0f) return 1f;
            // With a 0.3 s fade and 0.15 s left, the level is 0.5; a zero fade gives 0, so the
            // beam vanishes as its visible time ends.
            return fadeOutDuration > 0f ? MathUtils.clamp(fadeLeft / fadeOutDuration, 0f, 1f) : 0f;
        }

        public void setFrom(Vector2f from) {
            this.from = from;
        }

        public void setTo(Vector2f to) {
            this.to = to;
        }

        public void setColor(Color color) {
            this.color = color;
        }

        /**
         * Restarts the fully visible time.
         */
        public void setDuration(float seconds) {
            // Setting it during the fade returns the beam to full level, and the fade later
            // resumes from the time it had left.
            duration = seconds;
        }

        /**
         * Restarts the fade with this length.
         */
        public void setFadeOutDuration(float seconds) {
            fadeOutDuration = seconds;
            fadeLeft = seconds;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public void setAlphaMultiplier(float alpha) {
            alphaMultiplier = alpha;
        }

        public float getAlphaMultiplier() {
            return alphaMultiplier;
        }
    }
}
