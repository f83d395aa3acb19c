package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.AL.MyMath;

import java.util.ArrayList;
import java.util.List;

import org.lazywizard.lazylib.CollectionUtils;
import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

////////////////////////////////////////////////////////////////////////////////
//////////////////                  AI FOR          ////////////////////////////
//////////////////        JAMMER PULSE SYSTEM       ////////////////////////////
////////////////////////////////////////////////////////////////////////////////

public class AL_GlowFluxJammerAI implements ShipSystemAIScript {

    private static final float SECONDS_TO_LOOK_AHEAD = 2f;

    /**
     * Re-evaluates every 0.2 to 0.3 seconds rather than every frame.
     */
    private final IntervalUtil tracker = new IntervalUtil(0.2f, 0.3f);
    private ShipAPI ship;
    /**
     * Keeps enemy projectiles, plus allied fizzling missiles, whose next two seconds of travel
     * cross a circle of collision radius plus 50 around the ship and that face within 90 degrees
     * of it.
     */
    private final CollectionUtils.CollectionFilter<DamagingProjectileAPI> filterMisses = new CollectionUtils.CollectionFilter<DamagingProjectileAPI>()
    {
        @Override
        public boolean accept(DamagingProjectileAPI proj)
        {
            // Ignore allied projectiles, unless they are fizzling missiles
            if (proj.getOwner() == ship.getOwner()
                    && (!(proj instanceof MissileAPI)
                    || !((MissileAPI) proj).isFizzling()))
            {
                return false;
            }

            // Keep only projectiles heading towards us that will (probably) hit
            return CollisionUtils.getCollides(proj.getLocation(),
                    Vector2f.add(proj.getLocation(), (Vector2f) new Vector2f(proj.getVelocity()).scale(SECONDS_TO_LOOK_AHEAD),
                            null), ship.getLocation(), ship.getCollisionRadius() + 50f)
                    && Math.abs(MathUtils.getShortestRotation(proj.getFacing(),
                    VectorUtils.getAngle(proj.getLocation(), ship.getLocation()))) <= 90f;
        }
    };
    private ShipwideAIFlags flags;
    private CombatEngineAPI engine;
    private ShipSystemAPI system;

    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine)
    {
        this.ship = ship;
        this.flags = flags;
        this.engine = engine;
        this.system = system;
    }

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target)
    {
        // Do nothing if we're paused
        if (engine == null || engine.isPaused())
        {
            return;
        }

        tracker.advance(amount);
        Vector2f location = ship.getLocation();

        if (tracker.intervalElapsed())
        {
            // Returning here also skips the switch-off check, so an active system stays on while
            // it cannot be used.
            if (!AIUtils.canUseSystemThisFrame(ship))
            {
                return;
            }

            boolean wantActive = false;

            // Get all projectiles, then filter anything that's out of range
            List<DamagingProjectileAPI> projectiles = new ArrayList<>(
                    Global.getCombatEngine().getProjectiles().size() / 4);
            // Only projectiles within five collision radii are kept; the list capacity assumes
            // about a quarter of all projectiles pass.
            for (DamagingProjectileAPI proj : Global.getCombatEngine().getProjectiles())
            {
                if (MathUtils.isWithinRange(proj.getLocation(), location, ship.getCollisionRadius() * 5f))
                {
                    projectiles.add(proj);
                }
            }

            // Now filter and we're left with only projectiles we might collide with
            List<DamagingProjectileAPI> targets = CollectionUtils.filter(projectiles, filterMisses);

            // Get nearby enemy missiles that are actively turning and add them too
            for (MissileAPI missile : AIUtils.getNearbyEnemyMissiles(ship, ship.getCollisionRadius() * 2.5f))
            {
                // Turning missiles within 2.5 collision radii are added even if the filter dropped
                // them; one that passed both checks is counted twice.
                if (missile.getEngineController().isTurningLeft() || missile.getEngineController().isTurningRight())
                {
                    targets.add(missile);
                }
            }

            // Loop through all the projectiles (weighting by damage), and have an
            // effect on the system use if it's a projectile we'll have to dodge
            float effect = 0f;
            for (DamagingProjectileAPI proj : targets)
            {
                // Damage weighs more than linearly: a 200-damage shot adds 2^1.3, about 2.46, and
                // a 50-damage one about 0.41.
                effect += MyMath.pow(proj.getDamageAmount() / 100f, 1.3f);
            }

            // Current flux includes hard flux, so this is (soft - hard) / max + 1: 2 at full soft
            // flux, 0 at full hard. E.g. max 10000 and current 4000 with 3000 hard gives 0.8.
            float softFluxWeight = (ship.getFluxTracker().getCurrFlux() - 2 * ship.getFluxTracker().getHardFlux())
                    / ship.getFluxTracker().getMaxFlux() + 1;
            effect *= softFluxWeight;

            if (flags.hasFlag(ShipwideAIFlags.AIFlags.PURSUING))
            {
                effect *= 0.5f; // Less likely to trigger
            }
            // If we *really* can't afford to get shot...
            if (flags.hasFlag(ShipwideAIFlags.AIFlags.BACK_OFF))
            {
                effect *= 1.25f; // More likely to trigger
            }

            if (!flags.hasFlag(ShipwideAIFlags.AIFlags.HAS_INCOMING_DAMAGE))
            {
                effect *= 0.75f;
            }

            // If our flux is nearly maxed...
            if (ship.getFluxTracker().getCurrFlux() / ship.getFluxTracker().getMaxFlux() > 0.85f)
            {
                effect *= 0.3f; // Even less likely to trigger
            }

            // The threshold grows with hull size: 5500 max hitpoints needs an effect of 10.
            float threshold = (float) MyMath.sqrt(ship.getMaxHitpoints() / 55f);

            // If the effect meets the threshold, trigger a system activation
            if (effect >= threshold)
            {
                wantActive = true;
            }

            // Calls useSystem only when the active state differs from the wanted one.
            if (ship.getSystem().isActive() ^ wantActive)
            {
                ship.useSystem();
            }
        }
    }
}
