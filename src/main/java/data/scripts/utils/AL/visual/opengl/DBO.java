/*
 * Chainable setters load vertex, texture and color floats; draw renders them and cleanUp releases
 * them.
 */
package data.scripts.utils.AL.visual.opengl;

/**
 * Draw Buffer Object
 */
public interface DBO {
    void draw();
    void cleanUp();

    DBO setVertexBuffer(float[] data);
    DBO setTexCoordBuffer(float[] data);
    DBO setColorBuffer(float[] data);
}
