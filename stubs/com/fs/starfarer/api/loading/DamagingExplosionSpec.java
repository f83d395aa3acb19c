// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;

import java.awt.Color;

/** What an explosion spawned by the mod deals; the drawing settings are taken and dropped. */
public class DamagingExplosionSpec {
    private final float radius;
    private final float coreRadius;
    private final float maxDamage;
    private final float minDamage;
    private final CollisionClass collisionClass;
    private DamageType damageType = DamageType.ENERGY;
    private OnHitEffectPlugin effect;

    /**
     * duration and collisionClassByFighter are dropped as well, while the game's spec keeps them
     * and returns them through its getters.
     */
    public DamagingExplosionSpec(float duration, float radius, float coreRadius, float maxDamage, float minDamage,
                                 CollisionClass collisionClass, CollisionClass collisionClassByFighter,
                                 float particleSizeMin, float particleSizeRange, float particleDuration, int particleCount,
                                 Color particleColor, Color explosionColor) {
        this.radius = radius;
        this.coreRadius = coreRadius;
        this.maxDamage = maxDamage;
        this.minDamage = minDamage;
        this.collisionClass = collisionClass;
    }

    public float getRadius() {
        return radius;
    }

    public float getCoreRadius() {
        return coreRadius;
    }

    public float getMaxDamage() {
        return maxDamage;
    }

    public float getMinDamage() {
        return minDamage;
    }

    public CollisionClass getCollisionClass() {
        return collisionClass;
    }

    public DamageType getDamageType() {
        return damageType;
    }

    public void setDamageType(DamageType damageType) {
        this.damageType = damageType;
    }

    public OnHitEffectPlugin getEffect() {
        return effect;
    }

    public void setEffect(OnHitEffectPlugin effect) {
        this.effect = effect;
    }

    public void setShowGraphic(boolean showGraphic) {
    }

    public void setSoundSetId(String soundSetId) {
    }

    public void setUseDetailedExplosion(boolean useDetailedExplosion) {
    }

    public void setDetailedExplosionRadius(float detailedExplosionRadius) {
    }

    public void setDetailedExplosionFlashRadius(float detailedExplosionFlashRadius) {
    }

    public void setDetailedExplosionFlashDuration(float detailedExplosionFlashDuration) {
    }

    public void setDetailedExplosionFlashColorCore(Color detailedExplosionFlashColorCore) {
    }

    public void setDetailedExplosionFlashColorFringe(Color detailedExplosionFlashColorFringe) {
    }
}
