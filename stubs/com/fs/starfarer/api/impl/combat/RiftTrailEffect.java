// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.combat;

import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.MissileAPI;

import java.awt.Color;

public class RiftTrailEffect extends BaseEveryFrameCombatPlugin {
    protected MissileAPI missile;
    protected String loopId;

    public RiftTrailEffect(MissileAPI missile, String loopId) {
        this.missile = missile;
        this.loopId = loopId;
    }

    public Color getUndercolor() {
        return Color.white;
    }

    public float getBaseParticleSize() {
        return 1f;
    }
}
