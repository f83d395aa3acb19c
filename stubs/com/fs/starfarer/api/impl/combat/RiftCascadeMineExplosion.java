// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.combat;

import com.fs.starfarer.api.combat.DamagingProjectileAPI;

public class RiftCascadeMineExplosion {
    public static NegativeExplosionVisual.NEParams createStandardRiftParams(String weaponId, float radius) {
        NegativeExplosionVisual.NEParams params = new NegativeExplosionVisual.NEParams();
        params.radius = radius;
        return params;
    }

    /** The rift is only drawn, so nothing happens here. */
    public static void spawnStandardRift(DamagingProjectileAPI explosion, NegativeExplosionVisual.NEParams params) {
    }
}
