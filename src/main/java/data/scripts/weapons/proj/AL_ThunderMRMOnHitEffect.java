/*
 * Adds the impact effect of a thunder missile at the hit point. It pushes the target along the
 * projectile's velocity and adds a screen ripple. It stops the engines of enemy missiles near the
 * projectile. It then draws two anamorphic flares, a ring of 30 outward-moving explosions and 100
 * outward streak particles. Finally it applies a combat buff to ship targets and plays a sound. A
 * null hit point ends the call before any of this runs.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.buff.AL_CombatBuffManager;
import data.scripts.buff.AL_CombatBuffSettle;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.LensFlare;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_ThunderMRMOnHitEffect implements OnHitEffectPlugin
{
	private static final Color CORE_COLOR = new Color(255, 255, 255, 200);
	private static final Color FLARE_COLOR = new Color(110, 80, 255, 200);
	private static final Color GLOW_COLOR = new Color(173, 150, 255);

	@Override
	public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
		// Every effect below is placed at the point, so without one there is nothing to anchor
		// them to.
		if (point == null) return;

		// The push follows the direction of the projectile's velocity with strength 150, and it
		// applies to any target type, not only ships.
		CombatUtils.applyForce(target, projectile.getVelocity(), 150f);

		// The ripple gets zero velocity so it stays fixed at the impact point while its size grows
		// in and its intensity fades out over 0.3.
		RippleDistortion ripple = new RippleDistortion(point, MyMath.ZERO);
		ripple.setSize(300f);
		ripple.setIntensity(30f);
		ripple.setFrameRate(60f);
		ripple.fadeInSize(0.3f);
		ripple.fadeOutIntensity(0.3f);
		DistortionShader.addDistortion(ripple);

		// The 300-unit radius is measured from the projectile, not the target, so missiles near
		// the impact lose their engines.
		for (MissileAPI missile : AIUtils.getNearbyEnemyMissiles(projectile, 300f))
			missile.flameOut();

		int flareNum = 30;
		float flareRange = 400f;
		float flareSize = 40f;
		float flareDuration = 0.4f;

		// The angle from the target's center to the hit point plus 90 lies along the target's
		// surface, and it is then tilted up to 60 degrees either way; a hit due east of the center
		// (0 degrees) gives a flare between 30 and 150 degrees.
		float flareAngle = MathUtils.clampAngle(VectorUtils.getAngle(target.getLocation(), point) + 90f
				+ MathUtils.getRandomNumberInRange(-60f, 60f));

		LensFlare.addAnamorphicFlare(point, 40f, 300f,
				flareAngle, CORE_COLOR, FLARE_COLOR);
		// This second flare takes a uniformly random orientation, so the two flares cross.
		LensFlare.addAnamorphicFlare(point, 40f, 300f,
				MyMath.RANDOM.nextFloat() * 360f, CORE_COLOR, FLARE_COLOR);
		// The step is 2π/flareNum, so 30 explosions about 12 degrees apart, each with a velocity
		// of 400 pointing outward.
		for (float a = 0f; a < Math.PI * 2.0; a += Math.PI / (flareNum / 2.0)) {
			// The result serves as a velocity of length 400 pointing at angle a, which sends each
			// explosion outward from the impact.
			Vector2f explosionVel = MathUtils.getPointOnCircumference(null, flareRange, (float) Math.toDegrees(a));
			engine.spawnExplosion(point, explosionVel, FLARE_COLOR, flareSize, flareDuration);
		}

		for (int i = 0; i < 100; ++i) {
			// Each particle starts 40 to 80 units from the point, and its velocity is that offset
			// times 2.5; an offset of 60 gives a speed of 150 directly outward.
			Vector2f particleLoc = MathUtils.getPointOnCircumference(point, MathUtils.getRandomNumberInRange(40f, 80f), MyMath.getRandomAngle());
			Vector2f particleVel = Vector2f.sub(particleLoc, point, null);
			particleVel.scale(2.5f);
			// The particles are long and thin (60–120 by 15–20), and facing them along their
			// velocity turns them into radial streaks.
			Vector2f particleSize = new Vector2f(MathUtils.getRandomNumberInRange(60f, 120f), MathUtils.getRandomNumberInRange(15f, 20f));
			Vector2f particleDV = new Vector2f(MathUtils.getRandomNumberInRange(-4f, -8f), MathUtils.getRandomNumberInRange(-2f, 0f));
			float particleFacing = VectorUtils.getFacing(particleVel);
			ParticleSystems.SMOOTH_SQ.addParticle(
					particleLoc, particleVel, particleSize, particleDV, particleFacing,
					0f,  MathUtils.getRandomNumberInRange(0.3f, 0.8f), 0.1f,
					0f, 0.3f, GLOW_COLOR, true).setAffectedByGravityField(false);
		}

		// Only ships take the buff, credited to the ship that fired the projectile.
		if (target instanceof ShipAPI) {
			AL_CombatBuffManager.applyBuff(AL_CombatBuffSettle.AL_ThunderHitBuff.FACTORY, projectile.getSource(), (ShipAPI) target);
		}

		Global.getSoundPlayer().playSound("AL_thunder_hit", 1f, 0.5f, point, MyMath.ZERO);
	}
}
