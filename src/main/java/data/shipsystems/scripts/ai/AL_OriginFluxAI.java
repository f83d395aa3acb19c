package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.util.ArrayList;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

//////////////////////////////////////////////////////////////////////////
/////////////////<      A·L      AI     ORIGIN       SYSTEM>/////////////////
/////////////////////////////////////////////////////////////////////////

public class AL_OriginFluxAI  implements ShipSystemAIScript {

    /**
     * Re-evaluates every 0.4 to 0.6 seconds.
     */
    private final IntervalUtil tracker = new IntervalUtil(0.4f, 0.6f);
    private ShipAPI ship;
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
        tracker.advance(amount);
        if (tracker.intervalElapsed())
        {
            boolean wantToUseSystem = false;

            // Get the average range of our non-missile, non-PD weapons
            float count = 0f;
            float totalRange = 0f;
            List<WeaponAPI> weaponsToConsider = new ArrayList<>();
            for (WeaponAPI weapon : ship.getAllWeapons())
            {
                // Skips decorative, point-defence and missile weapons, and disabled ones except
                // AL_deitygun, which counts even when disabled.
                if (weapon.isDecorative() || (!weapon.getId().contentEquals("AL_deitygun") && weapon.isDisabled()) || weapon.hasAIHint(WeaponAPI.AIHints.PD) || weapon.getType().equals(WeaponAPI.WeaponType.MISSILE))
                {
                    continue;
                }

                weaponsToConsider.add(weapon);
                float bonus = 1f;
                // Weapon types other than energy and ballistic keep a bonus of 1.
                switch (weapon.getType())
                {
                    case ENERGY:
                        bonus = ship.getMutableStats().getEnergyWeaponRangeBonus().getMult();
                        break;
                    case BALLISTIC:
                        bonus = ship.getMutableStats().getBallisticWeaponRangeBonus().getMult();
                        break;
                }
                totalRange += weapon.getSpec().getMaxRange() * bonus;
                count++;
            }
            // With no weapon considered this is 0/0, NaN, and the distance test below is false.
            float avgRange = totalRange / count;

            // If the target is within that range, activate the system
            if (target != null && MathUtils.getDistance(target, ship.getLocation()) <= avgRange)
            {
                // A target inside that range is enough; the per-weapon arc check only applies to
                // other nearby enemies.
                wantToUseSystem = true;
            }
            else if (!wantToUseSystem)
            {
                // Otherwise, loop through all nearby enemies...
                enemyCheck:
                for (ShipAPI enemy : AIUtils.getNearbyEnemies(ship, avgRange))
                {
                    // Loop through all weapons, and count how many can hit this enemy
                    int canHit = 0;
                    for (WeaponAPI weapon : weaponsToConsider)
                    {
                        // A distance of zero or less means the enemy lies inside the weapon's
                        // firing arc.
                        if (weapon.distanceFromArc(enemy.getLocation()) <= 0f)
                        {
                            canHit++;
                        }
                    }

                    // If we can hit them with two or more guns, activate!
                    if (canHit >= 2)
                    {
                        wantToUseSystem = true;
                        break enemyCheck;
                    }
                }
            }

            // De-activate the system if we're preparing to turn
            if (flags.hasFlag(ShipwideAIFlags.AIFlags.TURN_QUICKLY))
            {
                wantToUseSystem = false;
            }

            // If we want to use the system, and can, then activate (only when off: a second use
            // of this toggle system switches it off)
            if (!system.isOn() && AIUtils.canUseSystemThisFrame(ship) && wantToUseSystem)
            {
                ship.useSystem();
            }
            else if (system.isActive() && !wantToUseSystem)
            {
                // Switches off only while active and unwanted; an inactive, unwanted system is
                // left alone.
                ship.useSystem();
            }
        }
    }
}
