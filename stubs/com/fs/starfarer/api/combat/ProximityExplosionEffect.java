// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

public interface ProximityExplosionEffect {
    void onExplosion(DamagingProjectileAPI explosion, DamagingProjectileAPI originalProjectile);
}
