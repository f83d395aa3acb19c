/*
 * Turns a pulse cannon hit into an energy explosion carrying the projectile's damage, followed by
 * sparks, four arcs, a glow, a sound and an anamorphic flare. onHit only forwards to the static
 * runHitEffect, which needs no damage result and so can be called with just a projectile and the
 * engine. Every hit runs it, whether on shield or hull.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;

import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.LensFlare;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

public class AL_PulseCannonOnHitEffect implements OnHitEffectPlugin {
    /**
     * Core value of the damaging explosion, and the maximum reach of the arc end points around the
     * projectile.
     */
    public static final float EXPLOSION_RADIUS = 75f;
    private static final Color COLOR1 = new Color(255, 255, 255);
    private static final Color COLOR2 = new Color(100, 75, 255, 155);
    /**
     * Zero vector shared by the stationary effects below, so changing it would move them all.
     */
    private static final Vector2f ZERO = new Vector2f();

    public static void runHitEffect(DamagingProjectileAPI proj,
                                    CombatEntityAPI target,
                                    Vector2f impactPoint,
                                    boolean shieldHit,
                                    CombatEngineAPI engine) {

        ShipAPI source = proj.getSource();
        // Falls back to the projectile's position, so the explosion, sparks, sound and flare
        // always have a location.
        if (impactPoint == null) {
            impactPoint = proj.getLocation();
        }

        float damage = proj.getDamageAmount();
        // Uses the projectile's full damage as the maximum and zero as the minimum, with
        // PROJECTILE_NO_FF for both collision-class arguments.
        DamagingExplosionSpec explosion = new DamagingExplosionSpec(
                1f, 100f, EXPLOSION_RADIUS, damage, 0f,
                CollisionClass.PROJECTILE_NO_FF, CollisionClass.PROJECTILE_NO_FF,
                0f, 0f, 0, 0, COLOR1, COLOR1
        );
        // The explosion graphic is hidden, so all of the visuals come from the particles, arcs and
        // flare below.
        explosion.setShowGraphic(false);
        explosion.setDamageType(DamageType.ENERGY);

        engine.spawnDamagingExplosion(explosion, source, impactPoint, false);

        final float velocity = proj.getVelocity().length();
        for (int i = 0; i < 25; i++) {
            // Sparks fly at 10 to 50 percent of the projectile's speed, so a 600-speed shot gives
            // 60 to 300.
            Vector2f particleVel = MathUtils.getPointOnCircumference(null, MathUtils.getRandomNumberInRange(velocity * 0.1f, velocity * 0.5f), MyMath.getRandomAngle());
            engine.addHitParticle(impactPoint, particleVel,
                    MathUtils.getRandomNumberInRange(6f, 12f), 1f, MathUtils.getRandomNumberInRange(0.3f, 0.6f), COLOR2);
        }

        for(int i = 0; i < 4; i++) {
            Vector2f rand = new Vector2f(MathUtils.getPointOnCircumference(null,
                    MyMath.RANDOM.nextFloat()*EXPLOSION_RADIUS, MyMath.RANDOM.nextFloat()*360f));
            Vector2f.add(rand, proj.getLocation(), rand);
            // Arcs deal zero damage and zero EMP. They run from the projectile to random points
            // within 75 of it, found by adding a random offset to its location.
            engine.spawnEmpArc(source, proj.getLocation(), null,new SimpleEntity(rand),
                    DamageType.ENERGY,
                    0f,
                    0f,
                    1000f, // max range
                    null,
                    30+ MyMath.RANDOM.nextFloat()*30,
                    COLOR2,
                    COLOR1
            );
        }

        engine.addSmoothParticle(proj.getLocation(), ZERO, 90f, 1f, 0.6f, COLOR2);
        Global.getSoundPlayer().playSound("AL_pulsecannon_impact", 1f, 0.5f, impactPoint, ZERO);

        LensFlare.addAnamorphicFlare(impactPoint, 20f, 80f, MyMath.getRandomAngle(), COLOR1, COLOR2, 0.2f);

    }
    @Override
    public void onHit(DamagingProjectileAPI proj,
                      CombatEntityAPI target,
                      Vector2f impactPoint,
                      boolean shieldHit,
                      ApplyDamageResultAPI damageResult,
                      CombatEngineAPI engine) {
        runHitEffect(proj, target, impactPoint, shieldHit, engine);
    }
}
