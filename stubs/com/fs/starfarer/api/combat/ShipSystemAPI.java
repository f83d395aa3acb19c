// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.ShipSystemSpecAPI;

public interface ShipSystemAPI {
    enum SystemState {
        IDLE, IN, ACTIVE, OUT, COOLDOWN
    }

    String getId();

    ShipSystemSpecAPI getSpecAPI();

    SystemState getState();

    boolean isOn();

    boolean isActive();

    boolean isChargedown();

    boolean isCoolingDown();

    float getEffectLevel();

    float getCooldown();

    float getCooldownRemaining();

    void setCooldownRemaining(float remaining);

    int getAmmo();

    boolean isOutOfAmmo();
}
