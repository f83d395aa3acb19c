/*
 * Runs short-lived homing trails during combat. Callers build an AimingTrail, configure it, and
 * register it through AddAimingTrail into a shared list. Each unpaused frame, the plugin advances
 * every listed trail and drops those marked expired. A trail moves a point at a fixed speed,
 * turning toward its end point at a limited rate that grows when it runs late or stops closing in.
 * Each frame it spawns a trail segment whose colour, size and duration follow its progress, and it
 * expires on arrival, when its linked entity leaves play, or when its bounds check or removal
 * checker fires.
 */
package data.scripts.plugins;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.DataUtils;

import de.unkrig.commons.nullanalysis.Nullable;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.entities.AnchoredEntity;
import org.lazywizard.lazylib.combat.entities.SimpleEntity;
import org.lwjgl.util.vector.Vector2f;

/** Advances every registered aiming trail each frame
 * and drops the expired ones.
 *
 */
public class AL_AimingTrailPlugin extends BaseEveryFrameCombatPlugin {

    /**
     * The trail is only advanced by advance, which does nothing until init has given this plugin
     * an engine.
     */
    public static void AddAimingTrail(AimingTrail trail) {
        List<AimingTrail> trails = DataUtils.getOrCreateList(AIMING_TRAIL_KEY);
        trails.add(trail);
    }

    private CombatEngineAPI engine;

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        // While paused, trails are not advanced, so their elapsed time and turn boost do not grow.
        if(engine == null || engine.isPaused())
            return;

        // Expired trails are removed through the iterator so removal does not disturb the ongoing
        // traversal.
        Iterator<AimingTrail> iterator = DataUtils.<AimingTrail>getOrCreateList(AIMING_TRAIL_KEY).iterator();
        while (iterator.hasNext()) {
            AimingTrail trail = iterator.next();

            trail.advance(amount);
            if(trail.shouldBeRemoved()) {
                iterator.remove();
            }
        }
    }

    @Override
    public void init(CombatEngineAPI engine) {
        this.engine = engine;
    }

    private static final String AIMING_TRAIL_KEY = "AL_AimingTrail";
    /**
     * A trail that steers from its start point toward its end point, leaving trail segments behind,
     * optionally relative to a linked entity.
     *
     */
    public static class AimingTrail {

        /**
         * Passed as the id on every segment this trail spawns, so all of them share it.
         */
        float id;
        public CombatEntityAPI getTrailEntity() {
            return trailEntity;
        }

        public Vector2f getStartPoint() {
            return startPoint;
        }

        public Vector2f getEndPoint() {
            return endPoint;
        }

        CombatEntityAPI trailEntity; //go forward, needn't to use ResizedEntity
        SpriteAPI trailSprite;
        CombatEntityAPI linkedEntity;
        /**
         * Anchors exist only when a linked entity is given; in that case startPoint and endPoint
         * stay null and the getters return null.
         */
        CombatEntityAPI anchorStartEntity;
        CombatEntityAPI anchorEndEntity;
        //if linkedEntity is null, start/end point will be use as absolute location,
        // otherwise they'll be relative to linked one.
        Vector2f startPoint;
        Vector2f endPoint;
        Color trailStartColor;
        Color trailEndColor;

        /**
         * Speed is in units per second; turn rate and angles are in degrees, as used with the
         * library's angle helpers.
         */
        float aimingSpeed;
        float aimingTurnRate;
        float aimingCurAngle;

        float trailSpeed;
        float trailOpacity;
        float trailDuration;
        float trailStartSize;
        float trailEndSize;

        float lastFrameDistance;
        boolean checkBounds;

        /**
         * Expected travel time, distance over aimingSpeed: 1000 units at 500 per second gives 2
         * seconds.
         */
        float supposeElapsed;
        AimingTrailChecker checker;

        CombatEngineAPI engine;

        /**
         * Press-turn state: when enabled, the turn speed is boosted on frames where progress
         * toward the target shrinks.
         */
        boolean pressTurn;
        float pressTurnFactor;
        float dynamicPressFactor;
        float lastDistanceDiffernce;

        float elapsed; //turn speed grows once elapsed > supposeElapsed.

        boolean isExpired;


        public AimingTrail(@Nullable CombatEntityAPI linkedEntity, Vector2f startPoint, Vector2f endPoint,
                           float aimingSpeed, float aimingTurnRate, float aimingStartAngle,
                           SpriteAPI trailSprite, float trailSpeed, float trailOpacity, float trailDuration,
                           float trailStartSize, float trailEndSize,
                           Color trailStartColor, Color trailEndColor) {
            checkBounds = false;
            pressTurn = false;
            pressTurnFactor = dynamicPressFactor = 1f;
            elapsed = 0f;
            isExpired = false;

            id = MagicTrailPlugin.getUniqueID();
            // A copy is taken so moving the trail entity leaves the caller's start vector
            // unchanged.
            trailEntity = new SimpleEntity(new Vector2f(startPoint));
            this.linkedEntity = linkedEntity;
            if (linkedEntity != null) {
                anchorStartEntity = new AnchoredEntity(linkedEntity, startPoint);
                anchorEndEntity = new AnchoredEntity(linkedEntity, endPoint);
                supposeElapsed = MathUtils.getDistance(anchorStartEntity, anchorEndEntity) / aimingSpeed;
            } else {
                this.startPoint = startPoint;
                this.endPoint = endPoint;
                supposeElapsed = MathUtils.getDistance(startPoint, endPoint)/ aimingSpeed;
            }

            this.aimingSpeed = aimingSpeed;
            this.aimingTurnRate = aimingTurnRate;
            aimingCurAngle = aimingStartAngle;

            this.trailSprite = trailSprite;
            this.trailSpeed = trailSpeed;
            this.trailOpacity = trailOpacity;
            this.trailDuration = trailDuration;
            this.trailStartSize = trailStartSize;
            this.trailEndSize = trailEndSize;
            trailEntity.setFacing(aimingStartAngle);
            this.trailStartColor = trailStartColor;
            this.trailEndColor = trailEndColor;
            engine = Global.getCombatEngine();
            // Seeds the press-turn comparison for the first frame.
            lastFrameDistance = MathUtils.getDistance(startPoint, endPoint);
        }

        public void advance(float amount) {
            //a safety check
            if (isExpired) return;
            // A linked trail ends as soon as its entity is no longer in play.
            if(linkedEntity != null && !engine.isEntityInPlay(linkedEntity)) {
                remove();
                return;
            }
            float turnSpeed = aimingTurnRate;
            elapsed += amount;
            // Past supposeElapsed the turn rate grows with the time over it: 1 s over doubles it.
            if(elapsed > supposeElapsed) {
                // With supposeElapsed 2 and elapsed 2.5, the turn rate is multiplied by 1.5.
                turnSpeed *= 1f + elapsed - supposeElapsed;
            }

            //check angle
            float targetAngle;
            if(linkedEntity == null)
                targetAngle = VectorUtils.getAngle(trailEntity.getLocation(), endPoint);
            else
                targetAngle = VectorUtils.getAngle(trailEntity.getLocation(), anchorEndEntity.getLocation());

            // difference is how far the trail closed in this frame. If that is less than last
            // frame's value, the boost compounds by pressTurnFactor once per such frame, giving
            // 1.2 then 1.44 for a factor of 1.2. Otherwise it resets to 1. lastDistanceDiffernce
            // starts at 0, so an approaching first frame gives no boost.
            if(pressTurn) {
                float currDistance = MathUtils.getDistance(trailEntity.getLocation(),
                        linkedEntity == null ? endPoint : anchorEndEntity.getLocation());
                float difference = lastFrameDistance - currDistance;
                if(difference < lastDistanceDiffernce) {
                    dynamicPressFactor *= pressTurnFactor;
                    turnSpeed *= dynamicPressFactor;
                } else {
                    dynamicPressFactor = 1f;
                }
                lastFrameDistance = currDistance;
                lastDistanceDiffernce = difference;
            }

            // The shortest signed rotation is capped at turnSpeed*amount. A 30 degree gap at 90
            // degrees per second and 0.1 seconds per frame turns 9 degrees.
            float angleDiff = MathUtils.getShortestRotation(aimingCurAngle, targetAngle);
            float rotate;
            if(angleDiff > 0) {
                rotate = Math.min(angleDiff, turnSpeed *amount);
            } else {
                rotate = Math.max(angleDiff, -turnSpeed *amount);
            }
            aimingCurAngle += rotate;
            trailEntity.setFacing(aimingCurAngle);

            //begin instable move
            float movement = aimingSpeed *amount;
            // Linked trails that run past twice the segment duration speed up with elapsed:
            // trailDuration 0.5 and elapsed 1.5 gives 1.5 times the movement.
            if(linkedEntity != null && elapsed > 2f* trailDuration) {
                movement *= Math.max(1f, elapsed);
            }

            Vector2f newPos = MathUtils.getPointOnCircumference(trailEntity.getLocation(), movement, aimingCurAngle);
            //override location ,if linked entity is moving, the trail will be a litter bit forward
            trailEntity.getLocation().set(newPos);

            //calcuate fraction, method is a litter different between linked or solo one
            float fraction, distRemaining;
            if(linkedEntity == null) {
                // Progress is one minus remaining over total distance, clamped to 0..1. With a
                // total of 1000 and 250 remaining, it is 0.75.
                fraction = 1f- MathUtils.getDistance(trailEntity, endPoint)/MathUtils.getDistance(startPoint, endPoint);
                fraction = MathUtils.clamp(fraction, 0f, 1f);
                distRemaining = MathUtils.getDistance(newPos, endPoint);
            } else {
                //add movement for anchor
                Vector2f.add(trailEntity.getLocation(), (Vector2f) new Vector2f(linkedEntity.getVelocity()).scale(amount), trailEntity.getLocation());
                // Linked fraction also rises from 0 at the start to 1 at the end.
                fraction = 1f- MathUtils.getDistance(trailEntity, anchorEndEntity)/ MathUtils.getDistance(anchorStartEntity, anchorEndEntity);
                fraction = MathUtils.clamp(fraction, 0f, 1f);
                // newPos was taken before the velocity shift above, so the remaining distance and
                // the spawned segment use the unshifted point.
                distRemaining = MathUtils.getDistance(newPos, anchorEndEntity.getLocation());
            }

            //now spawn trail
            Color color = ALMisc.colorBlend(trailStartColor, trailEndColor, fraction);
            // Size and duration scale from full at the start to half at the end; a fraction of 0.6
            // gives 0.7.
            float d = 1f - fraction*0.5f; //directly calculate transition affect duration/size.
            MagicTrailPlugin.AddTrailMemberSimple(trailEntity, id, trailSprite,
                    newPos, trailSpeed, aimingCurAngle, trailStartSize *d, trailEndSize *d,
                    color, trailOpacity, 0f, 0f, trailDuration *d*1f, true);


            //perform collision check if set
            if((checker != null && checker.shouldRemove(this)) || //be removed faster if requried
                    distRemaining <= movement*2f ||
                    (checkBounds &&
                            linkedEntity instanceof ShipAPI &&
                            !CollisionUtils.isPointWithinBounds(newPos, linkedEntity))) {
                // The trail counts as arrived once less than two frames of movement remain. The
                // bounds test applies only when setCheckBounds was called and the linked entity is
                // a ship.
                remove();
            }
        }

        /**
         * Returns this so it can be chained after construction.
         */
        public AimingTrail setCheckBounds(){
            checkBounds = true;
            return this;
        }

        /**
         * Marks the trail expired so later advance calls return at once and the plugin drops it.
         * It then removes the anchors and the trail entity from the engine before clearing the
         * engine reference.
         */
        private void remove() {
            isExpired = true;
            if(linkedEntity != null) {
                engine.removeEntity(anchorStartEntity);
                engine.removeEntity(anchorEndEntity);
            }
            engine.removeEntity(trailEntity);
            engine = null;
        }


        /**
         * Consulted every frame after the segment is spawned; returning true ends the trail that
         * frame.
         */
        public void setRemoveChecker(AimingTrailChecker checker) {
            this.checker = checker;
        }

        /**
         * The factor compounds once per frame in which the trail's approach slows, not per second
         * of time.
         */
        public void setPressTurn(float factorPerSecond) {
            pressTurn = true;
            pressTurnFactor = factorPerSecond;
        }

        /**
         * Polled by the plugin right after each advance.
         */
        public boolean shouldBeRemoved() {
            return isExpired;
        }
    }

    /**
     * Lets callers end a trail early on their own condition, checked once per frame.
     */
    public interface AimingTrailChecker {
        boolean shouldRemove(AimingTrail trail);
    }
}
