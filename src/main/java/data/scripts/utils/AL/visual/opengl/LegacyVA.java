/*
 * Draws 2D geometry with fixed-function client-side vertex arrays. Each setter copies a float
 * array into a direct FloatBuffer, using two floats per vertex for positions and texture
 * coordinates and four for colors. draw points GL at whichever buffers are set, calls glDrawArrays
 * with the stored mode, and then disables the arrays. The buffers live in Java memory, so no GL
 * objects need deleting. Instances can be stored in the combat engine's custom data by id and
 * fetched back later.
 */
package data.scripts.utils.AL.visual.opengl;

import com.fs.starfarer.api.Global;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class LegacyVA implements DBO {
    private FloatBuffer vertexBuffer, texCoordBuffer, colorBuffer;
    /**
     * numVertices is the vertex array length divided by two, so an odd length drops the last
     * float; for example, 9 floats give 4 vertices. mode is the primitive type passed to
     * glDrawArrays.
     */
    private int numVertices = -1, mode;

    public LegacyVA(int mode) {
        this.mode = mode;
    }

    @Override
    public LegacyVA setVertexBuffer(float[] data) {
        // Vertex in 2D
        numVertices = data.length / 2;
        vertexBuffer = setFloatBufferData(data, vertexBuffer, 2);
        return this;
    }

    @Override
    public LegacyVA setTexCoordBuffer(float[] data) {
        // Texture in 2D
        texCoordBuffer = setFloatBufferData(data, texCoordBuffer, 2);
        return this;
    }

    @Override
    public LegacyVA setColorBuffer(float[] data) {
        // Color in 4D
        colorBuffer = setFloatBufferData(data, colorBuffer, 4);
        return this;
    }

    /**
     * The first call allocates a buffer sized to the array, and that size is then fixed. Later
     * arrays must have exactly buffer.limit() floats, or a RuntimeException is thrown; for
     * example, 8 floats and then 10 throws. flip resets the position to 0 and sets the limit to
     * the length, so GL reads from the start.
     */
    private FloatBuffer setFloatBufferData(float[] data, FloatBuffer buffer, int num) {
        // TODO: Check data length as well.
        int length = data.length;
        if (buffer == null) {
            buffer = BufferUtils.createFloatBuffer(length);
            buffer.put(data).flip();
        } else {
            if (length != buffer.limit()) {
                throw new RuntimeException("Wrong buffer length.");
            } else {
                buffer.put(data).flip();
            }
        }

        return buffer;
    }

    /**
     * Don't forget to push attrib and pop attrib before calling this.
     */
    @Override
    public void draw() {
        // Set data in.
        enableAndSetPointer(vertexBuffer, GL11.GL_VERTEX_ARRAY, 2);
        enableAndSetPointer(texCoordBuffer, GL11.GL_TEXTURE_COORD_ARRAY, 2);
        enableAndSetPointer(colorBuffer, GL11.GL_COLOR_ARRAY, 4);

        // Draw all triangles.
        GL11.glDrawArrays(mode, 0, numVertices);

        // Turn off focus.
        disablePointer(GL11.GL_VERTEX_ARRAY);
        disablePointer(GL11.GL_TEXTURE_COORD_ARRAY);
        disablePointer(GL11.GL_COLOR_ARRAY);
    }

    @Override
    public void cleanUp() {
        // Managed by JVM
    }

    /**
     * An array is enabled only when its buffer has been set. Stride 0 means the components are
     * packed back to back.
     */
    private void enableAndSetPointer(FloatBuffer data, int pointer, int values) {
        if (data != null) {
            GL11.glEnableClientState(pointer);
            switch (pointer) {
                case GL11.GL_VERTEX_ARRAY:
                    GL11.glVertexPointer(values, 0, data);
                    break;
                case GL11.GL_COLOR_ARRAY:
                    GL11.glColorPointer(values, 0, data);
                    break;
                case GL11.GL_TEXTURE_COORD_ARRAY:
                    GL11.glTexCoordPointer(values, 0, data);
                    break;
            }
        }
    }

    private void disablePointer(int pointer) {
        GL11.glDisableClientState(pointer);
    }

    /**
     * Saves the client vertex-array state and then optionally enables the vertex and texture
     * arrays. It must be paired with popAttrib, which restores the saved state.
     */
    @Deprecated
    public static void pushAttrib(boolean vertex, boolean texture) {
        GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
        if (vertex) {
            GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        }
        if (texture) {
            GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        }
    }

    @Deprecated
    public static void popAttrib() {
        GL11.glPopClientAttrib();
    }

    /**
     * Stores this instance under id in the current combat engine's custom data, replacing any
     * earlier value. get casts the stored value back and returns null when the id is absent.
     */
    public void save(String id) {
        Global.getCombatEngine().getCustomData().put(id, this);
    }

    public static LegacyVA get(String id) {
        return (LegacyVA) Global.getCombatEngine().getCustomData().get(id);
    }
}
