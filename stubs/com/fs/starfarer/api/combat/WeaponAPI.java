// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import org.lwjgl.util.vector.Vector2f;

public interface WeaponAPI {
    enum WeaponType {
        BALLISTIC, ENERGY, MISSILE;

        public String getDisplayName() {
            return name().charAt(0) + name().substring(1).toLowerCase();
        }
    }

    enum WeaponSize {
        SMALL, MEDIUM, LARGE
    }

    enum AIHints {
        PD
    }

    interface DerivedWeaponStatsAPI {
        float getBurstDamage();

        float getDamagePerShot();

        float getFluxPerDam();
    }

    String getId();

    WeaponType getType();

    WeaponSpecAPI getSpec();

    void ensureClonedSpec();

    WeaponSlotAPI getSlot();

    ShipAPI getShip();

    Vector2f getLocation();

    float getCurrAngle();

    void setCurrAngle(float angle);

    float getArcFacing();

    float distanceFromArc(Vector2f point);

    Vector2f getFirePoint(int barrel);

    float getRange();

    float getProjectileSpeed();

    float getCurrSpread();

    float getFluxCostToFire();

    DamageAPI getDamage();

    DerivedWeaponStatsAPI getDerivedStats();

    boolean hasAIHint(AIHints hint);

    boolean isDecorative();

    boolean isFiring();

    float getChargeLevel();

    float getCooldown();

    float getCooldownRemaining();

    void setRemainingCooldownTo(float cooldown);

    void setRefireDelay(float delay);

    boolean isDisabled();

    void disable();

    void disable(boolean permanent);

    void repair();

    EveryFrameWeaponEffectPlugin getEffectPlugin();

    AnimationAPI getAnimation();

    SpriteAPI getSprite();

    SpriteAPI getBarrelSpriteAPI();

    SpriteAPI getUnderSpriteAPI();

    boolean isRenderBarrelBelow();
}
