// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.List;
import java.util.Map;

public interface CombatEngineAPI {
    Map<String, Object> getCustomData();

    ShipAPI getPlayerShip();

    boolean isPaused();

    boolean isUIAutopilotOn();

    CombatDamageData getDamageData();

    float getElapsedInLastFrame();

    float getTotalElapsedTime(boolean includePaused);

    MutableStat getTimeMult();

    ViewportAPI getViewport();

    CombatFleetManagerAPI getFleetManager(int owner);

    List<ShipAPI> getShips();

    List<DamagingProjectileAPI> getProjectiles();

    List<MissileAPI> getMissiles();

    List<CombatEntityAPI> getAsteroids();

    List<BeamAPI> getBeams();

    CollisionGridAPI getAllObjectGrid();

    boolean isEntityInPlay(CombatEntityAPI entity);

    void removeEntity(CombatEntityAPI entity);

    void addPlugin(EveryFrameCombatPlugin plugin);

    void removePlugin(EveryFrameCombatPlugin plugin);

    void addLayeredRenderingPlugin(CombatLayeredRenderingPlugin plugin);

    void maintainStatusForPlayerShip(Object key, String spriteName, String title, String data, boolean isDebuff);

    CombatEntityAPI spawnProjectile(ShipAPI ship, WeaponAPI weapon, String weaponId, Vector2f point, float angle,
                                    Vector2f shipVelocity);

    DamagingProjectileAPI spawnDamagingExplosion(DamagingExplosionSpec spec, ShipAPI source, Vector2f location);

    DamagingProjectileAPI spawnDamagingExplosion(DamagingExplosionSpec spec, ShipAPI source, Vector2f location,
                                                 boolean canDamageSource);

    void applyDamage(CombatEntityAPI target, Vector2f point, float damageAmount, DamageType damageType, float empAmount,
                     boolean bypassShields, boolean dealsSoftFlux, ShipAPI source);

    void applyDamage(CombatEntityAPI target, Vector2f point, float damageAmount, DamageType damageType, float empAmount,
                     boolean bypassShields, boolean dealsSoftFlux, ShipAPI source, boolean playSound);

    void applyDamageModifiersToSpawnedProjectileWithNullWeapon(ShipAPI source, WeaponAPI.WeaponType type,
                                                               boolean beam, DamageAPI damage);

    void headInDirectionWithoutTurning(MissileAPI missile, float facing, float desiredSpeed);

    EmpArcEntityAPI spawnEmpArc(ShipAPI damageSource, Vector2f point, CombatEntityAPI pointAnchor,
                                CombatEntityAPI empTarget, DamageType damageType, float damage, float empDamage,
                                float maxRange, String impactSoundId, float thickness, Color fringe, Color core);

    EmpArcEntityAPI spawnEmpArcPierceShields(ShipAPI damageSource, Vector2f point, CombatEntityAPI pointAnchor,
                                             CombatEntityAPI empTarget, DamageType damageType, float damage,
                                             float empDamage, float maxRange, String impactSoundId, float thickness,
                                             Color fringe, Color core);

    EmpArcEntityAPI spawnEmpArcVisual(Vector2f from, CombatEntityAPI fromAnchor, Vector2f to, CombatEntityAPI toAnchor,
                                      float thickness, Color fringe, Color core);

    void spawnExplosion(Vector2f loc, Vector2f vel, Color color, float size, float duration);

    void addFloatingText(Vector2f loc, String text, float size, Color color, CombatEntityAPI attachedTo,
                         float flashFrequency, float flashDuration);

    void addFloatingDamageText(Vector2f loc, float damage, Color color, CombatEntityAPI attachedTo,
                               CombatEntityAPI damageSource);

    void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color);

    void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float rampUpFraction,
                        float duration, Color color);

    void addSmoothParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color);

    void addSmoothParticle(Vector2f loc, Vector2f vel, float size, float brightness, float rampUpFraction,
                           float duration, Color color);

    void addSmokeParticle(Vector2f loc, Vector2f vel, float size, float opacity, float duration, Color color);

    void addNebulaParticle(Vector2f loc, Vector2f vel, float size, float endSizeMult, float rampUpFraction,
                           float fullBrightnessFraction, float duration, Color color);

    void addNebulaSmokeParticle(Vector2f loc, Vector2f vel, float size, float endSizeMult, float rampUpFraction,
                                float fullBrightnessFraction, float duration, Color color);

    void addNegativeNebulaParticle(Vector2f loc, Vector2f vel, float size, float endSizeMult, float rampUpFraction,
                                   float fullBrightnessFraction, float duration, Color color);

    void addSwirlyNebulaParticle(Vector2f loc, Vector2f vel, float size, float endSizeMult, float rampUpFraction,
                                 float fullBrightnessFraction, float duration, Color color, boolean expandAsSqrt);
}
