// Stand-in for MagicLib's type, holding only what the mod calls.
package data.scripts.util;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import java.awt.Color;
import org.lwjgl.util.vector.Vector2f;

/** Sprite drawing: nothing is drawn here. */
public class MagicRender {
    public static void battlespace(SpriteAPI sprite, Vector2f loc, Vector2f vel, Vector2f v1, Vector2f v2,
                                   float f1, float f2, Color color, boolean b1, float f3, float f4, float f5) {
    }

    public static void objectspace(SpriteAPI sprite, CombatEntityAPI anchor, Vector2f v1, Vector2f v2,
                                   Vector2f v3, Vector2f v4, float f1, float f2, boolean b1, Color color,
                                   boolean b2, float f3, float f4, float f5, boolean b3) {
    }
}
