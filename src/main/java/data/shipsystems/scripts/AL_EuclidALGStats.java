/*
 * Ship system that projects a band-shaped field along the ship's facing. Each frame it finds live
 * ships near the ship whose sideways distance from the facing axis is under 900 units. Friendly
 * ones get a speed and acceleration bonus scaled by how closely they face the same way, and
 * hostile ones take 10% more armour, hull and shield damage. The set of ships affected last frame
 * is stored per ship under AFFECTED_SHIPS_KEY: ships that drop out of the field are unmodified,
 * and unapply strips every ship still in the stored set. Modifier ids carry the ship id, so
 * several ships running this system do not overwrite each other's modifiers.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.OwnerUtils;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_EuclidALGStats extends BaseShipSystemScript {
    private static final float WIDTH_RADIUS = 900f;
    /**
     * 900 / 3 * 4 = 1200; this sets only how far along the axis the visual particles reach, while
     * the ship query uses ACTUAL_HEIGHT_RADIUS.
     */
    private static final float HEIGHT_RADIUS = WIDTH_RADIUS / 3f * 4f;
    private static final float ACTUAL_HEIGHT_RADIUS = 1400f;
    private static final float SPEED_BONUS = 50f;

    public static final float ENEMY_DAMAGE_TAKEN_BONUS_FACTOR = 0.1f;

    public static final String AFFECTED_SHIPS_KEY = "AL_euclid_affectedShips";

    @Override
    public void apply(MutableShipStatsAPI stats, String id, ShipSystemStatsScript.State state, float effectLevel) {

        if (stats.getEntity() instanceof ShipAPI) {
            ShipAPI ship = (ShipAPI) stats.getEntity();
            // Only the local copy of id changes, so unapply must rebuild the same suffix to remove
            // these modifiers.
            id = id + "_" + ship.getId();
            float amount = Global.getCombatEngine().getElapsedInLastFrame();

            float dir = ship.getFacing();

            // About 20 particles per second on average, since the chance scales with frame time.
            if (MyMath.rollChance(amount * 20f)) {
                // Picks a point on the 2400-unit line through the ship along its facing, then
                // scatters it within 900 units, which fills the band.
                Vector2f pos = MathUtils.getRandomPointInCircle(
                        MathUtils.getRandomPointOnLine(
                                MathUtils.getPointOnCircumference(ship.getLocation(), HEIGHT_RADIUS, dir - 180f),
                                MathUtils.getPointOnCircumference(ship.getLocation(), HEIGHT_RADIUS, dir)
                        ), WIDTH_RADIUS);

                Vector2f vel = MathUtils.getPointOnCircumference(null, MathUtils.getRandomNumberInRange(150f, 300f), dir);
                float size = MathUtils.getRandomNumberInRange(128f, 256f);
                Vector2f sizeVec = new Vector2f(size * MathUtils.getRandomNumberInRange(2f, 4f), size);
                Vector2f growth = new Vector2f(MathUtils.getRandomNumberInRange(-50f, 150f), MathUtils.getRandomNumberInRange(-50f, 50f));
                float duration = MathUtils.getRandomNumberInRange(0.5f, 1f);
                Color color = new Color(MathUtils.getRandomNumberInRange(100, 175), MathUtils.getRandomNumberInRange(25, 75), MathUtils.getRandomNumberInRange(225, 255), MathUtils.getRandomNumberInRange(100, 200));
                ParticleSystems.FIERY.addParticle(pos, vel, sizeVec, growth, dir, 0f, 1f, duration * 1.5f, 0f, duration * 1.5f, color, true);
            }

            List<ShipAPI> affectedShips = CombatUtils.getShipsWithinRange(ship.getLocation(), ACTUAL_HEIGHT_RADIUS);

            // Get all ships within region
            Iterator<ShipAPI> iter = affectedShips.listIterator();
            while (iter.hasNext()) {
                ShipAPI iterShip = iter.next();

                if (iterShip.isAlive()) {
                    // Perpendicular distance from the facing axis is distance times the sine of
                    // the angle off the axis. For example, a ship 1000 units away and 30 degrees
                    // off gives 500 and is inside; at 60 degrees it gives 866 and is still inside;
                    // at 90 degrees it gives 1000 and is out. Because the sine is the same for
                    // angles past 90, the band extends behind the ship as well as ahead.
                    float angle_deviation = Math.abs(MathUtils.getShortestRotation(dir, VectorUtils.getAngle(ship.getLocation(), iterShip.getLocation())));
                    if (MathUtils.getDistance(iterShip, ship.getLocation()) * FastTrig.sin (Math.toRadians (angle_deviation)) < WIDTH_RADIUS) {

                        // Only buff friendly ships
                        if (OwnerUtils.isSameOwner(ship, iterShip)) {
                            float handAngle = Math.abs(MathUtils.getShortestRotation(dir, iterShip.getFacing()));

                            // Only ships facing within 90 degrees of the system's direction get the bonus
                            if (handAngle < 90f) {
                                // Bonus falls linearly with heading difference: a ship turned 45
                                // degrees away at full effect gets factor 0.5, so +25 flat max
                                // speed and +25% acceleration.
                                float headingFactor = 1f - handAngle / 90f;
                                float thisBonus = effectLevel * headingFactor;

                                iterShip.getMutableStats().getMaxSpeed().modifyFlat(id, SPEED_BONUS * thisBonus);
                                iterShip.getMutableStats().getAcceleration().modifyPercent(id, SPEED_BONUS * thisBonus);
                            }

                        } else { // Decrease all enemy ships' DR
                            // The enemy penalty is not scaled by effect level, so it is at full
                            // strength from the first frame.
                            iterShip.getMutableStats().getArmorDamageTakenMult().modifyMult(id, 1f + ENEMY_DAMAGE_TAKEN_BONUS_FACTOR);
                            iterShip.getMutableStats().getHullDamageTakenMult().modifyMult(id, 1f + ENEMY_DAMAGE_TAKEN_BONUS_FACTOR);
                            iterShip.getMutableStats().getShieldDamageTakenMult().modifyMult(id, 1f + ENEMY_DAMAGE_TAKEN_BONUS_FACTOR);
                        }

                    // ships outside region must be cleared, so they do not get buff
                    } else {
                        // Removing ships outside the band and dead ships keeps them out of the
                        // stored set, so the step below unmodifies them if they were affected
                        // before.
                        iter.remove();
                    }
                } else {
                    iter.remove();
                }
            }

            // Keep the last frame ship list
            List<ShipAPI> lastFrameAffectedShips = DataUtils.getOrCreateList(AFFECTED_SHIPS_KEY, ship);
            // What remains are ships affected last frame but not this one, and these lose their
            // modifiers.
            lastFrameAffectedShips.removeAll(affectedShips);

            // Clear all ships in that list
            for (ShipAPI s : lastFrameAffectedShips) {
                unmodifyShip(id, s);
            }
            lastFrameAffectedShips.clear();

            // Replace it with this frame list
            lastFrameAffectedShips.addAll(affectedShips);

            // Clear the list
            affectedShips.clear();
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        if (stats.getEntity() instanceof ShipAPI) {
            ShipAPI ship = (ShipAPI) stats.getEntity();
            // Modifiers were applied under the per-ship id
            String shipId = id + "_" + ship.getId();
            List<ShipAPI> lastFrameAffectedShips = DataUtils.getOrCreateList(AFFECTED_SHIPS_KEY, ship);

            for (ShipAPI s : lastFrameAffectedShips) {
                unmodifyShip(shipId, s);
            }

            lastFrameAffectedShips.clear();
        }
    }

    /**
     * Removes every stat this system can set, so one call covers both friendly buffs and enemy
     * penalties.
     */
    private static void unmodifyShip(String id, ShipAPI s) {
        s.getMutableStats().getMaxSpeed().unmodify(id);
        s.getMutableStats().getAcceleration().unmodify(id);
        s.getMutableStats().getArmorDamageTakenMult().unmodify(id);
        s.getMutableStats().getHullDamageTakenMult().unmodify(id);
        s.getMutableStats().getShieldDamageTakenMult().unmodify(id);
    }

    @Override
    public StatusData getStatusData(int index, State state, float effectLevel) {
        if (index == 0) {
            // Reports the peak speed bonus, which a ship facing exactly along the field gets,
            // truncated to an integer; for example, effect level 0.5 shows 25.
            return new StatusData(Constants.sys_i18n.format("alg0", "" + (int) (SPEED_BONUS * effectLevel)), false);
        }
        return null;
    }
}
