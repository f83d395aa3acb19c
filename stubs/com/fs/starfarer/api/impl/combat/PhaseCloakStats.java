// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.combat;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

/** The phase cloak: the ship is phased while the effect is on (in, active or out), and no longer once it is off. */
public class PhaseCloakStats extends BaseShipSystemScript {
    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        // Only sets phased here; the game's phase cloak also changes the ship's time rate and
        // opacity.
        if (stats.getEntity() instanceof ShipAPI ship) ship.setPhased(state == State.IN || state == State.ACTIVE || state == State.OUT);
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        if (stats.getEntity() instanceof ShipAPI ship) ship.setPhased(false);
    }
}
