/*
 * Ship system script that cuts all damage the ship takes and forces its shield up while active.
 * Each frame it scales the hull, armor, EMP and shield damage-taken multipliers by the effect
 * level and raises shield unfold speed tenfold. An off shield is switched on, and further toggling
 * is blocked for that frame. unapply removes the stat modifiers.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import data.scripts.utils.AL.Constants;

public class AL_SeparationOfObsessionStats extends BaseShipSystemScript {
    public static Object KEY_SHIP = new Object();
    public static float INCOMING_DAMAGE_MULT = 0.1f;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        ShipAPI ship = null;
        if (stats.getEntity() instanceof ShipAPI) {
            ship = (ShipAPI) stats.getEntity();

            if (ship != null) {
                ship.setJitterShields(false);
                ship.setJitterUnder(KEY_SHIP, Constants.SOLID_PURPLE_0, effectLevel, 15, 0f, 15f);

                // Interpolates from 1 down to INCOMING_DAMAGE_MULT: at effect level 1 the ship
                // takes 10% damage, and at 0.5 it takes 1 − 0.9 × 0.5 = 55%.
                float mult = 1f - (1f - INCOMING_DAMAGE_MULT) * effectLevel;
                stats.getHullDamageTakenMult().modifyMult(id, mult);
                stats.getArmorDamageTakenMult().modifyMult(id, mult);
                stats.getEmpDamageTakenMult().modifyMult(id, mult);
                stats.getShieldDamageTakenMult().modifyMult(id, mult);

                // A tenfold unfold rate makes a forced-on shield cover the ship almost at once.
                stats.getShieldUnfoldRateMult().modifyMult(id, 10.0f);

                if (ship.getShield() != null) {
                    if (ship.getShield().isOff()) {
                        ship.getShield().toggleOn();
                    }
                    // The block lasts one frame, so it holds only because apply repeats it every
                    // frame; the AI flag likewise keeps the AI from dropping shields.
                    ship.blockCommandForOneFrame(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK);
                    ShipwideAIFlags flags = ship.getAIFlags();
                    if (flags != null)
                        flags.setFlag(ShipwideAIFlags.AIFlags.KEEP_SHIELDS_ON, 1f);
                }

            }
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        stats.getHullDamageTakenMult().unmodify(id);
        stats.getArmorDamageTakenMult().unmodify(id);
        stats.getEmpDamageTakenMult().unmodify(id);
        stats.getShieldDamageTakenMult().unmodify(id);
        stats.getShieldUnfoldRateMult().unmodify(id);
    }

    @Override
    public ShipSystemStatsScript.StatusData getStatusData(int index, ShipSystemStatsScript.State state, float effectLevel) {
        // Defers to the base class status rows.
        return super.getStatusData(index, state, effectLevel);
    }
}
