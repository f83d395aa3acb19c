// Stand-in for the game engine's weapon slot: a turret at the ship's centre unless set otherwise.
package standin;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import org.lwjgl.util.vector.Vector2f;

public class WeaponSlot implements WeaponSlotAPI {
    public float arc = 360f, angle;
    public boolean builtIn, decorative, hardpoint, hidden, stationModule, systemSlot;

    /**
     * Always the ship's centre in this stub, unlike the game, which adds the slot's offset turned
     * by the ship's facing.
     */
    @Override public Vector2f computePosition(ShipAPI ship) { return new Vector2f(ship.getLocation()); }
    @Override public float computeMidArcAngle(ShipAPI ship) { return ship.getFacing() + angle; }
    @Override public float getArc() { return arc; }
    @Override public boolean isBuiltIn() { return builtIn; }
    @Override public boolean isDecorative() { return decorative; }
    @Override public boolean isHardpoint() { return hardpoint; }
    @Override public boolean isHidden() { return hidden; }
    @Override public boolean isStationModule() { return stationModule; }
    @Override public boolean isSystemSlot() { return systemSlot; }
    @Override public boolean isTurret() { return !hardpoint && !hidden; }
}
