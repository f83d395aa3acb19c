// Stand-in for GraphicsLib's type, holding only what the mod calls.
package org.dark.shaders.util;

import com.fs.starfarer.api.combat.ShipAPI;

import java.util.ArrayList;
import java.util.List;

/** No GL here: shaders and buffers are reported unavailable, ids are 0 and sizes are 0. */
public class ShaderLib {
    private static final List<ShaderAPI> SHADERS = new ArrayList<>();

    public static void init() {
    }

    public static void addShaderAPI(ShaderAPI shader) {
        // Only held: shaders are never advanced or rendered here, unlike GraphicsLib, which drives
        // registered shaders every frame.
        SHADERS.add(shader);
    }

    public static boolean areShadersAllowed() {
        return false;
    }

    public static boolean areBuffersAllowed() {
        return false;
    }

    public static boolean useBufferCore() {
        return false;
    }

    public static boolean useBufferARB() {
        return false;
    }

    /** A GL program id; 0 = none. */
    public static int loadShader(String vertex, String fragment) {
        return 0;
    }

    public static String getProgramLogInfo(int program) {
        return "";
    }

    /** A GL framebuffer id; 0 = none. */
    public static int makeFramebuffer(int attachment, int texture, int width, int height, int level) {
        return 0;
    }

    public static int getAuxiliaryBufferId() {
        return 0;
    }

    public static int getAuxiliaryBufferTexture() {
        return 0;
    }

    public static int getInternalWidth() {
        return 0;
    }

    public static int getInternalHeight() {
        return 0;
    }

    public static float getVisibleU() {
        return 0f;
    }

    public static float getVisibleV() {
        return 0f;
    }

    public static void beginDraw(int id) {
    }

    public static void drawScreenQuad(float z) {
    }

    public static void exitDraw() {
    }

    public static void overrideShipTexture(ShipAPI ship, String id) {
    }
}
