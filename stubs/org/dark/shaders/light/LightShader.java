// Stand-in for GraphicsLib's type, holding only what the mod calls.
package org.dark.shaders.light;

/** Dynamic lighting: the lights added are held, nothing is drawn. */
public class LightShader {
    public static final java.util.List<StandardLight> LIGHTS = new java.util.ArrayList<>();

    public static void addLight(StandardLight light) {
        LIGHTS.add(light);
    }

    public static void removeLight(StandardLight light) {
        LIGHTS.remove(light);
    }
}
