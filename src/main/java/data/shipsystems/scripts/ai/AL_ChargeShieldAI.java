/*
 * Every 0.4–0.6 s, rolls a chance to fire the system. The chance is built from missiles within 800
 * units and, when own flux is under 40%, from a close target and nearby enemy ships. The total is
 * then scaled down as own flux rises.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.util.IntervalUtil;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Each check fires with a chance of its score in percent, so a score of 100 or more always fires.
 */
public class AL_ChargeShieldAI implements ShipSystemAIScript {

    private ShipAPI ship;
    private CombatEngineAPI engine;
    private ShipwideAIFlags flags;
    private ShipSystemAPI system;
    private final IntervalUtil tracker = new IntervalUtil(.4f, .6f);

    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.flags = flags;
        this.engine = engine;
        this.system = system;
    }

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        tracker.advance(amount);
        if (tracker.intervalElapsed()) {
            if (!AIUtils.canUseSystemThisFrame(ship)) {
                return;
            }
            float useChance = 0;
            float hpTreshold = 6000;
            float range = 800;
            int largeMissiles = 0, smallMissiles = 0;
            for (MissileAPI m : CombatUtils.getMissilesWithinRange(ship.getLocation(), range)) {
                // Friendly missiles are skipped unless they are fizzling; fizzling friendly
                // missiles are counted.
                if (m.getOwner() == ship.getOwner() && !m.isFizzling()) {
                    continue;
                }
                // Missiles above 6000 hit points count as large and add 15 each, half the weight
                // of a small missile.
                if (m.getHitpoints() > hpTreshold) {
                    largeMissiles++;
                } else {
                    smallMissiles++;
                }
            }
            useChance += smallMissiles * 30 + largeMissiles * 15;
            if (ship.getFluxLevel() < .4f) {
                if (target != null && MathUtils.getDistance(ship, target) <= range) {
                    if (flags.hasFlag(ShipwideAIFlags.AIFlags.PURSUING) || flags.hasFlag(ShipwideAIFlags.AIFlags.MANEUVER_TARGET)) {
                        useChance += 50;
                    }
                }
                for (ShipAPI s : CombatUtils.getShipsWithinRange(ship.getLocation(), range)) {
                    if (s.getOwner() != ship.getOwner() && !s.isHulk()) {
                        // Each living enemy ship adds 10 to 30, depending on its flux. At 0.5 flux
                        // it adds 20.
                        useChance += 10 * (1 + 2 * s.getFluxLevel());
                    }
                }
            }
            // The multiplier is 1.2 - own flux. For example, two small missiles (60) at 0.5 flux
            // give a 42% chance.
            useChance *= 1.2f - ship.getFluxLevel();
            if (Math.random() * 100 < useChance) {
                ship.useSystem();
            }
        }
    }
}
