/*
 * Runs when a proximity-fused projectile detonates, adding a second damaging fragmentation
 * explosion at the blast location with cyan flash visuals. The secondary explosion is credited to
 * the source of the original projectile. It carries AL_WildFireProjEffect as its hit effect, and
 * its custom data raises that effect's EMP from 200 to 400.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ProximityExplosionEffect;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;

import data.scripts.utils.AL.Constants;

public class AL_WildFireLHCOnExplosionEffect implements ProximityExplosionEffect
{
	@Override
	public void onExplosion(DamagingProjectileAPI explosion, DamagingProjectileAPI original) {
		DamagingExplosionSpec boom = new DamagingExplosionSpec(
				0f, 30f, 15f, 0f, 0f, CollisionClass.PROJECTILE_NO_FF, CollisionClass.PROJECTILE_NO_FF,
				0f, 0f, 0.5f, 0, Constants.TRANSPARENT_CYAN_1, Constants.TRANSPARENT_CYAN_1);
		boom.setUseDetailedExplosion(true);
		boom.setDetailedExplosionRadius(45f);
		boom.setDetailedExplosionFlashColorCore(Constants.TRANSPARENT_CYAN_0);
		boom.setDetailedExplosionFlashColorFringe(Constants.TRANSPARENT_CYAN_1);
		boom.setDetailedExplosionFlashRadius(90f);
		boom.setDetailedExplosionFlashDuration(0.2f);
		boom.setDamageType(DamageType.FRAGMENTATION);
		boom.setEffect(new AL_WildFireProjEffect());
		DamagingProjectileAPI subBoom = Global.getCombatEngine().spawnDamagingExplosion(boom,
				original.getSource(), explosion.getLocation());
		// AL_WildFireProjEffect.onHit reads this key as a Float and uses it as the EMP value of
		// its arc instead of the default 200.
		subBoom.setCustomData("AL_overrideEMP", 400f);
	}
}
