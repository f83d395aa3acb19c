// Stand-in for the game engine's shield: on/off, arc from the ship's arc bonus, facing and flux per damage; colours held.
package standin;

import com.fs.starfarer.api.combat.ShieldAPI;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

/**
 * Shield of one Ship, which the ship's damage and command code read; toggleOn refuses while the
 * ship's flux tracker reports overload or venting.
 */
public class Shield implements ShieldAPI {
    public final Ship ship;
    public boolean on;
    public float baseArc = 180f, facing, radius, fluxPerDamage = 1f, innerRotationRate;
    public Color innerColor = Color.WHITE, ringColor = Color.WHITE;

    public Shield(Ship ship) {
        this.ship = ship;
        facing = ship.facing;
        radius = ship.collisionRadius;
    }

    @Override public boolean isOn() { return on; }
    @Override public boolean isOff() { return !on; }
    @Override public void toggleOn() { if (!ship.flux.isOverloadedOrVenting()) on = true; }
    @Override public void toggleOff() { on = false; }
    @Override public Vector2f getLocation() { return ship.location; }
    @Override public float getFacing() { return facing; }
    @Override public float getArc() { return ship.stats.getShieldArcBonus().computeEffective(baseArc); }
    /**
     * Gives the full arc as soon as the shield is on, where the game's shield unfolds and its
     * active arc grows over time.
     */
    @Override public float getActiveArc() { return on ? getArc() : 0f; }

    @Override
    public boolean isWithinArc(Vector2f point) {
        if (point == null) return true;
        float angle = VectorUtils.getAngle(ship.location, point);
        return Math.abs(MathUtils.getShortestRotation(facing, angle)) <= getActiveArc() / 2f;
    }

    @Override public float getRadius() { return radius; }
    @Override public void setRadius(float radius, String innerSpriteName, String outerSpriteName) { this.radius = radius; }
    @Override public float getInnerRotationRate() { return innerRotationRate; }
    @Override public void setInnerRotationRate(float rate) { innerRotationRate = rate; }
    @Override public Color getInnerColor() { return innerColor; }
    @Override public void setInnerColor(Color color) { innerColor = color; }
    @Override public Color getRingColor() { return ringColor; }
    @Override public void setRingColor(Color color) { ringColor = color; }
}
