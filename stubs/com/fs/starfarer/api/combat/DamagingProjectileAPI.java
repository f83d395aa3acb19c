// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import org.lwjgl.util.vector.Vector2f;

public interface DamagingProjectileAPI extends CombatEntityAPI {
    ShipAPI getSource();

    void setSource(ShipAPI source);

    void setOwner(int owner);

    WeaponAPI getWeapon();

    String getProjectileSpecId();

    ProjectileSpecAPI getProjectileSpec();

    DamageAPI getDamage();

    float getDamageAmount();

    float getBaseDamageAmount();

    DamageType getDamageType();

    CombatEntityAPI getDamageTarget();

    boolean didDamage();

    boolean isFading();

    float getBrightness();

    float getElapsed();

    float getMoveSpeed();

    Vector2f getSpawnLocation();
}
