/*
 * Relocates each newly fired projectile to a random point about 30 units from the weapon and sends
 * it straight outward at speed 300 with a random spin. A burst of lilac particles and a small
 * ripple mark the launch. On hull hits against ships, it starts the strongest fiery corrosion
 * among these weapons.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.plugins.AL_FieryCorrosionPlugin;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.visual.particles.ParticleGlow;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_FireBlessProjEffect implements OnFireEffectPlugin, OnHitEffectPlugin {
    @Override
    public void onFire(DamagingProjectileAPI projectile, WeaponAPI weapon, CombatEngineAPI engine) {
        // With no source ship, the projectile is left exactly as the engine spawned it, with no
        // relocation and no effects.
        if (projectile.getSource() != null) {
            // The radius is randomised to 24–36 so consecutive shots don't emerge from the same
            // ring.
            float range = 30f * MathUtils.getRandomNumberInRange(0.8f, 1.2f);
            Vector2f point = MathUtils.getRandomPointOnCircumference(weapon.getLocation(), range);
            projectile.getLocation().set(point);
            // The spawn location is overwritten as well as the current location, so anything
            // reading it sees the relocated start point.
            projectile.getSpawnLocation().set(point);
            // Facing is the angle from the weapon to the new point, so the shot always flies
            // directly away from the weapon, whatever the weapon's aim.
            float facing = VectorUtils.getAngle(weapon.getLocation(), point);
            projectile.setFacing(facing);
            Vector2f vel = Misc.getUnitVectorAtDegreeAngle(facing);
            vel.scale(300f);
            projectile.setAngularVelocity(MathUtils.getRandomNumberInRange(-120f, 120f));
            // The velocity is replaced outright at 300 along that facing, so any speed inherited
            // from the ship or the weapon is discarded.
            projectile.getVelocity().set(vel);

            for (int i = 0; i < MathUtils.getRandomNumberInRange(10, 15); i++) {
                ParticleSystems.SMOOTH_SQ.addFlickerParticle(point, MathUtils.getRandomPointInCircle(null, 200f), MathUtils.getRandomNumberInRange(6f, 10f), 0, 0, 0, 0.8f, 1.5f, Constants.SOLID_BRIGHT_LILAC, true).setGlow(ParticleGlow.DEFAULT);
            }

            float duration = 0.25f;
            RippleDistortion distortion = new RippleDistortion();
            distortion.setLocation(point);
            distortion.setFrameRate(240f);
            distortion.setSize(40f);
            distortion.setIntensity(10f);
            distortion.fadeInSize(duration);
            DistortionShader.addDistortion(distortion);
        }
    }

    @Override
    public void onHit(DamagingProjectileAPI proj, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        if (!shieldHit && (target instanceof ShipAPI)) {
            // Larger values than the other two corrosion hits: 0.5, 200, 3 and 40, against 0.1,
            // 75, 2 and 25 on the Fbig shot.
            AL_FieryCorrosionPlugin.addCorrosion(0.5f, (proj).getSource(), (ShipAPI)target, 200f, 3f, point, 40f);
        }
    }
}
