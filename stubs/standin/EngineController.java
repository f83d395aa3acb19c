// Stand-in for the game engine's engine controller: the movement commands of the current frame; flame changes held.
package standin;

import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EngineController implements ShipEngineControllerAPI {
    public final List<ShipEngineAPI> engines = new ArrayList<>();
    /** Movement commands given this frame; cleared at the end of each frame. */
    public final EnumSet<ShipCommand> commands = EnumSet.noneOf(ShipCommand.class);
    public final Map<Object, float[]> extendedFlames = new HashMap<>();
    public final Map<Object, Color> fadedColors = new HashMap<>();
    public boolean forcedAccelerating;

    @Override public List<ShipEngineAPI> getShipEngines() { return engines; }
    @Override public boolean isAccelerating() { return forcedAccelerating || commands.contains(ShipCommand.ACCELERATE); }
    @Override public boolean isAcceleratingBackwards() { return commands.contains(ShipCommand.ACCELERATE_BACKWARDS); }
    @Override public boolean isDecelerating() { return commands.contains(ShipCommand.DECELERATE); }
    @Override public boolean isStrafingLeft() { return commands.contains(ShipCommand.STRAFE_LEFT); }
    @Override public boolean isStrafingRight() { return commands.contains(ShipCommand.STRAFE_RIGHT); }
    @Override public boolean isTurningLeft() { return commands.contains(ShipCommand.TURN_LEFT); }
    @Override public boolean isTurningRight() { return commands.contains(ShipCommand.TURN_RIGHT); }
    @Override public void forceShowAccelerating() { forcedAccelerating = true; }

    @Override
    public void extendFlame(Object key, float extendLengthFraction, float extendWidthFraction, float extendGlowFraction) {
        extendedFlames.put(key, new float[]{extendLengthFraction, extendWidthFraction, extendGlowFraction});
    }

    @Override
    public void fadeToOtherColor(Object key, Color engineColor, Color contrailColor, float effectLevel, float maxBlend) {
        // Only the engine colour is kept; the contrail colour, effect level and blend are dropped,
        // though the game uses them to tint engines and contrails.
        fadedColors.put(key, engineColor);
    }

    /**
     * Does nothing here; the game sets the flame of that engine slot to the level.
     */
    @Override public void setFlameLevel(Object engineSlot, float level) { }

    /** End of a frame: the commands and forced flags of this frame are dropped. */
    public void endFrame() {
        commands.clear();
        forcedAccelerating = false;
    }
}
