/*
 * Maneuvering system that, while active, raises top speed, acceleration, deceleration, turning and
 * flux dissipation, with the acceleration, deceleration and turn-acceleration gains scaled by
 * effect level. All modifiers share the given id, so unapply removes every one at once.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

public class AL_FluxManeuver extends BaseShipSystemScript {
    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effect) {
        // During wind-down only top speed and turn rate are dropped; the acceleration,
        // deceleration, turn-acceleration and dissipation bonuses stay until unapply.
        if (state == ShipSystemStatsScript.State.OUT) {
            stats.getMaxSpeed().unmodify(id);
            stats.getMaxTurnRate().unmodify(id);
        } else {
            stats.getMaxSpeed().modifyFlat(id, 100f);
            // At effect 0.5 this is +500% acceleration and deceleration, while the flat speed,
            // turn-rate and dissipation bonuses are not scaled.
            stats.getAcceleration().modifyPercent(id, 1000f * effect);
            stats.getDeceleration().modifyPercent(id, 1000f * effect);
            stats.getTurnAcceleration().modifyFlat(id, 40f * effect);
            stats.getTurnAcceleration().modifyPercent(id, 200f * effect);
            stats.getMaxTurnRate().modifyFlat(id, 3f);
            stats.getMaxTurnRate().modifyPercent(id, 50f);
            stats.getFluxDissipation().modifyPercent(id, 100f);
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        stats.getMaxSpeed().unmodify(id);
        stats.getMaxTurnRate().unmodify(id);
        stats.getTurnAcceleration().unmodify(id);
        stats.getAcceleration().unmodify(id);
        stats.getDeceleration().unmodify(id);
        stats.getFluxDissipation().unmodify(id);
    }

    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        if (index == 0) {
            return new StatusData("Flux dissipation increase by 100%", false);
        } else if (index == 1) {
            return new StatusData("Mobility increase", false);
        }

        return null;
    }
}
