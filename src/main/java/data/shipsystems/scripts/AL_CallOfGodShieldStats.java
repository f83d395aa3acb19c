/*
 * Shield system whose shield absorbs hits better the harder the ship is pressed. apply()
 * recomputes an absorption multiplier each frame from the flux level and the hull sizes of nearby
 * enemies, turns it into a shield damage reduction, and spawns ambient particles in the shield's
 * inner colour. getStatusData() reports the multiplier last computed by apply(), and unapply()
 * removes the stat changes made under the same id.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.MyMath;

import java.awt.Color;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_CallOfGodShieldStats extends BaseShipSystemScript {
    /**
     * Last computed absorption multiplier; it stays 1 until apply() runs on a shielded ship.
     */
    private float damageTakenMultiplier = 1;

    private static final float MIN_TAKEN_FACTOR = 6f, MAX_TAKEN_FACTOR = 9f;
    private static final float EXTRA_FACTOR_SECT = 0.5f, EXTRA_FACTOR_MAX_STRENGTH = 16;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        float factor = 0.6f;
        // Baseline cut of up to 60 percent; for a shielded ship, the later modifyMult under the
        // same id replaces it.
        stats.getShieldDamageTakenMult().modifyMult(id, 1 - factor * effectLevel);
        stats.getShieldUpkeepMult().modifyMult(id, 0);

        if (stats.getEntity() != null && stats.getEntity() instanceof ShipAPI) {
            ShipAPI ship = (ShipAPI) stats.getEntity();
            if (ship.getShield() != null) {
                // Ranges from 6 at zero flux to 9 at full flux and full effect.
                damageTakenMultiplier = MIN_TAKEN_FACTOR + (MAX_TAKEN_FACTOR - MIN_TAKEN_FACTOR) * ship.getFluxTracker().getFluxLevel() * effectLevel;

                CombatEngineAPI engine = Global.getCombatEngine();

                float amount = engine.getElapsedInLastFrame();

                float radius = ship.getShield().getRadius();
                List<ShipAPI> inside = AIUtils.getNearbyEnemies(ship, radius * 6f);
                float maxStrength = 0;
                // Enemy weights by hull size are fighter 0.5, frigate 1, destroyer 2, cruiser 4
                // and capital 8; any other size adds nothing.
                for (ShipAPI otherShip : inside) {
                    switch (otherShip.getHullSpec().getHullSize()) {
                        case FIGHTER:
                            maxStrength += 0.5f;
                            break;
                        case FRIGATE:
                            maxStrength += 1;
                            break;
                        case DESTROYER:
                            maxStrength += 2;
                            break;
                        case CRUISER:
                            maxStrength += 4;
                            break;
                        case CAPITAL_SHIP:
                            maxStrength += 8;
                            break;
                    }
                }

                // An enemy weight of 16 or more adds the full 50 percent. For example, flux 0.5 at
                // full effect gives 7.5, and a cruiser plus two destroyers (weight 8) raises that
                // by 25 percent to 9.375.
                damageTakenMultiplier *= (1 + EXTRA_FACTOR_SECT * Math.min(maxStrength / EXTRA_FACTOR_MAX_STRENGTH, 1));

                // At full effect the shield takes 1/multiplier of incoming damage, so 9.375 gives
                // about 0.107.
                float finalFactor = (1 - 1 / damageTakenMultiplier);

                stats.getShieldDamageTakenMult().modifyMult(id, 1 - finalFactor * effectLevel);

                float chance = (damageTakenMultiplier / MAX_TAKEN_FACTOR + 0.2f);
                // Per-frame spawn chance is frame time × 15 × (multiplier / 9 + 0.2); at 60 fps
                // with multiplier 9.375 that is about 0.31.
                if (MyMath.RANDOM.nextFloat() <= amount * 15 * chance) {
                    float size = MathUtils.getRandomNumberInRange(9f, 16f);
                    float lifetime = MathUtils.getRandomNumberInRange(0.8f, 1.6f);
                    float brightness = MathUtils.getRandomNumberInRange(0.4f, 1);
                    Vector2f loc = MathUtils.getRandomPointInCircle(ship.getLocation(), radius * 2);
                    Color color = ship.getShield().getInnerColor();

                    engine.addSmoothParticle(loc, MyMath.ZERO, size, brightness, lifetime, color);
                }
            }
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        stats.getShieldAbsorptionMult().unmodify(id);
        stats.getShieldArcBonus().unmodify(id);
        stats.getShieldDamageTakenMult().unmodify(id);
        stats.getShieldTurnRateMult().unmodify(id);
        stats.getShieldUnfoldRateMult().unmodify(id);
        stats.getShieldUpkeepMult().unmodify(id);
    }

    @Override
    public ShipSystemStatsScript.StatusData getStatusData(int index, ShipSystemStatsScript.State state, float effectLevel) {

        if (index == 0) {
            // Only the first status line is filled; every other index returns null.
            return new StatusData("Absorb " + ALMisc.getDigitValue(damageTakenMultiplier) + "x Damage.", false);
        }
        return null;
    }
}
