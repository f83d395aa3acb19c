// Stand-in for MagicLib's type, holding only what the mod calls.
package data.scripts.util;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import java.awt.Color;
import org.lwjgl.util.vector.Vector2f;

/** Flare drawing: nothing is drawn here. */
public class MagicLensFlare {
    public static void createSharpFlare(CombatEngineAPI engine, ShipAPI ship, Vector2f point, float f1, float f2,
                                        float f3, Color color1, Color color2) {
    }
}
