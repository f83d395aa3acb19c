/*
 * Serves as both the fire and hit hook of a wildfire projectile. On fire, it turns the shot by a
 * random angle that shrinks as the progress of the weapon's AL_WildFireEveryFrameScript rises. On
 * hit, it spawns a small explosion, and against ships it may fire an EMP arc that pierces shields.
 * The arc's chance depends on hard flux when the point is under the shield, and its EMP can be
 * raised through the "AL_overrideEMP" custom data.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.utils.AL.MyMath;
import data.scripts.weapons.AL_WildFireEveryFrameScript;

import java.awt.Color;
import java.util.Random;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_WildFireProjEffect implements OnHitEffectPlugin, OnFireEffectPlugin
{
	private static final Color FRINGE_COLOR = new Color(100, 200, 255, 255);
	private static final Color CORE_COLOR = new Color(200, 200, 255, 255);
	@Override
	public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
		// The EMP arc needs an owning ship, so a sourceless projectile gets no effect at all, not
		// even the explosion.
		if (projectile.getSource() == null) return;
		Random r = MyMath.RANDOM;
		ShipAPI owner = projectile.getSource();

		float explodeSize = MathUtils.getRandomNumberInRange(20f, 30f);
		float explodeDuration = MathUtils.getRandomNumberInRange(0.3f, 0.5f);
		engine.spawnExplosion(point, MyMath.ZERO, FRINGE_COLOR, explodeSize, explodeDuration);
		if (target instanceof ShipAPI) {
			ShipAPI ship = ((ShipAPI) target);
			// The hit counts as a shield hit whenever the point falls inside the shield's arc,
			// whatever the engine reported.
			if (ship.getShield() != null && ship.getShield().isWithinArc(point))
				shieldHit = true;
			float probability;
			if (shieldHit) {
				// Against shields the chance is (hardFlux × 0.3 − 0.1) × the ship's
				// "shield_pierced_mult"; with a multiplier of 1, a hard flux of 0.5 gives 0.05,
				// and any value at or below one third gives zero or less, so no arc.
				probability = ((ship.getHardFluxLevel() * 0.3f - 0.1f)
						* ship.getMutableStats().getDynamic().getValue("shield_pierced_mult"));
			} else probability = 0.2f;

			float overrideEMP = 200f;
			Float customEMP = (Float) projectile.getCustomData().get("AL_overrideEMP");
			if (customEMP != null) overrideEMP = customEMP;
			// A chance of zero or less can never pass this check.
			if (r.nextFloat() < probability) {
				// The arc deals 0 energy damage and carries only the EMP amount, with a 10000
				// range so it always reaches the target it was aimed at.
				engine.spawnEmpArcPierceShields(owner, point, target, target,
						DamageType.ENERGY, 0f, overrideEMP,
						10000f, "tachyon_lance_emp_impact",
						5f, FRINGE_COLOR, CORE_COLOR);
				Global.getSoundPlayer().playSound("AL_wildfirelhc_impact", 0.9f + r.nextFloat() * 0.2f, 0.45f + r.nextFloat() * 0.15f, point, MyMath.ZERO);
			}
		}
	}

	@Override
	public void onFire(DamagingProjectileAPI projectile, WeaponAPI weapon, CombatEngineAPI engine) {
		// The cast requires the firing weapon's effect plugin to be an
		// AL_WildFireEveryFrameScript.
		AL_WildFireEveryFrameScript script = (AL_WildFireEveryFrameScript) weapon.getEffectPlugin();
		float ratio = 1f-script.getProgress();
		// At progress 0 the shot turns by up to ±20 degrees, at 0.5 by up to ±10, and at 1 it is
		// not turned.
		float variance = ratio * MathUtils.getRandomNumberInRange(-20f, 20f);
		projectile.setFacing(MathUtils.clampAngle(projectile.getFacing()+variance));
	}
}
