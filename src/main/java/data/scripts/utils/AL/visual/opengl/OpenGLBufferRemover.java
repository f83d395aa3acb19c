/*
 * Collects GL buffer and vertex-array ids from any thread and deletes them later, when checkRemove
 * runs on the thread that owns the GL context. VAO finalizers fill the two lists, and each new VAO
 * drains them first. Both lists are synchronized, so an add made during a drain waits until the
 * drain finishes.
 */
package data.scripts.utils.AL.visual.opengl;

import com.fs.starfarer.api.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class OpenGLBufferRemover {
    private static final Logger LOG = Global.getLogger(OpenGLBufferRemover.class);
    private static final List<Integer> bufferIdToRemove = Collections.synchronizedList(new ArrayList<>());
    private static final List<Integer> vaoIdToRemove = Collections.synchronizedList(new ArrayList<>());

    public static void registerRemoveBuffer(int id) {
        LOG.debug("Prepared remove for buffer " + id);
        bufferIdToRemove.add(id);
    }

    public static void registerRemoveVAO(int id) {
        LOG.debug("Prepared remove for buffer " + id);
        vaoIdToRemove.add(id);
    }

    // Deletes the queued buffers and vertex arrays; must run on the GL thread.
    public static void checkRemove() {
        // The unlocked isEmpty check avoids taking the lock when nothing is queued. Iterating a
        // synchronized list requires holding its lock, which also blocks new adds until clear
        // runs.
        if (!bufferIdToRemove.isEmpty()) {
            synchronized (bufferIdToRemove) {
                for (Integer id : bufferIdToRemove) {
                    LOG.debug("Removing buffer " + id);
                    GL15.glDeleteBuffers(id);
                }
                bufferIdToRemove.clear();
            }
        }
        if (!vaoIdToRemove.isEmpty()) {
            synchronized (vaoIdToRemove) {
                for (Integer id : vaoIdToRemove) {
                    LOG.debug("Removing vertex array " + id);
                    // Unbinds any vertex array before deleting, so the deleted id is not left
                    // bound.
                    GL20.glDisableVertexAttribArray(0);
                    GL30.glBindVertexArray(0);
                    GL30.glDeleteVertexArrays(id);
                }
                vaoIdToRemove.clear();
            }
        }
    }
}
