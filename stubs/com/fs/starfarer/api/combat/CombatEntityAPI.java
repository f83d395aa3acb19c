// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

import java.util.Map;

public interface CombatEntityAPI {
    Map<String, Object> getCustomData();

    void setCustomData(String key, Object data);

    void removeCustomData(String key);

    Vector2f getLocation();

    Vector2f getVelocity();

    float getFacing();

    void setFacing(float facing);

    float getAngularVelocity();

    void setAngularVelocity(float angularVelocity);

    float getCollisionRadius();

    float getMass();

    CollisionClass getCollisionClass();

    int getOwner();

    float getHitpoints();

    float getMaxHitpoints();

    float getHullLevel();

    ShieldAPI getShield();

    boolean isExpired();
}
