// Stand-in for GraphicsLib's type, holding only what the mod calls.
package org.dark.shaders.light;

/** Dynamic lighting: nothing is drawn here. */
public class LightShader {
    public static void addLight(StandardLight light) {
    }

    public static void removeLight(StandardLight light) {
    }
}
