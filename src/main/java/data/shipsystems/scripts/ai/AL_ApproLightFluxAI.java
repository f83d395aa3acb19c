/*
 * Every 0.2–0.3 s, decides from flux levels and remaining charges whether to fire the ship system.
 * The thresholds differ depending on whether the shield is off or on; a ship without a shield
 * follows the shield-on path. With the shield up, one case lowers the shield and sets the AI flags
 * before firing.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.util.IntervalUtil;

import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_ApproLightFluxAI implements ShipSystemAIScript {

    private ShipAPI ship;
    private ShieldAPI shield;
    private CombatEngineAPI engine;
    private ShipwideAIFlags flags;
    private ShipSystemAPI system;
    private IntervalUtil tracker = new IntervalUtil(0.2f, 0.3f);

    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.shield = ship.getShield();
        this.flags = flags;
        this.engine = engine;
        this.system = system;
    }

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        // The engine stays null until init runs.
        if (engine == null || engine.isPaused()) {
            return;
        }
        tracker.advance(amount);
        if (!tracker.intervalElapsed() || !AIUtils.canUseSystemThisFrame(ship)) {
            return;
        }
        int count = system.getAmmo();
        float curr = ship.getFluxTracker().getFluxLevel(), hard = ship.getHardFluxLevel();
        boolean use = false;
        // With the shield off, two or more charges fire above 20% flux. Otherwise firing waits for
        // flux above 40%.
        if (shield != null && shield.isOff()) {
            if (count > 1) {
                if (curr > 0.2f) {
                    use = true;
                }
            } else if (curr > 0.4f) {
                use = true;
            }
        } else {
            if (count > 0) {
                // Fires only when flux is above 80% and at most 18% of it is soft, during an
                // attack run with no incoming damage and hull above 80%. The shield is dropped and
                // flagged off for 1 s, and the ship is told to back off.
                if (curr > 0.8f && curr - hard <= 0.18f && flags.hasFlag(ShipwideAIFlags.AIFlags.IN_ATTACK_RUN) && !flags.hasFlag(ShipwideAIFlags.AIFlags.HAS_INCOMING_DAMAGE) && ship.getHullLevel() > 0.8f) {
                    if (shield != null) {
                        shield.toggleOff();
                        flags.setFlag(ShipwideAIFlags.AIFlags.DO_NOT_USE_SHIELDS, 1f);
                    }
                    flags.setFlag(ShipwideAIFlags.AIFlags.BACK_OFF, 1f);
                    use = true;
                }
            }
            if (count > 1) {
                // Soft flux is curr - hard. For example, 0.6 total with 0.4 hard gives 0.2: that
                // fires with two or more charges, but a single charge needs more than 0.25.
                if (curr - hard > 0.18f) {
                    use = true;
                }
            } else if (curr - hard > 0.25f) {
                use = true;
            }
        }
        if (use) {
            ship.useSystem();
        }
    }
}
