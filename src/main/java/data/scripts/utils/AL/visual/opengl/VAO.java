/*
 * Draws 2D geometry through a GL vertex array object that uses one buffer per attribute. Index 0
 * holds vertices (2 floats), index 1 texture coordinates (2) and index 2 colors (4). Each setter
 * creates its buffer on first use, records the attribute layout in the vertex array, and then
 * uploads the data. draw enables attribute 0 plus whichever of 1 and 2 have buffers. GL objects
 * are freed either by cleanUp or, after garbage collection, through the finalizer queueing them to
 * OpenGLBufferRemover.
 */
package data.scripts.utils.AL.visual.opengl;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class VAO implements DBO {
    /**
     * An id of zero means that buffer has not been created yet. vertexCount is the number of
     * vertex floats divided by two.
     */
    private int mode, vaoId, vertexCount, vertexVboId, texCoordVboId, colorVboId;
    private FloatBuffer cachedBuffer;

    public VAO(int mode) {
        // Deletes the ids that finalizers of collected instances have queued, since GL calls are
        // allowed here.
        OpenGLBufferRemover.checkRemove();
        this.mode = mode;
        vaoId = GL30.glGenVertexArrays();
    }

    @Override
    public VAO setVertexBuffer(float[] data) {
        vertexCount = data.length / 2;
        if (vertexVboId == 0) {
            vertexVboId = createVBO(0, 2);
        }

        setDataVBO(data, vertexVboId);

        return this;
    }

    @Override
    public VAO setTexCoordBuffer(float[] data) {
        if (texCoordVboId == 0) {
            texCoordVboId = createVBO(1, 2);
        }

        setDataVBO(data, texCoordVboId);

        return this;
    }

    @Override
    public VAO setColorBuffer(float[] data) {
        if (colorVboId == 0) {
            colorVboId = createVBO(2, 4);
        }

        setDataVBO(data, colorVboId);

        return this;
    }

    /**
     * The vertex array and the buffer must both be bound when glVertexAttribPointer runs, because
     * the vertex array records which buffer feeds the attribute. Offset and stride 0 mean tightly
     * packed floats.
     */
    private int createVBO(int index, int size) {
        int id = GL15.glGenBuffers();
        GL30.glBindVertexArray(vaoId);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, id);
        GL20.glVertexAttribPointer(index, size, GL11.GL_FLOAT, false, 0, 0L);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        // Unbind this VAO.
        GL30.glBindVertexArray(0);

        return id;
    }

    /**
     * A single staging buffer serves all three attributes: it is reused when large enough and
     * replaced when not. With capacity 12 and 8 floats, clear, put and flip leave the limit at 8,
     * so exactly 8 floats are uploaded. glBufferData copies the data and reallocates the store, so
     * array lengths may change between calls.
     */
    private void setDataVBO(float[] data, int id) {
        if (cachedBuffer != null &&
                cachedBuffer.capacity() >= data.length)
            cachedBuffer.clear();
        else
            cachedBuffer = BufferUtils.createFloatBuffer(data.length);

        cachedBuffer.put(data).flip();

        // Assume VBO created.
        GL30.glBindVertexArray(vaoId);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, id);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, cachedBuffer, GL15.GL_DYNAMIC_DRAW);
        // Unbind the VBO.
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        // Unbind this VAO.
        GL30.glBindVertexArray(0);
    }

    /**
     * Don't forget to push attrib and pop attrib before calling this.
     */
    @Override
    public void draw() {
        // Turn on VAO
        GL30.glBindVertexArray(vaoId);

        // Turn on attributes.
        GL20.glEnableVertexAttribArray(0);
        if (texCoordVboId != 0)
            GL20.glEnableVertexAttribArray(1);
        if (colorVboId != 0)
            GL20.glEnableVertexAttribArray(2);

        // Draw VAO.
        GL11.glDrawArrays(mode, 0, vertexCount);

        // Turn off attributes.
        GL20.glDisableVertexAttribArray(2);
        GL20.glDisableVertexAttribArray(1);
        GL20.glDisableVertexAttribArray(0);

        // Unbind this VAO.
        GL30.glBindVertexArray(0);
    }

    @Override
    public void cleanUp() {
        // Remove all buffers.
        GL20.glDisableVertexAttribArray(0);
        GL30.glBindVertexArray(0);
        GL30.glDeleteVertexArrays(vaoId);

        if (vertexVboId != 0)
            GL15.glDeleteBuffers(vertexVboId);
        if (texCoordVboId != 0)
            GL15.glDeleteBuffers(texCoordVboId);
        if (colorVboId != 0)
            GL15.glDeleteBuffers(colorVboId);
        vaoId = vertexVboId = texCoordVboId = colorVboId = 0;
    }

    /**
     * The ids are queued rather than deleted because the finalizer thread has no GL context. Zero
     * ids, from unused attributes or an earlier cleanUp, are queued too, and GL ignores zero in
     * deletes.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenGLBufferRemover.registerRemoveBuffer(vertexVboId);
        OpenGLBufferRemover.registerRemoveBuffer(texCoordVboId);
        OpenGLBufferRemover.registerRemoveBuffer(colorVboId);
        OpenGLBufferRemover.registerRemoveVAO(vaoId);
    }
}
