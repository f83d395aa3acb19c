// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.MissileSpecAPI;

import java.util.EnumSet;

public interface MissileAPI extends DamagingProjectileAPI {
    MissileSpecAPI getSpec();

    void setWeaponSpec(String weaponId);

    void setMissileAI(MissileAIPlugin ai);

    ShipEngineControllerAPI getEngineController();

    void giveCommand(ShipCommand command);

    float getAcceleration();

    float getMaxSpeed();

    float getMaxTurnRate();

    float getMaxFlightTime();

    void setMaxFlightTime(float maxFlightTime);

    void setFlightTime(float flightTime);

    boolean isFizzling();

    boolean isMirv();

    void flameOut();

    void fadeOutThenIn(float duration);

    void setEmpResistance(int empResistance);

    void setEccmChanceOverride(float eccmChance);

    void setNoMineFFConcerns(boolean noMineFFConcerns);

    void addDamagedAlready(ShipAPI ship);

    EnumSet<CombatEngineLayers> getActiveLayers();
}
