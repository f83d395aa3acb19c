// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.WeaponAPI;
import org.lwjgl.util.vector.Vector2f;

import java.util.List;

public interface WeaponSpecAPI {
    String getWeaponName();

    WeaponAPI.WeaponType getType();

    WeaponAPI.WeaponSize getSize();

    float getMaxRange();

    /** A {@link ProjectileSpecAPI} or a {@link MissileSpecAPI}. */
    Object getProjectileSpec();

    List<Vector2f> getTurretFireOffsets();

    String getTurretSpriteName();
}
