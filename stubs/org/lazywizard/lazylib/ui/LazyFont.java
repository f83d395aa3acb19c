// Stand-in for LazyLib's type, holding only what the mod calls.
package org.lazywizard.lazylib.ui;

import java.awt.Color;
import org.lwjgl.util.vector.Vector2f;

/** Bitmap font text: nothing is drawn here. */
public class LazyFont {
    /**
     * Ignores the path and never throws, unlike LazyLib, whose loadFont reads that font file.
     */
    public static LazyFont loadFont(String path) throws FontException {
        return new LazyFont();
    }

    public DrawableString createText() {
        return new DrawableString();
    }

    public static class DrawableString {
        public void setText(String text) {
        }

        public void append(String text) {
        }

        public void append(String text, Color color) {
        }

        public void setBaseColor(Color color) {
        }

        public void setMaxWidth(float width) {
        }

        public void draw(Vector2f location) {
        }
    }
}
