/*
 * Adapts the game's missile rift trail by overriding two hooks of RiftTrailEffect: the undercolour
 * is returned as given, and the base particle size is the parent's scaled by sizeMult. The rest,
 * including the loop sound loopId, is left to the parent.
 */
package data.scripts.utils.AL.visual;

import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.impl.combat.RiftTrailEffect;

import java.awt.Color;

/**
 * The rift trail of a missile, with its own undercolor and particles scaled by sizeMult.
 */
public class ExtendedRiftTrailEffect extends RiftTrailEffect {

    private final float sizeMult;
    private final Color undercolor;

    public ExtendedRiftTrailEffect(MissileAPI missile, float sizeMult, Color undercolor, String loopId) {
        super(missile, loopId);
        this.sizeMult = sizeMult;
        this.undercolor = undercolor;
    }

    @Override
    public Color getUndercolor() {
        return undercolor;
    }

    @Override
    public float getBaseParticleSize() {
        // A sizeMult of 2 doubles the parent's base size, and 1 leaves it unchanged.
        return super.getBaseParticleSize() * sizeMult;
    }
}
