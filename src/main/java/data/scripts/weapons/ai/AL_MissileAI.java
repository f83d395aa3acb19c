/*
 * Guides a missile to an enemy using lead prediction, spacing from sibling missiles and turn
 * damping. The constructor takes the launcher's ship target unless it is a hulk. Failing that, it
 * takes the nearest eligible enemy ship within 200 units of the launcher's mouse target, and then
 * the best-scored enemy on the map. Each frame, advance checks the target and retargets if needed,
 * then predicts an intercept point with intercept and quad. It bends the heading away from the
 * nearest missile of the same spec, blends in the lead angle, and issues turn, accelerate and
 * strafe commands. aspectLocked and the sibling fields carry over between frames.
 */
package data.scripts.weapons.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.AL.MyMath;

import java.util.Collections;
import java.util.List;

import org.lazywizard.lazylib.CollectionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_MissileAI implements MissileAIPlugin, GuidedMissileAI
{
  private static final float ANTI_CLUMP_RANGE = 125.0F;
  private static final float RETARGET_TIME = 0.2F;
  private static final float VELOCITY_DAMPING_FACTOR = 0.35F;
  /**
   * Sibling scans run only when this interval elapses; between scans, the last nearest-sibling
   * distance and angle are reused.
   */
  private final IntervalUtil antiClumpInterval = new IntervalUtil(0.1F, 0.25F);
  private final MissileAPI missile;
  /**
   * Works as a hysteresis latch: it unlocks when the needed turn exceeds 60 degrees and locks
   * again only once the turn is back within 15 degrees.
   */
  private boolean aspectLocked = true;
  private float nearestSiblingAngle = 180.0F;
  private float nearestSiblingDistance = Float.MAX_VALUE;
  /**
   * Grace time, in seconds, before leaving a target whose collision class is NONE.
   */
  private float retargetTimer = RETARGET_TIME;
  private CombatEntityAPI target;

  public AL_MissileAI(MissileAPI missile, ShipAPI launchingShip)
  {
    this.missile = missile;

    if ((launchingShip.getShipTarget() != null) && (!launchingShip.getShipTarget().isHulk())) {
      this.target = launchingShip.getShipTarget();
    }
    if (this.target == null) {
      List potentialTargets = CombatUtils.getShipsWithinRange(launchingShip.getMouseTarget(), 200.0F);

      if (!potentialTargets.isEmpty()) {
        Collections.sort(potentialTargets, new CollectionUtils.SortEntitiesByDistance(launchingShip.getMouseTarget()));

        int numTargets = potentialTargets.size();
        for (int i = 0; i < numTargets; i++) {
          ShipAPI potentialTarget = (ShipAPI)potentialTargets.get(i);

          // Hulks, ships with the launcher's owner, drones and fighters are skipped, so the first
          // ship left in distance order is taken.
          if ((potentialTarget.isHulk()) || (potentialTarget.getOwner() == launchingShip.getOwner()) || 
            (potentialTarget.isDrone()) || (potentialTarget.isFighter())) {
            continue;
          }

          this.target = potentialTarget;
          break;
        }

      }

    }

    // Falls back to the map-wide search only when neither the ship target nor the mouse search
    // gave a target.
    if (this.target == null)
      setTarget(findBestTarget(missile));
  }

  @SuppressWarnings("unchecked") 
  private static ShipAPI findBestTarget(MissileAPI missile)
  {
    ShipAPI best = null;
    float minScore = Float.MAX_VALUE;

    List potentialTargets = AIUtils.getEnemiesOnMap(missile);
    int numTargets = potentialTargets.size();
    for (int i = 0; i < numTargets; i++) {
      ShipAPI potentialTarget = (ShipAPI)potentialTargets.get(i);
      float score = 0.0F;

      if ((potentialTarget.isFighter()) || (potentialTarget.isDrone()) || 
        (potentialTarget.getCollisionClass() == CollisionClass.NONE)) {
        // Fighters, drones and ships without collision get a 4000 penalty, e.g. a fighter 500 away
        // scores 4500 and loses to a frigate 3000 away.
        score += 4000.0F;
      }

      score += MathUtils.getDistance(potentialTarget, missile.getLocation());

      if (score >= minScore) continue;
      best = potentialTarget;
      minScore = score;
    }

    return best;
  }

  private static Vector2f intercept(Vector2f loc, float missileSpeed, float missileAcc, float missileVel, Vector2f enemyLoc, Vector2f enemyVel)
  {
    Vector2f toEnemy = new Vector2f(enemyLoc.x - loc.x, enemyLoc.y - loc.y);

    float avgMissileSpeed = missileSpeed;
    // Solves (acc/2)t² + speed·t − distance = 0 for the time needed to cover the straight-line
    // distance while accelerating. The average speed over that time is capped at missileVel.
    // Example: speed 200, acc 400, distance 1000 gives t ≈ 1.79 and an average of min(558, max
    // speed).
    Vector2f roots = quad(missileAcc / 2.0F, missileSpeed, -toEnemy.length());
    if (roots != null) {
      // Takes the smaller root unless it is negative, so the result is the earliest time in the
      // future.
      float t = Math.min(roots.x, roots.y);
      if (t < 0.0F)
        t = Math.max(roots.x, roots.y);
      if (t > 0.0F) {
        avgMissileSpeed = Math.min(avgMissileSpeed + missileAcc * t / 2.0F, missileVel);
      }
    }
    // Solves |toEnemy + enemyVel·t| = avgMissileSpeed·t for t; the intercept is where the enemy
    // will be then, or null if no positive time exists.
    roots = quad(enemyVel.x * enemyVel.x + enemyVel.y * enemyVel.y - avgMissileSpeed * avgMissileSpeed, 
      2.0F * (enemyVel.x * toEnemy.x + enemyVel.y * toEnemy.y), toEnemy.x * toEnemy.x + toEnemy.y * toEnemy.y);
    Vector2f intercept = null;
    if (roots != null) {
      float t = Math.min(roots.x, roots.y);
      if (t < 0.0F)
        t = Math.max(roots.x, roots.y);
      if (t > 0.0F) {
        intercept = new Vector2f(enemyLoc.x + enemyVel.x * t, enemyLoc.y + enemyVel.y * t);
      }
    }

    return intercept;
  }

  /**
   * Returns both real roots of at² + bt + c = 0, in no set order, so callers use min and max. When
   * a is 0 it returns the linear root twice. When a, b and c are all 0 it returns (0,0).
   * Otherwise, with no real root, it returns null.
   */
  private static Vector2f quad(float a, float b, float c)
  {
    Vector2f result = null;
    if (Float.compare(Math.abs(a), 0.0F) == 0) {
      if (Float.compare(Math.abs(b), 0.0F) == 0)
      {
        if (Float.compare(Math.abs(c), 0.0F) == 0) {
          result = new Vector2f(0.0F, 0.0F);
        }
      }
      else
        result = new Vector2f(-c / b, -c / b);
    }
    else
    {
      float det = b * b - 4.0F * a * c;
      if (det >= 0.0F) {
        float sqrt = (float)Math.sqrt(det);
        float denom = 2.0F * a;
        result = new Vector2f((-b - sqrt) / denom, (-b + sqrt) / denom);
      }
    }

    return result;
  }
  
  @SuppressWarnings("unchecked")
  public void advance(float amount)
  {
    // A fizzling or fading missile gets no commands.
    if ((this.missile.isFizzling()) || (this.missile.isFading()))
    {
      return;
    }

    // A target stays valid only if it is not a hulk, still collides, is not owned by the missile's
    // owner and is still in play; keeping it resets the grace timer.
    if ((this.target != null) && 
      (!(this.target instanceof ShipAPI) || !((ShipAPI)this.target).isHulk()) && 
      (this.target.getCollisionClass() != CollisionClass.NONE) && 
      (this.missile.getOwner() != this.target.getOwner()) && 
      (Global.getCombatEngine().isEntityInPlay(this.target)))
    {
      this.retargetTimer = RETARGET_TIME;
    }
    else
    {
      // While the target has lost collision, for example when it is briefly untargetable, the
      // missile waits up to 0.2 seconds with no commands before picking a new target.
      if ((this.retargetTimer > 0.0F) && (this.target != null) && (this.target.getCollisionClass() == CollisionClass.NONE)) {
        this.retargetTimer -= amount;
        return;
      }this.retargetTimer = RETARGET_TIME;
      setTarget(findBestTarget(this.missile));
      if (this.target == null) {
        // With no enemy left, the missile just flies straight ahead.
        this.missile.giveCommand(ShipCommand.ACCELERATE);
        return;
      }
    }

    this.antiClumpInterval.advance(amount);

    float distance = MathUtils.getDistance(this.target.getLocation(), this.missile.getLocation());

    float missileAccel = this.missile.getAcceleration();
    float missileMaxSpeed = this.missile.getMaxSpeed();

    Vector2f currentVelocity = new Vector2f(this.missile.getVelocity());

    // Prediction uses at least half of max speed. Example: max 600 and speed 100, which is under a
    // quarter, gives 300 along the facing. Speed 200 is scaled up to 300 in its own direction.
    if (currentVelocity.length() <= missileMaxSpeed * 0.5F) {
      if (currentVelocity.length() <= missileMaxSpeed * 0.25F) {
        currentVelocity.set(missileMaxSpeed * 0.5F, 0.0F);
        VectorUtils.rotate(currentVelocity, this.missile.getFacing(), currentVelocity);
      } else {
        currentVelocity.scale(missileMaxSpeed * 0.5F / currentVelocity.length());
      }
    }

    Vector2f intercept = intercept(this.missile.getLocation(), currentVelocity.length(), missileAccel, missileMaxSpeed, 
      this.target.getLocation(), this.target.getVelocity());
    // If no intercept is solvable, the missile leads by distance divided by speed; the +1 avoids a
    // division by zero.
    if (intercept == null) {
      Vector2f diff = new Vector2f(this.target.getVelocity());
      diff.scale(distance / (currentVelocity.length() + 1.0F));
      intercept = Vector2f.add(this.target.getLocation(), diff, null);
    }

    if (this.antiClumpInterval.intervalElapsed())
    {
      this.nearestSiblingDistance = Float.MAX_VALUE;
      this.nearestSiblingAngle = 180.0F;
      List nearbyMissiles = CombatUtils.getMissilesWithinRange(this.missile.getLocation(), ANTI_CLUMP_RANGE);
      int numMissiles = nearbyMissiles.size();
      for (int i = 0; i < numMissiles; i++) {
        MissileAPI sibling = (MissileAPI)nearbyMissiles.get(i);
        // Only missiles of the same projectile spec count as siblings.
        if ((sibling == this.missile) || (sibling.getProjectileSpecId() == null) || (this.missile.getProjectileSpecId() == null) || 
          (!sibling.getProjectileSpecId().contentEquals(this.missile.getProjectileSpecId())))
          continue;
        float distToSibling = MathUtils.getDistance(this.missile.getLocation(), sibling.getLocation());
        if (distToSibling >= this.nearestSiblingDistance) continue;
        this.nearestSiblingDistance = distToSibling;
        this.nearestSiblingAngle = VectorUtils.getAngle(this.missile.getLocation(), sibling.getLocation());
      }
    }

    float velocityFacing = VectorUtils.getFacing(currentVelocity);
    float leadAngle = MathUtils.getShortestRotation(velocityFacing, 
      VectorUtils.getAngle(this.missile.getLocation(), intercept));
    float targetAngleChange = MathUtils.getShortestRotation(this.missile.getFacing(), 
      VectorUtils.getAngle(this.missile
      .getLocation(), intercept));

    float siblingAngleChange = MathUtils.getShortestRotation(this.missile.getFacing(), this.nearestSiblingAngle);

    // The push apart applies only when a sibling is within 125 units and 135 degrees of the
    // facing, and the target is more than 750 away, so missiles converge at the end.
    if ((this.nearestSiblingDistance <= ANTI_CLUMP_RANGE) && (Math.abs(siblingAngleChange) <= 135.0F) && 
      (distance > 750.0F)) {
      if (siblingAngleChange <= 0.0F)
      {
        // The push grows as the sibling gets closer, and it turns away from the sibling's side.
        // Example: a sibling 25 units away at −45 degrees gives 0.75·0.8·90 = 54 degrees of extra
        // left turn.
        float offsetMult = 0.75F * (1.0F - this.nearestSiblingDistance / ANTI_CLUMP_RANGE) * 
          (135.0F + siblingAngleChange);

        targetAngleChange += offsetMult;
      } else {
        float offsetMult = 0.75F * (1.0F - this.nearestSiblingDistance / ANTI_CLUMP_RANGE) * 
          (-135.0F + siblingAngleChange);

        targetAngleChange += offsetMult;
      }

    }

    // If the lead direction is within 75 degrees of the wanted turn, half the difference is
    // blended in; larger gaps are ignored.
    float leadAngleDiff = MathUtils.getShortestRotation(targetAngleChange, leadAngle);

    if (Math.abs(leadAngleDiff) <= 75.0F) {
      targetAngleChange += leadAngleDiff * 0.5F;
    }

    float absTAC = Math.abs(targetAngleChange);
    if ((this.aspectLocked) && (absTAC > 60.0F))
      this.aspectLocked = false;
    if ((!this.aspectLocked) && (absTAC <= 15.0F)) {
      this.aspectLocked = true;
    }

    // There is no dead zone here; the damping at the end of this method stops overshoot.
    if (targetAngleChange < 0.0F)
      this.missile.giveCommand(ShipCommand.TURN_RIGHT);
    else {
      this.missile.giveCommand(ShipCommand.TURN_LEFT);
    }

    // Turn radius is max speed times the seconds for a full turn, divided by 2π, e.g. speed 600
    // and 120 degrees per second gives about 286.5. Thrust is given when locked or when farther
    // than 2.5 radii (716).
    float turnRadius = this.missile.getMaxSpeed() * (360.0F / this.missile.getMaxTurnRate()) / 6.2831855F;

    if ((this.aspectLocked) || (distance > 2.5F * turnRadius)) {
      this.missile.giveCommand(ShipCommand.ACCELERATE);
    }

    float strafeCheck = Math.abs(targetAngleChange);
    // Once nearly aimed, the missile strafes if its velocity angle, measured from MyMath.ZERO, is
    // more than 20 degrees off its facing. It strafes toward the opposite side to cancel the
    // sideways drift.
    if (strafeCheck < 5.0F) {
      float angle = VectorUtils.getAngle(MyMath.ZERO, currentVelocity);
      strafeCheck = MathUtils.getShortestRotation(this.missile.getFacing(), angle);
      if (Math.abs(strafeCheck) > 20.0F) {
        if (strafeCheck < 0.0F)
          this.missile.giveCommand(ShipCommand.STRAFE_LEFT);
        else {
          this.missile.giveCommand(ShipCommand.STRAFE_RIGHT);
        }
      }
    }

    // If the remaining turn is less than 0.35 seconds of the current spin, the spin is cut to
    // match. Example: 10 degrees left at 60 degrees per second becomes 28.6 degrees per second.
    if (absTAC < Math.abs(this.missile.getAngularVelocity()) * VELOCITY_DAMPING_FACTOR)
      this.missile.setAngularVelocity(targetAngleChange / VELOCITY_DAMPING_FACTOR);
  }

  public CombatEntityAPI getTarget()
  {
    return this.target;
  }

  /**
   * Being final, the call from the constructor cannot reach an override in a subclass.
   */
  public final void setTarget(CombatEntityAPI target) {
    this.target = target;
  }
}
