// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

public interface DamageAPI {
    DamageType getType();

    float getBaseDamage();

    float getDamage();

    float getMultiplier();

    float getFluxComponent();

    boolean isDps();

    float getDpsDuration();

    MutableStat getModifier();

    MutableShipStatsAPI getStats();
}
