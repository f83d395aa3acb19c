/*
 * Clears hostile shots that are already inside a ship's hull, tells whether a point strikes armour
 * rather than a raised shield, and credits hull damage that was applied directly to the dealing
 * fleet member. Sides are compared through OwnerUtils, and all work goes through the global combat
 * engine and its damage records.
 */
package data.scripts.utils.AL;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Damage helpers for effects that work outside the engine's damage pipeline.
 */
public final class DamageUtils {

    /**
     * Destroys the hostile projectiles and missiles that have already reached the ship's hull,
     * before they deal their damage. The ship itself is untouched.
     */
    public static void destroy(ShipAPI ship) {
        CombatEngineAPI engine = Global.getCombatEngine();
        // The range query by collision radius is only a coarse cut; the bounds test below keeps
        // just the entities inside the hull polygon.
        for (CombatEntityAPI entity : CombatUtils.getEntitiesWithinRange(ship.getLocation(), ship.getCollisionRadius())) {
            // Missiles are DamagingProjectileAPI too, so they are removed alike; shots with the
            // ship's own owner id are skipped.
            if (entity instanceof DamagingProjectileAPI && !OwnerUtils.isSameOwner(entity, ship)
                    && CollisionUtils.isPointWithinBounds(entity.getLocation(), ship)) {
                engine.removeEntity(entity);
            }
        }
    }

    /**
     * True when a hit at point lands on the ship's armor: not on a raised shield facing it, and on
     * a cell of the armor grid.
     */
    public static boolean isArmorHit(Vector2f point, ShipAPI ship) {
        ShieldAPI shield = ship.getShield();
        // A shield that is off, or raised but facing elsewhere, lets the hit through to the armour
        // test.
        if (shield != null && shield.isOn() && shield.isWithinArc(point)) return false;
        // A point outside the armour grid yields no cell, so it does not count as an armour hit
        // even without a shield.
        return ship.getArmorGrid().getCellAtLocation(point) != null;
    }

    /**
     * Credits hull damage dealt by setting hitpoints directly to source in the battle's damage
     * records. Ships without a fleet member (e.g. in simulation) are not recorded.
     */
    public static void recordHullDamage(ShipAPI source, ShipAPI target, float hullDamage) {
        FleetMemberAPI dealer = source.getFleetMember();
        FleetMemberAPI victim = target.getFleetMember();
        // If either ship has no fleet member, there is no record to add to, so nothing is
        // credited.
        if (dealer == null || victim == null) return;
        // getDealtBy picks the dealer's record for this battle, and the damage is added against
        // the victim; the ships' hitpoints are not changed here.
        Global.getCombatEngine().getDamageData().getDealtBy(dealer).addHullDamage(victim, hullDamage);
    }
}
