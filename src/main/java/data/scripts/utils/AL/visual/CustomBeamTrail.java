/*
 * Renders a scrolling textured band along a live beam as a layered combat rendering plugin. Each
 * frame, advance checks that the beam is still in the engine, scrolls the texture, grows the node
 * list to fit the beam's length and lets each node update itself. render then builds one quad
 * strip, placing node i at i times nodeInterval along the beam. Subclasses shape the band by
 * returning, from createTrailNode, a TrailNode whose advance sets its colour and half width. The
 * list only grows, so a shortened beam keeps its extra nodes, and render clamps them to the end.
 */
package data.scripts.utils.AL.visual;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * A textured band drawn along a beam, through nodes placed every nodeInterval units from the
 * beam's start. Each node gives the band's half width and colour at its place. The constructor
 * registers the trail with the combat engine; it expires once the beam has left the engine.
 */
public class CustomBeamTrail extends BaseCombatLayeredRenderingPlugin {

    protected final BeamAPI beam;
    protected final SpriteAPI sprite;
    protected final List<TrailNode> nodes = new ArrayList<>();

    /**
     * Distance in world units between nodes; it also sets how many nodes advance creates, so it
     * must be positive.
     */
    protected float nodeInterval = 100f;
    /**
     * Texture coordinate step between neighbouring nodes: at 0.1, one texture length spans ten
     * nodes, which is 1000 units at the default interval.
     */
    protected float texPerNode = 0.1f;
    /**
     * Multiplies the beam's brightness in render; a product of 0 or below draws nothing.
     */
    protected float extraAlphaMult = 1f;
    protected float texScrollSpeedMultiplier = 1f;
    /**
     * Texture offset along the beam, moved by texScrollSpeedMultiplier per second.
     */
    protected float texOffset = 0f;
    /**
     * Set once the beam is gone and never cleared, after which isExpired tells the engine to drop
     * the plugin.
     */
    protected boolean expired = false;

    public CustomBeamTrail(CombatEngineLayers layer, BeamAPI beam, SpriteAPI sprite) {
        // layer is the inherited field that getActiveLayers returns, so the trail draws on this
        // one layer only.
        this.layer = layer;
        this.beam = beam;
        this.sprite = sprite;
        // Because the constructor registers the trail, creating one is enough to show it.
        Global.getCombatEngine().addLayeredRenderingPlugin(this);
    }

    /**
     * Makes the node for each new place along the beam; subclasses return their own node type.
     */
    public TrailNode createTrailNode() {
        // Called from advance each time one more node is needed, and always appended, so the node
        // at index i is the i-th from the beam's start.
        return new TrailNode();
    }

    public void setNodeInterval(float distance) {
        nodeInterval = distance;
    }

    public void setTexPerNode(float texUnits) {
        texPerNode = texUnits;
    }

    public void setExtraAlphaMult(float mult) {
        extraAlphaMult = mult;
    }

    /**
     * A negative multiplier scrolls the texture backwards.
     */
    public void setTexScrollSpeedMultiplier(float mult) {
        texScrollSpeedMultiplier = mult;
    }

    @Override
    public EnumSet<CombatEngineLayers> getActiveLayers() {
        return EnumSet.of(layer);
    }

    @Override
    public float getRenderRadius() {
        // Large enough never to be culled, whatever the beam's length.
        return 100000002;
    }

    @Override
    public boolean isExpired() {
        return expired;
    }

    @Override
    public void advance(float amount) {
        CombatEngineAPI engine = Global.getCombatEngine();
        // This check comes before the pause test, so a trail still expires while the game is
        // paused.
        if (!engine.getBeams().contains(beam)) {
            expired = true;
            return;
        }
        // Paused frames neither scroll the texture nor age the nodes, while render keeps drawing
        // the last state.
        if (engine.isPaused()) return;

        texOffset += texScrollSpeedMultiplier * amount;
        // One node at the start, one per interval, and one past the end so the band reaches it.
        int count = (int) (MathUtils.getDistance(beam.getFrom(), beam.getTo()) / nodeInterval) + 2;
        // Example: a 350-unit beam at interval 100 gives 3 + 2 = 5 nodes, placed at 0, 100, 200,
        // 300 and 350 (clamped from 400).
        while (nodes.size() < count) {
            nodes.add(createTrailNode());
        }
        for (int i = 0; i < nodes.size(); i++) {
            TrailNode node = nodes.get(i);
            node.elapsed += amount;
            // The index is passed so a subclass can vary width or colour along the beam.
            node.advance(amount, i);
        }
    }

    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
        float alphaMult = beam.getBrightness() * extraAlphaMult;
        // There is nothing to draw before the first advance, or while the beam is fully dim.
        if (nodes.isEmpty() || alphaMult <= 0f) return;

        Vector2f from = beam.getFrom();
        Vector2f to = beam.getTo();
        float length = MathUtils.getDistance(from, to);
        float angle = VectorUtils.getAngle(from, to);

        GL11.glPushMatrix();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        // Additive blending: each vertex colour, weighted by its alpha, is added to what is
        // already drawn, so overlapping parts brighten.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        sprite.bindTexture();

        // A quad strip joins consecutive left/right vertex pairs into quads, so each node after
        // the first adds one segment of the band.
        GL11.glBegin(GL11.GL_QUAD_STRIP);
        for (int i = 0; i < nodes.size(); i++) {
            TrailNode node = nodes.get(i);
            // Nodes past the beam's end (a shorter beam) sit on the end point.
            float dist = Math.min(i * nodeInterval, length);
            Vector2f center = MathUtils.getPointOnCircumference(from, dist, angle);
            // The left and right points lie radius away on either side, perpendicular to the beam,
            // so the band is twice radius wide.
            Vector2f left = MathUtils.getPointOnCircumference(center, node.radius, angle + 90f);
            Vector2f right = MathUtils.getPointOnCircumference(center, node.radius, angle - 90f);
            // u advances by texPerNode per node and shifts with the scroll; v runs from 0 on the
            // left edge to 1 on the right.
            float u = texOffset + i * texPerNode;

            // The colour values are cast to bytes, which glColor4ub reads as unsigned, so 0 to 255
            // keep their meaning.
            GL11.glColor4ub(
                    (byte) node.color.getRed(),
                    (byte) node.color.getGreen(),
                    (byte) node.color.getBlue(),
                    (byte) (node.color.getAlpha() * alphaMult));
            GL11.glTexCoord2f(u, 0f);
            GL11.glVertex2f(left.x, left.y);
            GL11.glTexCoord2f(u, 1f);
            GL11.glVertex2f(right.x, right.y);
        }
        GL11.glEnd();
        GL11.glPopMatrix();
    }

    /**
     * One place along the trail. elapsed grows by the frame time before each advance.
     */
    public static class TrailNode {
        protected float elapsed = 0f;
        /**
         * Default white; subclasses set colour and radius in advance.
         */
        protected Color color = Color.white;
        /**
         * Half width of the band at this node.
         */
        protected float radius = 0f;

        /**
         * Does nothing here, so a plain TrailNode keeps radius 0 and its band has no width;
         * subclasses override it to animate the node.
         */
        public void advance(float amount, int nodeNumber) {
        }
    }
}
