/*
 * Hull mod that trades weapon ammo and rate of fire for flux-scaled protection and random EMP
 * arcs. At ship creation, the ammo and rate of fire of energy, ballistic and missile weapons drop
 * by 25 percent. Each combat frame, EMP and armor damage taken shrink as the ship's flux level
 * rises. While the ship is neither overloaded nor venting, two random rolls may fire one arc at a
 * nearby enemy, with damage that also scales with flux level.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.advanced.MyBaseHullMod;

import java.awt.Color;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;

public class AL_OathOfThunder extends MyBaseHullMod {

    private static final String ID = "AL_OathOfThunder";
    private static final float AMMO_DECREASE_PERCENT = 25F;
    private static final float ROF_DECREASE_PERCENT = 25F;
    private static final float EMP_RESISTENCE_PERCENT = 50F;
    private static final float ARMOR_RESISTENCE_PERCENT = 25F;

    private static final float RANGE_FACTOR = 1.5F;

    private static final float BASE_ENERGY_DAMAGE = 50F;
    private static final float BASE_EMP_DAMAGE = BASE_ENERGY_DAMAGE * 2F;

    private static final int MAX_EMP_COUNT = 9;

    private static final Color COLOR = new Color(150, 215, 255, 255);

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        CombatEngineAPI engine = Global.getCombatEngine();

        float fluxLevel = ship.getFluxTracker().getFluxLevel();

        MutableShipStatsAPI statsAPI = ship.getMutableStats();
        // At flux level 1.0 the EMP multiplier is 1 - 0.5 = 0.5, and at 0.4 it is 0.8. Armor uses
        // the same formula at 25 percent, so 1.0 flux gives 0.75.
        statsAPI.getEmpDamageTakenMult().modifyMult(ID, 1 - fluxLevel * EMP_RESISTENCE_PERCENT * 0.01F);
        statsAPI.getArmorDamageTakenMult().modifyMult(ID, 1 - fluxLevel * ARMOR_RESISTENCE_PERCENT * 0.01F);

        if (!ship.getFluxTracker().isOverloadedOrVenting()) {
            // The per-frame chance is amount * fluxLevel * 9, or about nine tries per second at
            // full flux. For example, a 1/60 s frame at 0.5 flux passes 7.5 percent of the time,
            // and at zero flux it almost never passes.
            if (MyMath.RANDOM.nextFloat() > amount * fluxLevel * MAX_EMP_COUNT) return;
            // The search radius is 1.5 times the collision radius, so a radius of 100 searches 150
            // units.
            List<ShipAPI> enemies = AIUtils.getNearbyEnemies(ship, ship.getCollisionRadius() * RANGE_FACTOR);

            if (enemies.isEmpty()) return;

            WeightedRandomPicker<ShipAPI> picker = new WeightedRandomPicker<>();

            for (ShipAPI enemy : enemies) {
                // Every enemy gets the same weight, so the pick is uniform among them.
                picker.add(enemy, fluxLevel);
            }

            ShipAPI enemy = picker.pick();

            // The target's own flux level gates the arc: a target at 0.3 flux is struck about 30
            // percent of the time, and one at zero flux almost never is.
            if (MyMath.RANDOM.nextFloat() > enemy.getFluxTracker().getFluxLevel()) return;

            // The arc starts at a random point within 90 percent of the ship's radius. Its damage
            // is 50 energy and 100 EMP at full flux, or 30 and 60 at 0.6 flux.
            engine.spawnEmpArc(ship, MathUtils.getRandomPointInCircle(ship.getLocation(), ship.getCollisionRadius() * 0.9f), null, enemy,
                    DamageType.ENERGY,
                    BASE_ENERGY_DAMAGE * fluxLevel,
                    BASE_EMP_DAMAGE * fluxLevel,
                    1000f, // max range
                    null,
                    8f,
                    COLOR,
                    COLOR
            );
        }
    }

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        stats.getEnergyAmmoBonus().modifyPercent(id, -AMMO_DECREASE_PERCENT);
        stats.getBallisticAmmoBonus().modifyPercent(id, -AMMO_DECREASE_PERCENT);
        stats.getMissileAmmoBonus().modifyPercent(id, -AMMO_DECREASE_PERCENT);

        stats.getEnergyRoFMult().modifyPercent(id, -ROF_DECREASE_PERCENT);
        stats.getMissileRoFMult().modifyPercent(id, -ROF_DECREASE_PERCENT);
        stats.getBallisticRoFMult().modifyPercent(id, -ROF_DECREASE_PERCENT);
    }

    /**
     * These tooltip values are literals, not read from the constants above, so changing a constant
     * does not change the text.
     */
    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        if (index == 0) return "25%";
        if (index == 1) return "25%";
        if (index == 2) return "50%";
        if (index == 3) return "25%";

        return null;
    }
}
