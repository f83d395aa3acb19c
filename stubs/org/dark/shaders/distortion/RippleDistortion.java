// Stand-in for GraphicsLib's type, holding only what the mod calls.
package org.dark.shaders.distortion;

import org.lwjgl.util.vector.Vector2f;

/** A distortion effect: its settings are not used, since nothing is drawn here. */
public class RippleDistortion {
    public RippleDistortion() {
    }

    public RippleDistortion(Vector2f location, Vector2f velocity) {
    }

    public void fadeInIntensity(float time) {
    }

    public void fadeOutIntensity(float time) {
    }

    public void fadeInSize(float time) {
    }

    public void fadeOutSize(float time) {
    }

    public void flip(boolean flip) {
    }

    public void setArc(float start, float end) {
    }

    public void setArcAttenuationWidth(float width) {
    }

    public void setCurrentFrame(float frame) {
    }

    public void setFrameRate(float rate) {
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
