// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.combat;

import com.fs.starfarer.api.combat.DamagingProjectileAPI;

import java.util.ArrayList;
import java.util.List;

public class RiftCascadeMineExplosion {
    public static NegativeExplosionVisual.NEParams createStandardRiftParams(String weaponId, float radius) {
        NegativeExplosionVisual.NEParams params = new NegativeExplosionVisual.NEParams();
        params.radius = radius;
        return params;
    }

    /** The rifts spawned, with their params; they are only drawn. */
    public static final List<NegativeExplosionVisual.NEParams> SPAWNED = new ArrayList<>();

    /**
     * Records the params in SPAWNED, while the game instead spawns a drawn rift into combat.
     */
    public static void spawnStandardRift(DamagingProjectileAPI explosion, NegativeExplosionVisual.NEParams params) {
        SPAWNED.add(params);
    }
}
