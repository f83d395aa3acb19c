/*
 * Combat debugging aids. log drops floating text at a map location. DebugRenderPlugin, once added
 * as a layered rendering plugin, labels every ship near the viewport each frame with its id, name,
 * alive/hulk/piece state and owner codes. Each ship keeps its own text object in custom data, so
 * text is built once per ship and then rewritten each frame.
 */
package data.scripts.utils.AL;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.ui.FontException;
import org.lazywizard.lazylib.ui.LazyFont;
import org.lazywizard.lazylib.ui.LazyFont.DrawableString;
import org.lwjgl.util.vector.Vector2f;

public class DebugUtils {
    
    /**
     * Log data in the combat of game.
     * <p> Display data at the designated location on the map through floating text.
     */
    public static void log(Vector2f loc, Object data) {
        // Floats are shown to two decimals; anything else goes through String.valueOf, so null
        // shows as "null".
        if (data instanceof Float) {
            Global.getCombatEngine()
                    .addFloatingText(loc, String.format("%.2f", data), 10, Color.white, null, 0, 0);
        } else {
            Global.getCombatEngine()
                    .addFloatingText(loc, String.valueOf(data), 10, Color.white, null, 0, 0);
        }
    }
    
    
    public static final class DebugRenderPlugin extends BaseCombatLayeredRenderingPlugin {
        /**
         * Static, so every plugin instance shares the one loaded font and each new instance
         * reloads it.
         */
        private static LazyFont FONT;
        
        public DebugRenderPlugin() {
            super(CombatEngineLayers.JUST_BELOW_WIDGETS);
            try {
                // Font loading errors are only printed; construction still succeeds.
                FONT = LazyFont.loadFont("graphics/fonts/orbitron24aa.fnt");
            } catch (final FontException ex) {
                ex.printStackTrace();
            }
        }
        
        @Override
        public void advance(float amount) {
        }
        
        @Override
        public float getRenderRadius() {
            // A very large radius makes the engine render this plugin whatever the camera
            // position.
            return 1000000;
        }
        
        @Override
        public void render(final CombatEngineLayers layer, final ViewportAPI viewport) {
            final CombatEngineAPI engine = Global.getCombatEngine();
            final Color positive = Misc.getPositiveHighlightColor();
            final Color negative = Misc.getNegativeHighlightColor();
            final Color high = Misc.getHighlightColor();
            
            Vector2f loc;
            DrawableString str;
            
            for (ShipAPI ship : engine.getShips()) {
                // Label sits on the ship's collision circle at 30 degrees, and drawing is skipped
                // unless that point is within 400 units of the viewport.
                loc = MathUtils.getPointOnCircumference(ship.getLocation(), ship.getCollisionRadius(), 30f);
                if (viewport.isNearViewport(loc, 400f)) {
                    // The DrawableString is cached per ship under "AL_debug" and reused across
                    // frames instead of being created each frame.
                    str = DataUtils.getData("AL_debug", ship);
                    if (str == null) {
                        str = FONT.createText();
                        str.setMaxWidth(400f);
                        str.setBaseColor(Color.white);
                        DataUtils.saveData("AL_debug", ship, str);
                    }
                    
                    // setText replaces the previous frame's text before the appends rebuild it.
                    str.setText("id: ");
                    str.append(ship.getId().substring(0, 10) + "... ", high);
                    str.append("\nname: ");
                    str.append(ship.getName() + " ", high);
                    str.append("\nisAlive: ");
                    boolean flag = ship.isAlive();
                    str.append(flag + " ", flag ? positive:negative);
                    str.append("\nisHulk: ");
                    flag = ship.isHulk();
                    str.append(flag + " ", flag ? positive:negative);
                    str.append("\nisPiece: ");
                    flag = ship.isPiece();
                    str.append(flag + " ", flag ? positive:negative);
                    str.append("\nOwner: ");
                    str.append(String.format("%s(%d) ", getOwnerString(ship.getOwner()), ship.getOwner()), high);
                    str.append("\nOriginalOwner: ");
                    str.append(String.format("%s(%d) ", getOwnerString(ship.getOriginalOwner()), ship.getOriginalOwner()), high);
                    str.draw(loc);
                }
            }
        }
        
        public String getOwnerString(int owner) {
            // Owner codes map as 0 Player, 1 Enemy, 100 Neutral; any other value gives "Null".
            if (owner == 0) return "Player";
            else if (owner == 1) return "Enemy";
            else if (owner == 100) return "Neutral";
            else return "Null";
        }
    }
}
