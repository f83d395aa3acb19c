// Stand-in for GraphicsLib's type, holding only what the mod calls.
package org.dark.shaders.distortion;

import org.lwjgl.util.vector.Vector2f;

/** A distortion effect: only the fading state is kept, since nothing is drawn here. */
public class WaveDistortion {
    private boolean fading = false;

    public WaveDistortion(Vector2f location, Vector2f velocity) {
    }

    public boolean isFading() {
        return fading;
    }

    public void fadeInIntensity(float time) {
    }

    public void fadeOutIntensity(float time) {
        fading = true;
    }

    public void fadeInSize(float time) {
    }

    public void fadeOutSize(float time) {
        fading = true;
    }

    public void flip(boolean flip) {
    }

    public void setAutoFadeIntensityTime(float time) {
    }

    public void setAutoFadeSizeTime(float time) {
    }

    public void setIntensity(float intensity) {
    }

    public void setLifetime(float lifetime) {
    }

    public void setLocation(Vector2f location) {
    }

    public void setSize(float size) {
    }
}
