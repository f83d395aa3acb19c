// Stand-in for GraphicsLib's type, holding only what the mod calls.
package org.dark.shaders.distortion;

/** Screen distortion: nothing is drawn here. */
public class DistortionShader {
    public static void addDistortion(RippleDistortion distortion) {
    }

    public static void addDistortion(WaveDistortion distortion) {
    }

    public static void removeDistortion(WaveDistortion distortion) {
    }
}
