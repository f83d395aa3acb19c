/*
 * Decides when a weapon should fire by checking the line its barrel points along. Every 0.1 to 0.2
 * seconds, advance clears the last decision and gives up if the shot would push its own ship's
 * flux to 90% or more. Otherwise it gathers ships in range and near the arc, closest first, and
 * measures how far each sits from the barrel line. A friendly ship near that line stops the check
 * at once. The first enemy the line passes through becomes targetShip, and firing is allowed only
 * if that enemy's flux, shield and overload state pass the checks.
 */
package data.scripts.weapons.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.AutofireAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.OwnerUtils;
import data.scripts.utils.AL.ShipUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lazywizard.lazylib.CollectionUtils;
import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_DeityGunAI implements AutofireAIPlugin
{
	private boolean shouldFire = false;
	private ShipAPI targetShip;
	private WeaponAPI weapon;
	/**
	 * A new interval length is picked between 0.1 and 0.2 seconds, so the costly scan below does
	 * not run every frame.
	 */
	private IntervalUtil tracker = new IntervalUtil(0.1F, 0.2F);

	public AL_DeityGunAI(WeaponAPI weapon)
	{
		this.weapon = weapon;
	}

	@Override
	public void advance(float amount)
	{
		tracker.advance(amount);
		if (tracker.intervalElapsed())
		{
			// Both values are reset first, so any early return below leaves the weapon holding
			// fire rather than keeping an old decision.
			shouldFire = false;
			targetShip = null;
			float fluxCost = weapon.getFluxCostToFire();
			ShipAPI source = weapon.getShip();
			// Example: max flux 1000, current 850, cost 60 gives 910, which is at least 900, so
			// the weapon holds fire.
			if (source.getCurrFlux() + fluxCost >= source.getMaxFlux() * 0.90F) //会导致滤网的状态不要开
				return;
			float weaponRange = weapon.getRange();
			List<ShipAPI> possibleTargets = new ArrayList<ShipAPI>();
			for (ShipAPI target : Global.getCombatEngine().getShips())
			{
				if (target.isFighter())
					continue;
				if (target.isHulk())
					continue;
				if (target == source)
					continue;
				if (!MathUtils.isWithinRange(source, target, weaponRange))
					continue;
				// Ships more than 10 degrees outside the weapon's arc are dropped, even when they
				// are in range.
				if (weapon.distanceFromArc(target.getLocation()) > 10f)
				{
					continue;
				}
				possibleTargets.add(target);
			}
			Collections.sort(possibleTargets, new CollectionUtils.SortEntitiesByDistance(weapon.getLocation(), true));
			for (ShipAPI target : possibleTargets)
			{
				//目标到炮口射线的垂直距离
				float angleDiff = Math.abs(MathUtils.getShortestRotation(weapon.getCurrAngle(), VectorUtils.getAngle(weapon.getLocation(), target
						.getLocation())));
				// Ships behind the barrel are skipped, because the sine below would give them a
				// small, misleading offset.
				if (angleDiff > 90f)
					continue;
				// Perpendicular offset from the barrel line is sine times range, e.g. 30 degrees
				// at 600 units gives 300.
				float distance = (float) (FastTrig.sin(MyMath.toRadians(angleDiff)) * MathUtils.getDistance(weapon.getLocation(), target.getLocation()));
				if (OwnerUtils.isSameOwner(source, target))
				{
					// A friendly ship within 1.5 times its radius of the line blocks firing for
					// this whole interval; one farther off is ignored.
					if (distance < target.getCollisionRadius() * 1.5f)
						return;
					continue;
				}
				if (distance < target.getCollisionRadius())
				{
					WeaponAPI.DerivedWeaponStatsAPI derived = weapon.getDerivedStats();

					if (target.getShield() != null)
					{
						//护盾正对炮口时，只有对方幅能不低且一轮齐射能打满幅能才开火
						if (target.getShield().isOn() && target.getShield().isWithinArc(weapon.getLocation()))
						{
							// With the shield facing the gun, firing needs at least 20% flux and
							// current flux plus burst damage of at least 110% of max, e.g. max
							// 5000, current 4000, burst 1600 gives 5600, which is at least 5500.
							if (target.getFluxLevel() < 0.2f || target.getCurrFlux() + derived.getBurstDamage() < target.getMaxFlux() * 1.1f)
							{
								return;
							}

						}
					}

					//未过载时幅能过低不开火；过载或散幅剩余时间太短也不开火
					if (!target.getFluxTracker().isOverloadedOrVenting())
					{
						// If the target is not overloaded or venting, its flux must be above 40%,
						// or above 60% when it has no shield.
						if (target.getFluxLevel() <= 0.40f)
						{
							return;
						}
						if (target.getShield() == null && target.getFluxLevel() <= 0.6f)
						{
							return;
						}
					}else if (ShipUtils.getOverloadOrVentingWeakTime(target) < 1.5f)
					{
						// If it is overloaded or venting, firing waits unless ShipUtils reports at
						// least 1.5 for this state.
						return;
					}

					shouldFire = true;

					targetShip = target;
					// Returning here keeps the first enemy that passes, which is the nearest one
					// along the line.
					return;
				}
			}

		}
	}

	@Override
	public boolean shouldFire()
	{
		return shouldFire;
	}

	/**
	 * Does nothing; the next interval works out shouldFire again.
	 */
	@Override
	public void forceOff()
	{
	}

	@Override
	public Vector2f getTarget()
	{
		// Aim follows the ship's mouse target, not targetShip.
		return weapon.getShip().getMouseTarget();
	}

	@Override
	public ShipAPI getTargetShip()
	{
		return targetShip;
	}

	@Override
	public WeaponAPI getWeapon()
	{
		return weapon;
	}

	@Override
	public MissileAPI getTargetMissile()
	{
		return null;
	}
}
