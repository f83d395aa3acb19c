/*
 * OpenGL helpers for masked sprite drawing, plus a deprecated vertex-array wrapper. renderMask
 * uses the stencil buffer: the callback's renderMask pass marks pixels above an alpha threshold,
 * then renderSprite draws only on those pixels, all inside a push and pop of every attribute.
 * renderMaskWithBlend reaches a similar result through destination alpha and blend factors, with
 * callbacks supplying the two sprites. DrawArraysBundle keeps direct float buffers for one
 * glDrawArrays call and can be stored by key in the combat engine's custom data.
 */
package data.scripts.utils.AL.visual;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.util.Misc;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class OpenGLUtils {
    /**
     * couldBlockRender treats any alpha below this as invisible.
     */
    private static final float ALPHA_DEVIATION = 0.001f;

    //用于渲染遮罩效果的回调接口，包含 renderMask 和 renderSprite 两个方法。这些方法将由实现类提供具体的渲染逻辑
    public interface MaskRenderer {
        void renderMask();
        void renderSprite();
    }

    //用于渲染带有混合操作的遮罩效果：updateMask 用于更新遮罩，而 updateSprite 用于更新被遮罩的精灵
    public interface BlendMaskRenderer {
        /**
         * Each callback returns a sprite to draw at the center point; renderMaskWithBlend
         * overrides its blend function.
         */
        SpriteAPI updateMask();
        SpriteAPI updateSprite();
    }
    public static final Vector2f TEXTURE_CENTER = new Vector2f(0.5f, 0.5f);

    //renderMask 方法：渲染遮罩效果，通过设置 OpenGL 遮罩缓冲区、透明度阈值等参数，将遮罩效果渲染到指定的区域。
    public static void renderMask(MaskRenderer renderer, float threshold) {
        // store GL variables
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        // Requires a stencil buffer; the stencil is cleared to 0 below, so marks from earlier
        // calls do not carry over.
        GL11.glEnable(GL11.GL_STENCIL_TEST);

        // disable parts of GL drawing pipeline
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColorMask(false, false, false, false);

        // populate stencil buffer with black pixels above the threshold
        GL11.glStencilFunc(GL11.GL_ALWAYS, 0x10, 0xFF);
        // REPLACE in the depth-pass case writes 0x10 for every mask fragment that survives the
        // alpha test set below.
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
        GL11.glStencilMask(0xFF);

        GL11.glClearStencil(0);
        GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);

        GL11.glEnable(GL11.GL_ALPHA_TEST);
        // Mask fragments with alpha at or below the threshold are discarded and leave the stencil
        // at 0; threshold 0.5 keeps only the more opaque part.
        GL11.glAlphaFunc(GL11.GL_GREATER, threshold);

        // draw mask sprite
        renderer.renderMask();

        // enable drawing of colors
        GL11.glColorMask(true, true, true, true);
        GL11.glDisable(GL11.GL_ALPHA_TEST);

        // tell stencil buffer to only let new black pixels through
        GL11.glStencilFunc(GL11.GL_EQUAL, 0x10, 0xFF);
        // Stencil writes are off now, so the sprite pass cannot change the mask.
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
        GL11.glStencilMask(0x00);

        renderer.renderSprite();

        // restore GL variables
        GL11.glDisable(GL11.GL_STENCIL_TEST);
        // Popping restores the state saved at the start, including depth test, color mask and
        // stencil settings.
        GL11.glPopAttrib();
    }

    //renderMaskWithBlend 方法：通过混合函数实现遮罩效果
    public static void renderMaskWithBlend(BlendMaskRenderer renderer, Vector2f cLoc, float mRadius, boolean hasGlow) {
        //仅绘制alpha通道
        GL11.glColorMask(false, false, false, true);
        GL11.glPushMatrix();
        GL11.glTranslatef(cLoc.x, cLoc.y, 0f);
        float size = mRadius * 2;
        Misc.renderQuadAlpha(0f-size/2f-1f, 0f-size/2f-1f, size+2f, size+2f, Misc.zeroColor, 0f);
        GL11.glPopMatrix();

        SpriteAPI maskSprite = renderer.updateMask();
        // ONE, ZERO replaces destination alpha with the mask sprite's alpha wherever the sprite
        // covers.
        maskSprite.setBlendFunc(GL11.GL_ONE, GL11.GL_ZERO);
        maskSprite.renderAtCenter(cLoc.x, cLoc.y);

        //仅绘制RGB通道
        GL11.glColorMask(true, true, true, false);
        SpriteAPI maskedGlow = renderer.updateSprite();
        // The source is scaled by destination alpha, so the glow shows in proportion to the mask;
        // the destination is either added weighted by source alpha (hasGlow) or kept where mask
        // alpha is low.
        maskedGlow.setBlendFunc(GL11.GL_DST_ALPHA, hasGlow ? GL11.GL_SRC_ALPHA : GL11.GL_ONE_MINUS_DST_ALPHA);
        // Alpha writes stay off when this returns; the color mask is not restored here.
        maskedGlow.renderAtCenter(cLoc.x, cLoc.y);
    }
    //判断在指定的 alpha 值下是否有可能阻塞渲染
    public static boolean couldBlockRender(float alpha) {
        return alpha < ALPHA_DEVIATION;
    }

    /**
     * Holds up to three direct buffers and a primitive mode for one glDrawArrays call; the setters
     * return this for chaining.
     */
    @Deprecated
    public static class DrawArraysBundle {
        private FloatBuffer vertexBuffer, texCoordBuffer, colorBuffer;
        private int numVertices = -1;
        private int mode;

        public DrawArraysBundle(int mode) {
            this.mode = mode;
        }

        public DrawArraysBundle setVertexBuffer(float[] vertex) {
            // Two floats per vertex, so 8 floats give 4 vertices.
            numVertices = vertex.length / 2;
            this.vertexBuffer = setFloatBufferData(vertex, vertexBuffer, 2);
            return this;
        }

        public DrawArraysBundle setTexCoordBuffer(float[] texCoord) {
            texCoordBuffer = setFloatBufferData(texCoord, texCoordBuffer, 2);
            return this;
        }

        public DrawArraysBundle setColorBuffer(float[] color) {
            colorBuffer = setFloatBufferData(color, colorBuffer, 4);
            return this;
        }

        /**
         * The first call allocates a buffer of exactly val.length floats; later calls must pass
         * the same length or a RuntimeException is thrown, and put then flip rewrites it from
         * position 0.
         */
        private FloatBuffer setFloatBufferData(float[] val, FloatBuffer buffer, int scale) {
            int newLimit = val.length;
            if (buffer == null) {
                buffer = BufferUtils.createFloatBuffer(newLimit);
                buffer.put(val).flip();
            } else {
                if (newLimit != buffer.limit())
                    throw new RuntimeException("Wrong buffer length.");
                buffer.put(val).flip();
            }
            return buffer;
        }

        public void draw() {
            enableAndSetPointer(vertexBuffer, GL11.GL_VERTEX_ARRAY, 2);
            enableAndSetPointer(texCoordBuffer, GL11.GL_TEXTURE_COORD_ARRAY, 2);
            enableAndSetPointer(colorBuffer, GL11.GL_COLOR_ARRAY, 4);

            // Only the buffers that were set are enabled, but all three client states are disabled
            // afterward.
            GL11.glDrawArrays(mode, 0, numVertices);

            disablePointer(GL11.GL_VERTEX_ARRAY);
            disablePointer(GL11.GL_TEXTURE_COORD_ARRAY);
            disablePointer(GL11.GL_COLOR_ARRAY);
        }

        private void enableAndSetPointer(FloatBuffer buffer, int pointer, int size) {
            if (buffer != null) {
                GL11.glEnableClientState(pointer);
                switch (pointer) {
                    case GL11.GL_VERTEX_ARRAY:
                        GL11.glVertexPointer(size, 0, buffer);
                        break;
                    case GL11.GL_COLOR_ARRAY:
                        GL11.glColorPointer(size, 0, buffer);
                        break;
                    case GL11.GL_TEXTURE_COORD_ARRAY:
                        GL11.glTexCoordPointer(size, 0, buffer);
                        break;
                }
            }
        }

        private void disablePointer(int pointer) {
            GL11.glDisableClientState(pointer);
        }

        @Deprecated
        public static void pushAttrib(boolean vertexArray, boolean texCoordArray) {
            // Saves client vertex-array state so popAttrib can restore it after the arrays are
            // enabled.
            GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
            if (vertexArray) {
                GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
            }
            if (texCoordArray) {
                GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            }
        }

        @Deprecated
        public static void popAttrib() {
            GL11.glPopClientAttrib();
        }

        public void save(String key) {
            // Stores this bundle in the combat engine's custom data; get casts whatever is under
            // the key and returns null if the key is absent.
            Global.getCombatEngine().getCustomData().put(key, this);
        }

        public static DrawArraysBundle get(String key) {
            return (DrawArraysBundle) Global.getCombatEngine().getCustomData().get(key);
        }
    }

}
