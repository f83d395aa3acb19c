// Stand-in for LazyLib's type, holding only what the mod calls.
package org.lazywizard.lazylib.combat.entities;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import java.util.HashMap;
import java.util.Map;
import org.lwjgl.util.vector.Vector2f;

/** A bare point in combat (e.g. an EMP arc end): no size, no mass, no hitpoints, owned by no side. */
public class SimpleEntity implements CombatEntityAPI {
    private static final int NO_OWNER = 100;

    private final Map<String, Object> customData = new HashMap<>();
    private final Vector2f location;
    private final Vector2f velocity = new Vector2f();
    private float facing = 0f;
    private float angularVelocity = 0f;

    /** Keeps the given vector as its location. */
    public SimpleEntity(Vector2f location) {
        this.location = location;
    }

    @Override
    public Map<String, Object> getCustomData() {
        return customData;
    }

    @Override
    public void setCustomData(String key, Object data) {
        customData.put(key, data);
    }

    @Override
    public void removeCustomData(String key) {
        customData.remove(key);
    }

    @Override
    public Vector2f getLocation() {
        return location;
    }

    @Override
    public Vector2f getVelocity() {
        return velocity;
    }

    @Override
    public float getFacing() {
        return facing;
    }

    @Override
    public void setFacing(float facing) {
        this.facing = facing;
    }

    @Override
    public float getAngularVelocity() {
        return angularVelocity;
    }

    @Override
    public void setAngularVelocity(float angularVelocity) {
        this.angularVelocity = angularVelocity;
    }

    @Override
    public float getCollisionRadius() {
        return 0f;
    }

    @Override
    public float getMass() {
        return 0f;
    }

    @Override
    public CollisionClass getCollisionClass() {
        return CollisionClass.NONE;
    }

    @Override
    public int getOwner() {
        return NO_OWNER;
    }

    @Override
    public float getHitpoints() {
        return 0f;
    }

    @Override
    public float getMaxHitpoints() {
        return 0f;
    }

    @Override
    public float getHullLevel() {
        return 0f;
    }

    @Override
    public ShieldAPI getShield() {
        return null;
    }

    @Override
    public boolean isExpired() {
        return false;
    }
}
