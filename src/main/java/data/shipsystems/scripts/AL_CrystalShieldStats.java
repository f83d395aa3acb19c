/*
 * Gives the ship extra speed and turning, cuts beam damage taken to a quarter and makes it immune
 * to EMP. Each call, it removes enemy projectiles within 260 units, marking each with a small
 * explosion. Every 0.1 seconds of frame time, it fires a fan of parallel rays at each enemy within
 * nine times its own collision radius and deals energy damage that weakens with distance. During
 * the OUT state only max speed and max turn rate are removed; the remaining modifiers last until
 * unapply.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.AL.DamageUtils;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL_CollisionUtilsEX;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_CrystalShieldStats extends BaseShipSystemScript {
  private static final Color color1 = new Color(138, 230, 255, 255);
  private static final float RADIUS_FACTOR = 9f;
  private static final float DAMAGE_PER_SECOND = 4000f;
  private static final float RAY_SPACING = 15f;
  /**
   * Per-instance timer with a fixed 0.1 second interval, paced by the frame's elapsed time.
   */
  private IntervalUtil iter = new IntervalUtil(0.1f, 0.1f);

  @Override
  public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
    if (state == State.OUT) {
      stats.getMaxSpeed().unmodify(id);
      stats.getMaxTurnRate().unmodify(id);
    } else {
      // The +50 speed and the turn-rate bonuses are flat and ignore effectLevel; the acceleration
      // bonuses scale with it.
      stats.getMaxSpeed().modifyFlat(id, 50f);
      stats.getAcceleration().modifyPercent(id, 50f * effectLevel);
      stats.getDeceleration().modifyPercent(id, 50f * effectLevel);
      stats.getTurnAcceleration().modifyFlat(id, 40f * effectLevel);
      stats.getTurnAcceleration().modifyPercent(id, 200f * effectLevel);
      stats.getMaxTurnRate().modifyFlat(id, 15f);
      stats.getMaxTurnRate().modifyPercent(id, 100f);
      stats.getBeamDamageTakenMult().modifyMult(id, 0.25f);
      stats.getEmpDamageTakenMult().modifyMult(id, 0f);
      CombatEngineAPI engine = Global.getCombatEngine();
      ShipAPI ship = (ShipAPI) stats.getEntity();
      DamageUtils.destroy(ship);
      float amount = Global.getCombatEngine().getElapsedInLastFrame();

      // 弹丸处理
      List<CombatEntityAPI> ents = CombatUtils.getEntitiesWithinRange(ship.getLocation(), 260f);
      for (CombatEntityAPI ent : ents) {
        if (ent instanceof DamagingProjectileAPI && ent.getOwner() != ship.getOwner()) {
          final DamagingProjectileAPI proj = (DamagingProjectileAPI) ent;
          float angle = VectorUtils.getAngle(ship.getLocation(), proj.getLocation());
          // The explosion sits on the 260-unit circle along the projectile's bearing, sized by its
          // collision radius.
          engine.spawnExplosion(
              MathUtils.getPointOnCircumference(ship.getLocation(), 260f, angle),
              MyMath.ZERO,
              color1,
              proj.getCollisionRadius(),
              2
          );
          engine.removeEntity(proj);
        }
      }

      // 射线伤害
      iter.advance(amount);
      if (iter.intervalElapsed()) {
        // A collision radius of 100 gives a 900-unit damage reach.
        float r = ship.getCollisionRadius() * RADIUS_FACTOR;
        List<ShipAPI> targets = AIUtils.getNearbyEnemies(ship, r);
        for (ShipAPI target : targets) {
          // 4000 * 0.1 = 400 per tick, which adds up to about 4000 per second per target when
          // every point is at the ship.
          float dam = DAMAGE_PER_SECOND * 0.1f;
          float sum = 0;
          float angle = VectorUtils.getAngle(ship.getLocation(), target.getLocation());
          float targetRadius;
          // The fan width uses the shield radius when the target has a shield, otherwise its
          // collision radius, scaled by 2.5 in both cases.
          if (target.getShield() != null) {
            targetRadius = target.getShield().getRadius() * 2.5f;
          } else {
            targetRadius = target.getCollisionRadius() * 2.5f;
          }
          // A targetRadius of 250 gives round(250 / 15 / 2) = 8, so 17 rays spaced 15 units apart
          // across plus or minus 120.
          int rayNum = Math.round(targetRadius / RAY_SPACING / 2);
          List<Vector2f> points = new ArrayList<>();
          Vector2f start;
          for (int i = -rayNum; i <= rayNum; i++) {
            // Each ray starts offset sideways at angle + 90 and runs 1000 units toward the
            // target's bearing.
            start = MathUtils.getPointOnCircumference(ship.getLocation(), i * RAY_SPACING, angle + 90f);
            Vector2f p = AL_CollisionUtilsEX.getShipCollisionPoint(start, MathUtils.getPointOnCircumference(start, 1000f, angle), target);
            if (p != null) {
              points.add(p);
            }
          }
          // The tick's damage is split evenly among the rays that hit; if none hit, the loop below
          // does not run.
          float act = dam / points.size();
          for (Vector2f point : points) {
            // Damage and particle speed fall off linearly: a hit at half of r gets mult 0.5.
            float mult = 1f - MathUtils.getDistance(ship.getLocation(), point) / r;
            engine.applyDamage(target, point, act * mult, DamageType.ENERGY, 0, false, false, ship);
            Vector2f vec = VectorUtils.getDirectionalVector(ship.getLocation(), point);
            vec.scale(mult * 500);
            // The particle direction is jittered by up to 30 degrees either side.
            VectorUtils.rotate(vec, (MyMath.RANDOM.nextFloat() - 0.5f) * 60, vec);
            engine.addSmoothParticle(
                point,
                vec,
                MathUtils.getRandomNumberInRange(15f, 35f) * mult,
                MathUtils.getRandomNumberInRange(0.6f, 1f),
                MathUtils.getRandomNumberInRange(0.4f, 0.8f),
                color1
            );
          }

        }
      }
    }
  }

  @Override
  public void unapply(MutableShipStatsAPI stats, String id) {
    stats.getMaxSpeed().unmodify(id);
    stats.getMaxTurnRate().unmodify(id);
    stats.getTurnAcceleration().unmodify(id);
    stats.getAcceleration().unmodify(id);
    stats.getDeceleration().unmodify(id);
    stats.getFluxDissipation().unmodify(id);
    stats.getBeamDamageTakenMult().unmodify(id);
    stats.getEmpDamageTakenMult().unmodify(id);
  }

  @Override
  public StatusData getStatusData(int index, State state, float effectLevel) {
    if (index == 0) {
      return new StatusData("Immune to EMP damage", false);
    }
    if (index == 1) {
      return new StatusData("Beam weapon damage decrease by 75%", false);
    }
    if (index == 2) {
      return new StatusData("Mobility increase", false);
    }
    return null;
  }
}
