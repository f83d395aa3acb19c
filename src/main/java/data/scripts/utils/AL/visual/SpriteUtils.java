/*
 * Looks up sprites through the game's settings by category and key, with shortcuts for the fx
 * category and the mod's trail textures. The Name methods return the sprite name string, while the
 * Sprite methods return a SpriteAPI object.
 */
package data.scripts.utils.AL.visual;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.graphics.SpriteAPI;

/**
 * Sprites by their ids in settings.json's "graphics" section.
 */
public final class SpriteUtils {
    /**
     * Category keys in the graphics section; the trail keys below are all looked up under
     * CATEGORY_FX.
     */
    public static final String CATEGORY_FX = "fx";
    public static final String CATEGORY_PRELOAD_ICON = "AL_preloadIcon";
    public static final String SMOOTH_TRAIL = "AL_trail_smooth";
    public static final String ZAPPY_TRAIL = "AL_trail_zappy";
    public static final String ZAPPY2_TRAIL = "AL_trail_zappy2";

    public static String getSpriteName(String category, String key) {
        return Global.getSettings().getSpriteName(category, key);
    }

    public static SpriteAPI getFxSprite(String key) {
        return Global.getSettings().getSprite(CATEGORY_FX, key);
    }

    public static String getFxSpriteName(String key) {
        return getSpriteName(CATEGORY_FX, key);
    }

    /**
     * Uses the mod's own preload category rather than fx.
     */
    public static String getPreloadSpriteName(String key) {
        return getSpriteName(CATEGORY_PRELOAD_ICON, key);
    }

    public static SpriteAPI getSmoothTrailSprite() {
        return getFxSprite(SMOOTH_TRAIL);
    }

    public static SpriteAPI getZappyTrailSprite() {
        return getFxSprite(ZAPPY_TRAIL);
    }

    public static SpriteAPI getZappy2TrailSprite() {
        return getFxSprite(ZAPPY2_TRAIL);
    }
}
