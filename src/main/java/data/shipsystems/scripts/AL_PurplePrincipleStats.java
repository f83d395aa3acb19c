/*
 * Ship system script that swaps a carrier between two fighter-support modes, STRIKE and BOMB, once
 * per activation. It applies the chosen mode's buff to the carrier's own fighters only while the
 * system sits idle and the carrier is neither overloaded nor venting. apply runs every frame: it
 * flips the mode on the first non-idle frame, ramps a shared 0-to-1 level, then calls one buff
 * method and the opposite reset method so that only one mode's modifiers stay on the fighters. The
 * fighter list is rebuilt on each call by scanning every ship in combat. The current mode is
 * published per carrier in a static map for getMode.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.loading.WingRole;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AL_PurplePrincipleStats extends BaseShipSystemScript {
    private final static Color STRIKE_COLOR = new Color(255, 50, 0, 75);
    private final static float STRIKE_DAMAGE_INCREASE = 33f;
    private final static Object STRIKE_KEY = new Object();
    private final static Color STRIKE_UNDER_COLOR = new Color(150, 50, 255, 125);

    private final static float RAMP_UP_TIME = .25f;

    private final static Object SPEED_KEY = new Object();
    private final static Color SPEED_COLOR = new Color(50, 50, 255, 125);
    private final static float SPEED_MANEUVERABILITY_INCREASE = 50f;
    private final static float SPEED_SPEED_INCREASE = 25f;
    private final static Color SPEED_UNDER_COLOR = new Color(0, 50, 255, 75);

    /**
     * Keyed weakly by carrier and rewritten at the end of every apply call; a carrier whose apply
     * never ran has no entry.
     */
    private final static Map<ShipAPI, PrincipleMode> currMode = new WeakHashMap();

    /**
     * Latch that makes the mode flip exactly once per activation, even though apply sees several
     * IN, ACTIVE and OUT frames; it is cleared on the first frame outside those states.
     */
    private boolean changed = false;
    /**
     * Buff strength from 0 to 1. It is zeroed on each mode flip and only grows while idle, so
     * leaving idle for overload or venting keeps the ramped value rather than restarting it.
     */
    private float level = 0f;
    private PrincipleMode mode = PrincipleMode.STRIKE;

    private ShipAPI ship = null;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, ShipSystemStatsScript.State state, float effectLevel) {
        // Cached so getStatusData, which receives no stats, can read the carrier's flux state.
        ship = (ShipAPI) stats.getEntity();
        if (ship == null) return;
        // A dead carrier strips both buffs from its surviving fighters and skips the mode logic.
        if (!ship.isAlive()) {
            resetBoom(stats, id);
            resetStrike(stats, id);
            return;
        }

        CombatEngineAPI engine = Global.getCombatEngine();
        float amount = engine.getElapsedInLastFrame();

        // Any non-idle phase counts as using the system.
        if ((state == ShipSystemStatsScript.State.IN) || (state == ShipSystemStatsScript.State.ACTIVE) || (state == ShipSystemStatsScript.State.OUT)) {
            if (!changed) {
                changed = true;
                switch (mode) {
                    case BOMB:
                        mode = PrincipleMode.STRIKE;
                        break;
                    case STRIKE:
                        mode = PrincipleMode.BOMB;
                        break;
                    default:
                        mode = PrincipleMode.STRIKE;
                        break;
                }
                // Restarting the ramp makes the new mode's buff fade in instead of switching on at
                // full strength.
                level = 0f;
            }
        } else {
            changed = false;
        }

        if (state == ShipSystemStatsScript.State.IDLE && !ship.getFluxTracker().isOverloadedOrVenting()) {
            // The ramp takes RAMP_UP_TIME seconds of frame time: at 1/60 s per frame each frame
            // adds about 0.067, so level reaches 1 after 15 frames.
            level = Math.min(1f, level + (amount / RAMP_UP_TIME));
            // Buffing one mode and resetting the other in the same frame clears the previous
            // mode's modifiers right after a switch.
            switch (mode) {
                case STRIKE:
                    buffStrike(stats, id);
                    resetBoom(stats, id);
                    break;
                case BOMB:
                    buffBoom(stats, id);
                    resetStrike(stats, id);
                    break;
                default:
                    buffBoom(stats, id);
                    resetStrike(stats, id);
                    break;
            }
        } else {
            // While the system is in use, or the carrier is overloaded or venting, all fighter
            // buffs are removed.
            resetBoom(stats, id);
            resetStrike(stats, id);
        }
        currMode.put(ship, mode);
    }

    @Override
    public String getInfoText(ShipSystemAPI system, ShipAPI ship) {
        // Shows the mode name, which after an activation is already the newly selected mode.
        return mode.name;
    }

    @Override
    public StatusData getStatusData(int index, ShipSystemStatsScript.State state, float effectLevel) {
        if (ship == null) return null;

        // Rows mirror the buff formulas with the same level. At level 1, STRIKE gives a 1.33
        // damage factor shown with at most one decimal, +8% speed (25 × 0.33 = 8.25) and +17%
        // maneuverability (50 × 0.33 = 16.5, rounded up).
        if (state == ShipSystemStatsScript.State.IDLE && !ship.getFluxTracker().isOverloadedOrVenting()) {
            switch (mode) {
                case STRIKE:
                    if (index == 0) {
                        return new StatusData(Misc.getRoundedValueMaxOneAfterDecimal(1f + (STRIKE_DAMAGE_INCREASE * level / 100)) + "x " + Constants.sys_i18n.get("pp_f0"), false);
                    }
                    if (index == 1) {
                        return new StatusData("+" + Math.round(SPEED_SPEED_INCREASE * level * .33f) + "% " + Constants.sys_i18n.get("pp_f1"), false);
                    }
                    if (index == 2) {
                        return new StatusData("+" + Math.round(SPEED_MANEUVERABILITY_INCREASE * level * .33f) + "% " + Constants.sys_i18n.get("pp_f2"), false);
                    }
                    return null;
                // Covers BOMB; its rows show the base bomber bonus, +25% and +50% at full level,
                // not the doubled value given to returning bombers.
                default:
                    if (index == 0) {
                        return new StatusData("+" + Math.round(SPEED_SPEED_INCREASE * level) + "% " + Constants.sys_i18n.get("pp_b0"), false);
                    }
                    if (index == 1) {
                        return new StatusData("+" + Math.round(SPEED_MANEUVERABILITY_INCREASE * level) + "% " + Constants.sys_i18n.get("pp_b1"), false);
                    }
                    return null;
            }
        }
        return null;
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        // Runs both resets so neither mode's modifiers outlive the system.
        resetBoom(stats, id);
        resetStrike(stats, id);
    }

    //
    // Private Methods
    //
    private void buffStrike(MutableShipStatsAPI stats, String id) {
        if (ship == null) return;

        float level = this.level;
        float jitterLevel = level;
        float jitterRangeBonus = 6f * level;

        List<ShipAPI> fighters = getFighters(ship);
        for (ShipAPI fighter : fighters) {

            if (fighter.isHulk()) {
                continue;
            }

            // Only the leader of each non-bomber wing is buffed; the other wing members keep their
            // normal stats. getWing is non-null here because getFighters keeps only fighters that
            // have a wing.
            if (fighter.getWing().getLeader() == fighter && !fighter.getWing().getRole().equals(WingRole.BOMBER)) {

                MutableShipStatsAPI fStats = fighter.getMutableStats();
                // The damage factor is 1 + 0.33 × level, e.g. 1.165 at level 0.5. The same id is
                // reused each frame, so modifyMult replaces the earlier value instead of stacking.
                fStats.getBallisticWeaponDamageMult().modifyMult(id, 1f + (STRIKE_DAMAGE_INCREASE * level / 100));
                fStats.getEnergyWeaponDamageMult().modifyMult(id, 1f + (STRIKE_DAMAGE_INCREASE * level / 100));
                fStats.getMissileWeaponDamageMult().modifyMult(id, 1f + (STRIKE_DAMAGE_INCREASE * level / 100));

                // Speed and handling bonuses here are a third of the BOMB bonuses: 8.25% speed and
                // 16.5% handling at full level.
                fStats.getMaxSpeed().modifyPercent(id, SPEED_SPEED_INCREASE * level * .33f);
                fStats.getMaxTurnRate().modifyPercent(id, SPEED_MANEUVERABILITY_INCREASE * level * .33f);
                fStats.getAcceleration().modifyPercent(id, SPEED_MANEUVERABILITY_INCREASE * level * .33f);
                fStats.getDeceleration().modifyPercent(id, SPEED_MANEUVERABILITY_INCREASE * level * .33f);
                fStats.getTurnAcceleration().modifyPercent(id, SPEED_MANEUVERABILITY_INCREASE * level * .33f);

                //extra effects
                fighter.setJitterUnder(STRIKE_KEY, STRIKE_UNDER_COLOR, jitterLevel, 2, 0f, jitterRangeBonus * 2f);
                fighter.setJitter(STRIKE_KEY, STRIKE_COLOR, jitterLevel, 2, 0f, 0f + jitterRangeBonus);
                // Engine color fades between the two strike colors, with a blend of 0.7 × level.
                fighter.getEngineController().fadeToOtherColor(STRIKE_KEY, STRIKE_UNDER_COLOR, STRIKE_COLOR, level, 0.7f * level);

            }
        }
    }

    private void resetStrike(MutableShipStatsAPI stats, String id) {
        if (ship == null) return;

        List<ShipAPI> fighters = getFighters(ship);
        for (ShipAPI fighter : fighters) {
            if (fighter.isHulk()) {
                continue;
            }

            // Resets only the leader of a non-bomber wing, matching the buff condition; the empty
            // branch skips every other fighter.
            ShipAPI leader = fighter.getWingLeader();
            if (leader != null) {
                if (leader != fighter) {
                } else if (!fighter.getWing().getRole().equals(WingRole.BOMBER)) {
                    MutableShipStatsAPI fStats = fighter.getMutableStats();

                    // Turns the leader's weapon glow off for every weapon type.
                    fighter.setWeaponGlow(0f, Misc.setAlpha(STRIKE_UNDER_COLOR, 255), EnumSet.allOf(WeaponAPI.WeaponType.class));

                    fStats.getBallisticWeaponDamageMult().unmodify(id);
                    fStats.getEnergyWeaponDamageMult().unmodify(id);
                    fStats.getMissileWeaponDamageMult().unmodify(id);
                    fStats.getMaxSpeed().unmodify(id);
                    fStats.getMaxTurnRate().unmodify(id);
                    fStats.getAcceleration().unmodify(id);
                    fStats.getDeceleration().unmodify(id);
                    fStats.getTurnAcceleration().unmodify(id);
                }
            }
        }
    }

    private void buffBoom(MutableShipStatsAPI stats, String id) {
        if (ship == null) return;

        float level = this.level;
        float jitterLevel = level;
        float jitterRangeBonus = 7f * level;

        List<ShipAPI> fighters = getFighters(ship);
        for (ShipAPI fighter : fighters) {
            if (fighter.isHulk()) {
                continue;
            }

            // Every fighter in a bomber-role wing is buffed, not only the leaders.
            if (fighter.getWing().getRole().equals(WingRole.BOMBER)) {

                MutableShipStatsAPI fStats = fighter.getMutableStats();

                // returning bombers get a doubled bonus
                float f = 1f;
                if (fighter.getWing().isReturning(fighter)) {
                    f = 2f;
                }
                // At level 1 a bomber on its attack run gets +25% speed and +50% handling; a
                // returning one gets +50% and +100%.
                fStats.getMaxSpeed().modifyPercent(id, SPEED_SPEED_INCREASE * level * f);
                fStats.getMaxTurnRate().modifyPercent(id, SPEED_MANEUVERABILITY_INCREASE * level * f);
                fStats.getAcceleration().modifyPercent(id, SPEED_MANEUVERABILITY_INCREASE * level * f);
                fStats.getDeceleration().modifyPercent(id, SPEED_MANEUVERABILITY_INCREASE * level * f);
                fStats.getTurnAcceleration().modifyPercent(id, SPEED_MANEUVERABILITY_INCREASE * level * f);

                fighter.getEngineController().extendFlame(SPEED_KEY, 0.25f, 0.5f, 0.5f);
                fighter.setJitterUnder(SPEED_KEY, SPEED_COLOR, jitterLevel, 5, 0f, jitterRangeBonus);
                fighter.setJitter(SPEED_KEY, SPEED_UNDER_COLOR, jitterLevel, 4, 0f, jitterRangeBonus * 1.5f);
            }
        }
    }

    private void resetBoom(MutableShipStatsAPI stats, String id) {
        if (ship == null) return;

        List<ShipAPI> fighters = getFighters(ship);
        for (ShipAPI fighter : fighters) {
            if (fighter.isHulk()) {
                continue;
            }

            // Uses the same bomber-role test as buffBoom, so every fighter buffBoom could have
            // touched is cleared.
            if (fighter.getWing().getRole().equals(WingRole.BOMBER)) {

                MutableShipStatsAPI fStats = fighter.getMutableStats();
                fStats.getMaxSpeed().unmodify(id);
                fStats.getMaxTurnRate().unmodify(id);
                fStats.getAcceleration().unmodify(id);
                fStats.getDeceleration().unmodify(id);
                fStats.getTurnAcceleration().unmodify(id);
            }
        }
    }

    //
    // Public Methods
    //
    public static PrincipleMode getMode(ShipAPI ship) {
        // Returns null for a carrier whose apply has never run.
        return currMode.get(ship);
    }

    public static List<ShipAPI> getFighters(ShipAPI ship) {
        // Scans all ships in the engine on every call, and apply may call it twice per frame;
        // hulks are included and skipped by the callers.
        List<ShipAPI> result = new ArrayList(30);

        List<ShipAPI> allShips = Global.getCombatEngine().getShips();
        for (ShipAPI other : allShips) {
            if (other.isFighter()) {
                if (other.getWing() != null) {
                    // Fighters are matched by their wing's source ship, so every wing launched
                    // from this carrier counts.
                    if (other.getWing().getSourceShip() == ship) {
                        result.add(other);
                    }
                }
            }
        }
        return result;
    }

    //
    // Public Enumerator
    //
    public enum PrincipleMode {

        /**
         * The stored name is what getInfoText shows.
         */
        BOMB("BOMB"),
        STRIKE("STRIKE");

        final String name;

        private PrincipleMode(String name) {
            this.name = name;
        }
    }
}
