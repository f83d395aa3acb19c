// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

public interface BeamAPI {
    ShipAPI getSource();

    WeaponAPI getWeapon();

    DamageAPI getDamage();

    CombatEntityAPI getDamageTarget();

    boolean didDamageThisFrame();

    Vector2f getFrom();

    Vector2f getTo();

    Vector2f getRayEndPrevFrame();

    float getBrightness();

    float getWidth();

    void setWidth(float width);

    Color getCoreColor();

    void setCoreColor(Color color);

    Color getFringeColor();

    void setFringeColor(Color color);
}
