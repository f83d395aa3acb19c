/*
 * Extends the plasma-jets system with a one-time burst and dark purple effects. The first apply
 * call after each unapply adds 400 units of speed along the ship's current travel direction and
 * sprays a fan of nebula puffs behind it. More puffs appear at random while the system charges up,
 * and afterimages are laid down every 0.1 seconds until the system winds down. The init flag is
 * the only state carried between calls, and unapply clears it so the next activation bursts again.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.PlasmaJetsStats;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_DarkWildStalkingStats extends PlasmaJetsStats {
    /**
     * Fixed 0.1 second timer that paces the afterimages the same way at any frame rate.
     */
    private IntervalUtil interval = new IntervalUtil(0.1f, 0.1f);
    private boolean init = false;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, ShipSystemStatsScript.State state, float effectLevel) {
        super.apply(stats, id, state, effectLevel);

        ShipAPI ship = (ShipAPI) stats.getEntity();

        if (ship != null) {
            float amount = Global.getCombatEngine().getElapsedInLastFrame();

            if (!init) {
                init = true;
                // Heading comes from velocity, not facing, so the 400-unit kick is added along the
                // direction the ship is already moving.
                float travelAngle = VectorUtils.getFacing(ship.getVelocity());
                Vector2f.add(ship.getVelocity(), MathUtils.getPointOnCircumference(null, 400f, travelAngle), ship.getVelocity());

                // Fan of 15 angle steps on each side: angles run 180 plus or minus i*4 degrees
                // from the travel direction, so the arc spans 56 degrees either side of straight
                // behind; at i = 0 both signs give the same angle, so two puffs spawn dead astern.
                for (int i = 0; i < 15; i++) {
                    for (int s = -1; s <= 1; s += 2) {
                        float angle = MathUtils.clampAngle(180f + travelAngle + i * s * 4f);
                        Global.getCombatEngine().addNebulaParticle(
                                MathUtils.getPointOnCircumference(ship.getLocation(), 100f, angle),
                                MathUtils.getPointOnCircumference(null, 50f, angle),
                                MathUtils.getRandomNumberInRange(40f, 60f),
                                1.5f,
                                0.5f,
                                0f,
                                MathUtils.getRandomNumberInRange(0.4f, 0.6f),
                                Constants.SOLID_DARK_PURPLE_0
                        );
                    }
                }
            }

            if (state == State.IN && effectLevel < 0.5f) {
                float travelAngle = VectorUtils.getFacing(ship.getVelocity());
                for (int i = 0; i < 15; i++) {
                    for (int s = -1; s <= 1; s += 2) {
                        // Each of the 30 slots rolls a chance that scales with frame time and
                        // falls as the charge builds: at 60 fps (amount about 0.0167) and effect
                        // level 0 it is about 3.3%, it halves by level 0.5, and past 0.5 no puffs
                        // spawn.
                        if (MyMath.rollChance(amount * 2f * (1f - effectLevel))) {
                            float angle = MathUtils.clampAngle(180f + travelAngle + i * s * 4f);
                            Global.getCombatEngine().addNebulaParticle(
                                    MathUtils.getPointOnCircumference(ship.getLocation(), 100f, angle),
                                    MathUtils.getPointOnCircumference(null, 50f, angle),
                                    MathUtils.getRandomNumberInRange(40f, 60f),
                                    1.5f,
                                    0.5f,
                                    0f,
                                    MathUtils.getRandomNumberInRange(0.4f, 0.6f),
                                    Constants.SOLID_DARK_PURPLE_0
                            );
                        }
                    }
                }
            }

            interval.advance(amount);
            if (interval.intervalElapsed() && (state != State.OUT)) {
                Vector2f compens = new Vector2f(ship.getVelocity());
                // The afterimage velocity is 0.8 times the ship's velocity, pointed backwards.
                compens.scale(-0.8f);
                ship.addAfterimage(Constants.SOLID_DARK_PURPLE_0, 0f, 0f, compens.x, compens.y, 1f, 0f, 0f, 0.6f, true, true, false);
            }
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        super.unapply(stats, id);

        // Clearing the flag re-arms the speed burst and puff fan for the next activation.
        init = false;
    }
}
