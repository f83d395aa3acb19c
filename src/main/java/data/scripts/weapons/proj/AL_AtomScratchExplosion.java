/*
 * Draws the rift-style blast when a proximity-detonated projectile goes off, scaled by a size
 * multiplier stored on the projectile that triggered it. The rift parameters start from the
 * standard set built by RiftCascadeMineExplosion and are then tuned before spawning.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ProximityExplosionEffect;
import com.fs.starfarer.api.impl.combat.NegativeExplosionVisual;
import com.fs.starfarer.api.impl.combat.RiftCascadeMineExplosion;

import java.awt.Color;

public class AL_AtomScratchExplosion implements ProximityExplosionEffect {

    /**
     * Custom-data key on the original projectile; the value stored under it must be a Float or the
     * cast below throws.
     */
    public static String SIZE_MULT_KEY = "core_sizeMultKey";

    @Override
    public void onExplosion(DamagingProjectileAPI explosion, DamagingProjectileAPI originalProjectile) {

        Float sizeMult = null;
        if (originalProjectile.getCustomData() != null) {
            sizeMult = (Float) originalProjectile.getCustomData().get(SIZE_MULT_KEY);
        }
        // With no custom data or no entry, the multiplier falls back to 1, so radius 25 and
        // thickness 50; a stored 2 gives 50 and 100.
        if (sizeMult == null) {
            sizeMult = 1f;
        }

        NegativeExplosionVisual.NEParams params = RiftCascadeMineExplosion.createStandardRiftParams("AL_atomscratch_minelayer", 25f * sizeMult);
        params.fadeOut = 1f;
        params.underglow = new Color(0, 33, 100, 100);
        params.thickness = 50f * sizeMult;
        RiftCascadeMineExplosion.spawnStandardRift(explosion, params);
    }

}
