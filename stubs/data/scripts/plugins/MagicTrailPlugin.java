// Stand-in for MagicLib's type, holding only what the mod calls.
package data.scripts.plugins;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import java.awt.Color;
import org.lwjgl.util.vector.Vector2f;

/** Trail drawing: trail pieces are neither kept nor drawn here; only the ids are real. */
public class MagicTrailPlugin {
    private static float lastId = 0f;

    /** A fresh id for a new trail. */
    public static float getUniqueID() {
        return ++lastId;
    }

    public static void AddTrailMemberSimple(CombatEntityAPI entity, float id, SpriteAPI sprite, Vector2f position,
                                            float f1, float f2, float f3, float f4, Color color,
                                            float f5, float f6, float f7, float f8, boolean additive) {
    }

    public static void AddTrailMemberAdvanced(CombatEntityAPI entity, float id, SpriteAPI sprite, Vector2f position,
                                              float f1, float f2, float f3, float f4, float f5, float f6, float f7,
                                              Color color1, Color color2, float f8, float f9, float f10, float f11,
                                              boolean additive, float f12, float f13, float f14,
                                              Object o1, Object o2, Object o3, float f15) {
    }
}
