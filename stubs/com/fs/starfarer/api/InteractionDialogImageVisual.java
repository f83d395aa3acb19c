// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api;

/** An image shown in a dialog's visual panel. */
public class InteractionDialogImageVisual {
    public final String spriteCategory;
    public final String spriteKey;
    public final float width;
    public final float height;

    public InteractionDialogImageVisual(String spriteCategory, String spriteKey, float width, float height) {
        this.spriteCategory = spriteCategory;
        this.spriteKey = spriteKey;
        this.width = width;
        this.height = height;
    }
}
