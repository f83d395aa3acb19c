/*
 * Ties a glow to the ship's flux: the weapon animation's alpha equals the flux level. As flux
 * rises, sparks appear more often at random points inside the hull. At one tenth of that rate,
 * short zero-damage EMP arcs also cross the hull. Frame 1 is set only while the ship is alive.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.utils.AL.MyMath;

import java.awt.Color;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class AL_KeterEveryFrameEffect implements EveryFrameWeaponEffectPlugin {

    /**
     * Expected sparks per second at full flux. The per-frame chance is amount × flux × 45, so at
     * flux 0.5 and amount 1/60 it is 0.375.
     */
    private static final float COUNT = 45;
    private static final Vector2f ZERO = new Vector2f();
    private static final Color COLOR = new Color(150, 215, 255, 255);

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null) return;

        ShipAPI shipAPI = weapon.getShip();
        AnimationAPI anim = weapon.getAnimation();

        if (shipAPI.isAlive()) {
            anim.setFrame(1);
        }

        final float fluxLevel = shipAPI.getFluxTracker().getFluxLevel();
        anim.setAlphaMult(fluxLevel);

        final float ratio = amount * fluxLevel * COUNT;
        if (MyMath.RANDOM.nextFloat() < ratio) {
            // Up to ten random points within the collision circle are tried to find one inside the
            // hull bounds. If all fail, the last point is used anyway.
            int tries = 10;
            Vector2f loc = shipAPI.getLocation();
            while (tries > 0) {
                tries--;
                loc = MathUtils.getRandomPointInCircle(shipAPI.getLocation(), shipAPI.getCollisionRadius());
                if (CollisionUtils.isPointWithinBounds(loc, shipAPI)) break;
            }

            float size = MathUtils.getRandomNumberInRange(2f, 6f);
            float duration = MathUtils.getRandomNumberInRange(0.5f, 1.5f);
            engine.addHitParticle(loc, ZERO, size, 1, duration, COLOR);
        }

        // Arcs start within 90% of the collision radius. Each ends within 20% of the radius from
        // its start.
        if (MyMath.RANDOM.nextFloat() < ratio * 0.1f) {
            Vector2f loc = MathUtils.getRandomPointInCircle(shipAPI.getLocation(), shipAPI.getCollisionRadius() * 0.9f);
            Vector2f toloc = MathUtils.getRandomPointInCircle(loc, shipAPI.getCollisionRadius() * 0.2f);
            // Zero damage and zero EMP make the arc purely visual. The other values are a 1000
            // range and thickness 4.
            engine.spawnEmpArc(shipAPI, loc, null, new SimpleEntity(toloc),
                    DamageType.OTHER,
                    0,
                    0,
                    1000,
                    null,
                    4,
                    COLOR,
                    COLOR
            );
        }
    }
}
