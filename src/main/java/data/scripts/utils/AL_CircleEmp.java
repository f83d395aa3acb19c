/*
 * Runs a timed circular lightning field at a fixed point, owned by a source ship. Each frame it
 * spawns arc, smoke and spark particles along its rim, and at intervals it strikes enemy ships and
 * missiles inside the circle. The caller constructs it, calls advance every frame, and drops it
 * once isDone returns true. The constructor also registers a particle gravity field with the same
 * radius and lifetime. Each strike rolls a hit chance that falls as more targets crowd the circle.
 * Damage shrinks with a per-target hit count stored through DataUtils under a key shared by every
 * field, so hits from any field add to that count.
 */
package data.scripts.utils;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.ParticleGravityField;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_CircleEmp {

    /**
     * Key for the per-target hit count, shared by every instance.
     */
    private static final String PREVIOUS_DAMAGE_KEY = "AL_circle_emp_list";
    public static final float BASE_RADIUS = 250f;

    private static final float HITS_INTERVAL = 0.1f;
    private static final float DAMAGE_PER_HIT = 320f;

    public static final String ARMOR_PIERCE_KEY = "AL_circle_emp_armor_pierce";


    /**
     * Worked examples: collision radius 100 gives 165, so 250 is used; radius 200 gives 330. A
     * null target gets 250.
     */
    public static float getRadiusForTarget(CombatEntityAPI target) {
        return (target != null) ? Math.max(BASE_RADIUS, target.getCollisionRadius() * 1.65f) : BASE_RADIUS;
    }

    private ShipAPI source;
    private float angle;

    private float radius;
    /**
     * Half of totalTime; gaugeProgress ramps from 0 to 1 over this span and then holds at 1.
     */
    private float unfoldTime;
    private float totalTime;
    private float timeTracker;

    private CombatEngineAPI engine;

    private Vector2f loc;
    private int owner;

    private boolean isDone;

    /**
     * Each damage pass comes after a random gap of 0.09 to 0.11 seconds.
     */
    private IntervalUtil hitsInterval = new IntervalUtil(HITS_INTERVAL * 0.9f, HITS_INTERVAL * 1.1f);

    public AL_CircleEmp(CombatEngineAPI engine, ShipAPI source, Vector2f loc, float angle, float radius, float totalTime) {
        this.engine = engine;
        this.source = source;
        this.angle = angle;
        this.radius = radius;
        this.totalTime = totalTime;
        this.unfoldTime = totalTime * 0.5f;
        timeTracker = 0.0f;
        // Copied so the field stays in place even if the caller's vector changes later.
        this.loc = new Vector2f(loc);

        isDone = false;

        // The owner is captured once at creation and used to skip friendly targets.
        owner = source.getOwner();

        // Registers a gravity field at this location with this field's radius and lifetime.
        ParticleGravityField.addGravityField(new ParticleGravityField(this.loc, 200f, radius, totalTime));
    }

    public void advance(float amount) {
        // Once timeTracker reaches totalTime, the next call marks the field done.
        if (!(timeTracker >= totalTime)) {
            Random rand = MyMath.RANDOM;
            // For example, timeTracker 1 with unfoldTime 2 gives progress 0.5.
            float gaugeProgress = Math.min(1f, timeTracker / unfoldTime);

            // ===== 视觉粒子 =====

            Global.getSoundPlayer().playLoop("AL_circleemp_loop", this, 1f, gaugeProgress, loc, Misc.ZERO, 0.2f, 1.5f);

            // 闪电线框与中心光晕烟雾
            for (int i = 0; i < Math.round(Math.max(3f, gaugeProgress * (radius / 200f))); i++) {
                // The chance scales with frame time, keeping spawn rates similar across frame
                // rates.
                if (MyMath.rollChance(amount * 60f)) {
                    // The arc spread widens with progress: at 0 every arc sits at angle, and at 1
                    // arcs can fall anywhere within 180 degrees either side.
                    float localAngle = angle + gaugeProgress * 360f * (rand.nextFloat() - 0.5f);
                    // 随机闪电
                    Vector2f start = MathUtils.getPointOnCircumference(loc, radius, localAngle);
                    // The second end of the arc lies 15 to 50 degrees further around the rim, in a
                    // random direction.
                    float arcExtraAngle = rand.nextFloat() * 35f + 15f;
                    if (rand.nextBoolean()) {
                        arcExtraAngle = -arcExtraAngle;
                    }
                    Vector2f end = MathUtils.getPointOnCircumference(loc, radius, localAngle + arcExtraAngle);
                    Vector2f boltCenter = MathUtils.getMidpoint(start, end);
                    float distance = MathUtils.getDistance(start, end);
                    // The bolt sprite is as long as the chord and half as tall, then scaled up by
                    // 1.2.
                    Vector2f boltSize = new Vector2f(distance, distance / 2f);
                    boltSize.scale(1.2f);
                    float boltRotation = VectorUtils.getAngle(start, end);
                    if (MyMath.roll()) {
                        boltRotation += 180f;
                    }
                    ParticleSystems.LIGHTNING.addFlickerParticle(boltCenter, MyMath.ZERO, boltSize, MyMath.ZERO, boltRotation,
                            0f, 1f, 0.8f, Constants.SOLID_SLATE_BLUE_0, true);

                    // 烟雾
                    start = MathUtils.getRandomPointOnLine(start, end);
                    // Smoke starts somewhere on the chord and drifts toward the center at a speed
                    // of a quarter of the chord length.
                    Vector2f smokeVel = MathUtils.getPointOnCircumference(null, distance * 0.25f, VectorUtils.getAngle(start, loc));
                    Color smokeColor = Misc.scaleAlpha(ALMisc.getRandomBlendColor(Constants.SOLID_SLATE_BLUE_0, Constants.SOLID_LIGHT_BLUE_0),
                            MyMath.RANDOM.nextFloat() * 0.2f + 0.1f);
                    if (MyMath.rollChance(0.5f)) {
                        engine.addNebulaParticle(start, smokeVel, distance, 1.5f, 0.5f, 0f, 1f, smokeColor);
                    } else {
                        engine.addNebulaSmokeParticle(start, smokeVel, distance, 1.5f, 0.5f, 0f, 1f, smokeColor);
                    }

                    // 火花
                    float sparkRadius = radius * MathUtils.getRandomNumberInRange(0.6f, 1.0f);
                    Vector2f sparkLoc = MathUtils.getPointOnCircumference(loc, sparkRadius, localAngle + arcExtraAngle * MyMath.RANDOM.nextFloat());
                    Color sparkColor = Misc.scaleAlpha(ALMisc.getRandomBlendColor(Constants.SOLID_SLATE_BLUE_0, Constants.SOLID_LIGHT_BLUE_0),
                            MyMath.RANDOM.nextFloat() * 0.9f + 0.1f);
                    // Spark size grows in proportion to radius once radius exceeds 300.
                    ParticleSystems.LIGHTNING_SPARK.addParticle(sparkLoc, new Vector2f(), MathUtils.getRandomNumberInRange(200f, 300f) * Math.max(1f, radius / 300f),
                            0f, MyMath.getRandomAngle(), 0f, MathUtils.getRandomNumberInRange(0.4f, 1.0f),
                            0.1f, 0f, MathUtils.getRandomNumberInRange(0.4f, 0.6f), sparkColor, true);
                }
            }

            // ===== 实际效果 =====

            hitsInterval.advance(amount);
            if (hitsInterval.intervalElapsed()) {
                List<CombatEntityAPI> targets = CombatUtils.getEntitiesWithinRange(loc, radius);
                ListIterator<CombatEntityAPI> iterator = targets.listIterator();
                // The crowd weight is 0.1 per missile, 0.25 for default, fighter or frigate, 0.5
                // for destroyer or cruiser, and 1.0 for a capital.
                double totalWeight = 0.0;
                while (iterator.hasNext()) {
                    CombatEntityAPI target = iterator.next();
                    // Keeps only hostile ships and missiles that have collision and positive
                    // hitpoints; everything else is removed from the list.
                    if (!(target instanceof MissileAPI) && !(target instanceof ShipAPI) || target.getOwner() == owner ||
                            target.getCollisionClass() == CollisionClass.NONE || !(target.getHitpoints() > 0)) {
                        iterator.remove();
                        continue;
                    }
                    if (target instanceof MissileAPI) {
                        totalWeight += 0.1;
                    } else if (target instanceof ShipAPI) {
                        ShipAPI shipTarget = (ShipAPI) target;
                        switch (shipTarget.getHullSize()) {
                            case DEFAULT:
                            case FIGHTER:
                            case FRIGATE:
                                totalWeight += 0.25;
                                break;
                            case DESTROYER:
                            case CRUISER:
                                totalWeight += 0.5;
                                break;
                            case CAPITAL_SHIP:
                                totalWeight += 1.0;
                                break;
                            default:
                                break;
                        }
                    } else {
                        totalWeight += 1.0;
                    }
                }

                // With no valid targets the pass ends here, and this branch advances time itself
                // because the return skips the later increment.
                if (targets.isEmpty()) {
                    timeTracker += amount;
                    return;
                }

                // Worked example: four frigates and two missiles weigh 1.2, giving 0.9^1.2, about
                // 0.88. The 0.33 floor takes over from a weight of about 10.5.
                float hitChance = Math.max(0.33f, (float) Math.pow(0.9, totalWeight));

                for (CombatEntityAPI target : targets) {
                    if (MyMath.rollChance(hitChance)) {


                        // Half the time a strike becomes two arcs at half damage and half width
                        // each.
                        int extraArcs = 0;
                        int hitTimes = 1;
                        if (rand.nextBoolean()) {
                            extraArcs = 1;
                            hitTimes = 2;
                        }

                        // Raises the target's stored count by 1, or by 0.5 for a double strike,
                        // and the count returned sets the damage multiplier.
                        float reduction = getDamageMultiplierByHitCount(dealWithHitCounting(target, extraArcs != 0 ? 0.5f : 1f));

                        for (int i = 0; i < hitTimes; i++) {
                            float localAngle = angle + gaugeProgress * 360f * (rand.nextFloat() - 0.5f);
                            Vector2f from = MathUtils.getPointOnCircumference(loc, radius, localAngle);

                            // Worked example: with reduction 1 and a roll of 1.0, a single arc
                            // deals 320 and each arc of a double strike deals 160. The EMP arc
                            // path carries a quarter of that as EMP.
                            float damage = DAMAGE_PER_HIT * MathUtils.getRandomNumberInRange(0.9f, 1.1f) * reduction;
                            float width = (rand.nextFloat() * 20f + 15f) * reduction;
                            if (extraArcs != 0) {
                                damage *= 0.5f;
                                width *= 0.5f;
                            }
                            float emp = damage * 0.25f;

                            // A quarter of arcs use the engine's damaging EMP arc. The rest draw a
                            // visual arc to a computed collision point and apply damage directly.
                            if (rand.nextFloat() < 0.25f) {
                                engine.spawnEmpArc(source, from, null, target, DamageType.ENERGY, damage,
                                        emp, 10000f, "tachyon_lance_emp_impact", width,
                                        Constants.SOLID_SLATE_BLUE_0,
                                        Color.white);
                            } else {
                                Vector2f collision;
                                if (target instanceof ShipAPI) {
                                    // The collision point is found along the line from the rim
                                    // point to the center.
                                    collision = AL_CollisionUtilsEX.getShipCollisionPoint(from, loc, (ShipAPI) target);
                                } else {
                                    collision = CollisionUtils.getCollisionPoint(from, loc, target);
                                }

                                // If that line misses the target, the arc does nothing.
                                if (collision != null) {
                                    engine.spawnEmpArcVisual(from, null, collision, null, width,
                                            Constants.SOLID_SLATE_BLUE_0,
                                            Color.white);

                                    // 伤害舰船时复现穿甲效果
                                    if (target instanceof ShipAPI) {
                                        ((ShipAPI) target).getMutableStats().getMaxArmorDamageReduction().modifyMult(ARMOR_PIERCE_KEY, 0.5f);
                                        // The halved maximum armor damage reduction is in place
                                        // only for this call and is removed right after it.
                                        damageTargetWithoutEmpArc(target, collision, damage);
                                        ((ShipAPI) target).getMutableStats().getMaxArmorDamageReduction().unmodify(ARMOR_PIERCE_KEY);
                                    } else {
                                        damageTargetWithoutEmpArc(target, collision, damage);
                                    }
                                }
                            }
                        }

                    }
                }
            }

            // Reached after a pass or an interval with no pass, so time advances once per call.
            timeTracker += amount;
        } else isDone = true;
    }

    private void damageTargetWithoutEmpArc(CombatEntityAPI target, Vector2f point, float damage) {
        // Direct hits carry EMP equal to half their damage.
        engine.applyDamage(target, point, damage, DamageType.ENERGY, damage * 0.5f, false, false,
                source, true);
    }

    /**
     * Becomes true only after an advance call finds timeTracker at or past totalTime.
     */
    public boolean isDone() {
        return isDone;
    }

    public ShipAPI getSource() {
        return source;
    }


    /**
     * Worked examples: count 1 or less gives 1.0, count 21 gives 0.625, and count 41 or more gives
     * the 0.25 floor.
     */
    public static float getDamageMultiplierByHitCount(float hitCount) {
        return 0.25f + 0.75f * MyMath.clamp01(1f - (hitCount - 1f) / 40f);
    }

    /**
     * Adds additionalHits to the target's count under the shared key.
     */
    public static float dealWithHitCounting(CombatEntityAPI target, float additionalHits) {
        return DataUtils.deltaFloatData(PREVIOUS_DAMAGE_KEY, target, additionalHits, true);
    }

}
