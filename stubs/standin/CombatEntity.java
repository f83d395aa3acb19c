// Stand-in for the game engine's combat entities: the fields every ship, projectile and arc holds.
package standin;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import org.lwjgl.util.vector.Vector2f;

import java.util.HashMap;
import java.util.Map;

public abstract class CombatEntity implements CombatEntityAPI {
    public final Map<String, Object> customData = new HashMap<>();
    public Vector2f location = new Vector2f(), velocity = new Vector2f();
    public float facing, angularVelocity, collisionRadius = 10f, mass = 1f, hitpoints = 1f, maxHitpoints = 1f;
    public int owner;
    public CollisionClass collisionClass = CollisionClass.PROJECTILE_NO_FF;
    public boolean expired;

    /** Moves by the velocity over the frame. */
    public void move(float amount) {
        location.x += velocity.x * amount;
        location.y += velocity.y * amount;
        facing += angularVelocity * amount;
    }

    @Override public Map<String, Object> getCustomData() { return customData; }
    @Override public void setCustomData(String key, Object data) { customData.put(key, data); }
    @Override public void removeCustomData(String key) { customData.remove(key); }
    @Override public Vector2f getLocation() { return location; }
    @Override public Vector2f getVelocity() { return velocity; }
    @Override public float getFacing() { return facing; }
    @Override public void setFacing(float facing) { this.facing = facing; }
    @Override public float getAngularVelocity() { return angularVelocity; }
    @Override public void setAngularVelocity(float angularVelocity) { this.angularVelocity = angularVelocity; }
    @Override public float getCollisionRadius() { return collisionRadius; }
    @Override public float getMass() { return mass; }
    @Override public CollisionClass getCollisionClass() { return collisionClass; }
    @Override public int getOwner() { return owner; }
    @Override public float getHitpoints() { return hitpoints; }
    @Override public float getMaxHitpoints() { return maxHitpoints; }
    @Override public float getHullLevel() { return maxHitpoints <= 0 ? 0f : hitpoints / maxHitpoints; }
    /**
     * Always null in this stub, so nothing built on it has a shield, while the game returns the
     * ship's shield when the ship has one.
     */
    @Override public ShieldAPI getShield() { return null; }
    @Override public boolean isExpired() { return expired; }
}
