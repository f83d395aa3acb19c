/*
 * Applies lingering corrosion damage-over-time patches to ships in combat. Callers use the static
 * addCorrosion, which finds the plugin instance that init stored in the engine's custom data,
 * rolls the chance and passes the hit to a per-target CorrosionDataManager. Each manager registers
 * itself as a listener on its ship, so the ship calls its advance every frame and routes incoming
 * damage through modifyDamageTaken for a bonus near active patches. A manager keeps a list of
 * CorrosionData patches that merge nearby hits from the same source, eat armor in a 21-cell
 * pattern on a tick of roughly 0.1 s, can spill into hull, and spawn damage text and particles.
 * The plugin's own advance only drops managers whose ship has died.
 */
package data.scripts.plugins;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ArmorGridAPI;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.DamageUtils;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * Registered per battle; init stores the instance in the engine's custom data and resets the map.
 */
public class AL_FieryCorrosionPlugin extends BaseEveryFrameCombatPlugin {
    /**
     * Purple used for the floating armor-damage numbers.
     */
    private static final Color CORROSION_TEXT_COLOR = new Color(150, 0, 200, 255);
    /**
     * Colors 1 and 3 are blended for the fiery particles, colors 1 and 2 for the plainer smooth
     * particles.
     */
    private static final Color CORROSION_COLOR1 = new Color(255, 100, 0, 255);
    private static final Color CORROSION_COLOR2 = new Color(200, 150, 50, 255);
    private static final Color CORROSION_COLOR3 = new Color(255, 50, 120, 255);
    /**
     * White used for the floating hull-damage numbers.
     */
    private static final Color CORROSION_HULL_DAMAGE_COLOR = new Color(255,255,255);

    /**
     * Threshold for corrosion damage to receive damage bonus
     */
    private static final float CORROSION_DAMAGE_THRESHOLD = 800f;
    /**
     * Extra damage bonus factor for corrosion damage
     */
    private static final float CORROSION_DAMAGE_BONUS_FACTOR = 0.1f;

    /**
     * Id under which the damage-taken bonus is applied to the incoming damage's modifier, and the
     * string modifyDamageTaken returns when it applies one.
     */
    public static final String DAMAGE_MODIFIER_ID = "alfc_damage";

    //MUT var
    public static final String CORROSION_DAMAGE_MULT = "alfc_damageMult";
    /**
     * Dynamic stat ids read from the source ship's stats: the damage one scales the armor damage
     * computed for each hit, the duration one scales the patch duration in the CorrosionData
     * constructor.
     */
    public static final String CORROSION_DURATION_MULT = "alfc_durationMult";

    /**
     * Custom-data key shared by init and get.
     */
    private static final String PLUGIN_KEY = "AL_FieryCorrosionPlugin_key";

    /**
     * Returns whatever init stored for this engine, or null if nothing is stored.
     */
    public static AL_FieryCorrosionPlugin get(final CombatEngineAPI engine) {
        return (AL_FieryCorrosionPlugin) engine.getCustomData().get(PLUGIN_KEY);
    }

    /**
     * One manager per target ship; entries are created lazily by addCorrosion and removed in
     * advance once the ship dies.
     */
    private Map<ShipAPI, CorrosionDataManager> corrosionMap = new HashMap<>();
    /**
     * Stays null until init, which keeps advance a no-op before then.
     */
    private CombatEngineAPI engine;

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        if (engine == null || engine.isPaused()) {
            return;
        }

        // An explicit iterator lets expired entries be removed during the walk without a
        // ConcurrentModificationException.
        var iter = corrosionMap.entrySet().iterator();
        while (iter.hasNext()) {
            final var manager = iter.next().getValue();
            if (manager.shouldExpire()) {
                // The listener is detached before the entry is dropped; otherwise it would stay
                // registered on the ship.
                manager.cleanup();
                iter.remove();
            }
        }
    }


    /**
     * Add a corrosion effect to the target ship.
     *
     * @param chance       success chance
     * @param source       Source of the corrosion damage
     * @param target       Target ship to apply corrosion
     * @param armorDamage  Armor damage
     * @param duration     Time to remove all the damage
     * @param point        The center of corrosion effect
     * @param radius       The radius of corrosion effect
     * @return true if corrosion effect was applied
     */
    public static boolean addCorrosion(
            float chance,
            ShipAPI source, ShipAPI target,
            float armorDamage,
            float duration,
            Vector2f point, float radius
    ) {
        // Delegates with zero hull damage, so the patch only eats armor unless the source's hull
        // mod turns armor overflow into hull damage.
        return addCorrosion(chance,source,target,armorDamage,0,duration,point,radius);
    }


    /**
     * Add a corrosion effect to the target ship.
     *
     * @param chance       success chance
     * @param source       Source of the corrosion damage
     * @param target       Target ship to apply corrosion
     * @param armorDamage  Armor damage
     * @param hullDamage   Hull damage
     * @param duration     Time to remove all the damage
     * @param point        The center of corrosion effect
     * @param radius       The radius of corrosion effect
     * @return true if corrosion effect was applied
     */
    public static boolean addCorrosion(
            float chance,
            ShipAPI source, ShipAPI target,
            float armorDamage, float hullDamage,
            float duration,
            Vector2f point, float radius
    ) {
        // Dead targets are rejected before the chance roll, so no manager is created for them.
        if (!target.isAlive()) {
            return false;
        }

        // A failed roll returns false without touching any state.
        if (!MyMath.rollChance(chance)) {
            return false;
        }

        // The plugin is looked up through the global engine, so init must already have run on that
        // engine; a missing entry leaves plugin null and the next line dereferences it.
        final var plugin = AL_FieryCorrosionPlugin.get(Global.getCombatEngine());
        final var map = plugin.corrosionMap;

        // The first corrosion on a ship creates its manager, whose constructor also registers it
        // as a listener on that ship.
        var data = map.get(target);
        if (data == null) {
            data = new CorrosionDataManager(target);
            map.put(target, data);
        }

        // True when the hit was merged or a new patch was created; false when the hit center has
        // no armor cell.
        return data.addCorrosion(source,armorDamage,hullDamage,duration,point,radius);
    }


    @Override
    public void init(final CombatEngineAPI engine) {
        // A fresh map per engine, so managers from an earlier battle are not carried over.
        corrosionMap = new HashMap<>();
        this.engine = engine;
        // Publishing the instance here is what makes get and the static addCorrosion work.
        engine.getCustomData().put(PLUGIN_KEY, this);
    }

    /**
     * Manager for all the corrosion effect on a target ship.
     * Automatically handles the lifecycle of each {@link CorrosionDataManager.CorrosionData} for the target ship.
     */
    public static class CorrosionDataManager implements AdvanceableListener, DamageTakenModifier {

        private final ShipAPI ship;
        /**
         * Patches may grow by merging only up to three armor cells in radius; the value also
         * scales particle size.
         */
        private final float maxMergeRadius;
        /**
         * Active patches; finished ones are pruned in advance.
         */
        private final List<CorrosionData> dataList = new ArrayList<>();

        public CorrosionDataManager(ShipAPI ship) {
            this.ship = ship;
            maxMergeRadius = ship.getArmorGrid().getCellSize() * 3f;

            // Registration makes the ship call advance and modifyDamageTaken; cleanup undoes it.
            this.ship.addListener(this);
        }

        public boolean addCorrosion(
                ShipAPI source,
                float armorDamage,
                float hullDamage,
                float duration,
                Vector2f point, float radius
        ){
            // Patches store their center relative to the ship, so they move and turn with it.
            final var offset = MyMath.toRelative(ship, point);
            for (var data : dataList) {
                // The first patch that accepts the merge absorbs the hit, and later patches are
                // not tried.
                if (data.tryMerge(source,armorDamage,hullDamage,duration, offset, radius, maxMergeRadius)) {
                    return true;
                }
            }
            var data = new CorrosionData(ship,source,armorDamage,hullDamage,duration, offset, radius);
            // The constructor marks a patch finished at once when its center has no armor cell, so
            // it is discarded instead of added.
            if(data.isFinished) {
                return false;
            }
            dataList.add(data);
            return true;
        }

        @Override
        public void advance(float amount) {
            // A ListIterator allows finished patches to be removed while the rest are advanced.
            final var itr = dataList.listIterator();

            boolean visible = false;
            CorrosionData data;

            while (itr.hasNext()) {
                data = itr.next();
                data.advance(amount);
                // A patch is removed on the same frame its final tick runs.
                if (data.isFinished()) {
                    itr.remove();
                } else if (!visible) {
                    visible = true;
                }
            }

            // Random pitch in [0.3, 0.7), re-rolled every frame.
            float pitch = MyMath.RANDOM.nextFloat() * 0.4f + 0.3f;
            // The loop is requested only while at least one patch survived this frame, so it stops
            // once all are gone.
            if (visible) {
                Global.getSoundPlayer().playLoop(
                        "AL_fierycorrosion_loop", ship , 1f, pitch, ship.getLocation(), ship.getVelocity()
                );
            }
        }

        /**
         * Called by the plugin once the ship is dead.
         */
        public void cleanup() {
            ship.removeListener(this);
        }

        /**
         * Only death expires a manager; a live ship with no patches keeps its manager and
         * listener.
         */
        public boolean shouldExpire() {
            return ship != null && !ship.isAlive();
        }

        @Override
        public String modifyDamageTaken(Object param, CombatEntityAPI target, DamageAPI damage, Vector2f point, boolean shieldHit) {
            if(dataList.isEmpty()) {
                return null;
            }
            // Converted to ship-relative so it compares directly with each patch's stored offset.
            point = MyMath.toRelative(ship,point);
            float acDmg = 0f;
            for(var corrosion: dataList) {
                // Each patch whose circle covers the hit contributes its armor damage per second.
                if (MathUtils.getDistance(point,corrosion.dmgOffSet) <= corrosion.dmgRadius) {
                    acDmg += corrosion.armorDmgPerSec;
                    // The sum is capped at the threshold, and the loop stops because further
                    // patches cannot raise it.
                    if(acDmg > CORROSION_DAMAGE_THRESHOLD){
                        acDmg = CORROSION_DAMAGE_THRESHOLD;
                        break;
                    }
                }
            }
            if(acDmg > 0f) {
                // The bonus grows linearly with the summed rate: 400 per second gives 1 + 0.1 ×
                // 0.5 = 1.05, and 800 or more gives the maximum 1.1.
                final float bonus = 1f + CORROSION_DAMAGE_BONUS_FACTOR * Math.min(1f,acDmg/CORROSION_DAMAGE_THRESHOLD);
                damage.getModifier().modifyMult(DAMAGE_MODIFIER_ID,bonus);
                return DAMAGE_MODIFIER_ID;
            }
            return null;
        }

        /**
         * Data holder for a single corrosion effect.
         * ONE CorrosionData = ONE individual corrosion effect
         */
        private class CorrosionData {
            /**
             * Armor damage per second, set at creation and re-blended by tryMerge.
             */
            private float armorDmgPerSec;
            /**
             * Hull damage per second from the explicit hull damage argument; armor overflow adds
             * to hull separately in advance.
             */
            private float hpDmgPerSec;
            /**
             * Seconds left; each tick subtracts its step, and the patch ends at zero or below.
             */
            private float remainTime;
            private float elapsed;

            private final ShipAPI ship;
            private final ShipAPI source;
            private final MutableShipStatsAPI sourceStats;
            private final ArmorGridAPI armorGrid;

            /**
             * Center relative to the ship; tryMerge moves it.
             */
            private Vector2f dmgOffSet;
            private float dmgRadius;
            private boolean isFinished = false;

            /**
             * Set from the hull id prefix; enables the lattice shield reduction in
             * calculateArmorDamage.
             */
            private boolean isTemplars = false;
            /**
             * Set when the source variant has the hull mod; armor damage is then scaled by 0.8,
             * and armor driven below zero spills into hull.
             */
            private boolean isHullDamageable = false;

            /**
             * Damage ticks fire at random intervals between 0.08 and 0.12 seconds.
             */
            private IntervalUtil damageInterval = new IntervalUtil(0.08f,0.12f);

            public CorrosionData(
                    ShipAPI ship,
                    ShipAPI source,
                    float armorDamage, float hullDamage, float duration,
                    Vector2f dmgOffSet, float dmgRadius
            ){
                this.ship = ship;
                isTemplars = this.ship.getHullSpec().getHullId().startsWith("tem");
                sourceStats = source.getMutableStats();
                this.source = source;
                // Duration is scaled by the source's duration multiplier; for example 5 s with a
                // 1.2 multiplier gives 6 s.
                remainTime = duration * (sourceStats != null ? sourceStats.getDynamic().getStat(CORROSION_DURATION_MULT).getModifiedValue() : 1);
                armorGrid = this.ship.getArmorGrid();
                this.dmgOffSet = dmgOffSet;
                this.dmgRadius = dmgRadius;

                isHullDamageable = source.getVariant().hasHullMod("AL_penetrationarms");

                // Armor is sampled at the absolute position of the center, so the ship's current
                // position and facing matter.
                final var pArmor = MyMath.toAbsolute(this.ship, dmgOffSet);
                float dmg = calculateArmorDamage(armorDamage, pArmor);

                // -1 is the value calculateArmorDamage returns for a center with no armor cell.
                if (dmg != -1f) {
                    if (isHullDamageable) {
                        dmg *= 0.8f;
                    }
                    // Total damage is spread evenly over the scaled duration: 60 armor over 6 s
                    // gives 10 per second.
                    armorDmgPerSec = dmg / remainTime;
                    hpDmgPerSec = hullDamage/remainTime;

                    // Pitch rises linearly from 0.5 at 50 damage to 1.0 at 300 and is clamped
                    // outside that range; 175 damage gives 0.75.
                    final float pitch = 0.5f + 0.5f * MyMath.clamp01((dmg - 50) / 250);
                    Global.getSoundPlayer().playSound(
                            "AL_fierycorrosion_trigger", 1f, pitch, pArmor, this.ship.getVelocity()
                    );
                } else {
                    // Finished at creation, so the manager discards it.
                    isFinished = true;
                }
            }

            public boolean isFinished(){
                return isFinished;
            }

            /**
             * Estimates a hit's armor damage against the weighted armor around point, returning -1
             * when point has no cell.
             */
            private float calculateArmorDamage(float armorDamage, Vector2f point){
                float armorSum = 0f;

                int[] cell = armorGrid.getCellAtLocation(point);
                if(cell == null){
                    return -1f;
                }

                float dmgMult = sourceStats != null ? sourceStats.getDynamic().getStat(CORROSION_DAMAGE_MULT).getModifiedValue() : 1f;

                int x = cell[0];
                int y = cell [1];
                int xMax = armorGrid.getGrid().length;
                int yMax = armorGrid.getGrid()[0].length;
                // Scans a 5 by 5 block around the cell, skipping cells outside the grid.
                for(int xm=x-2;xm<=x+2;xm++){
                    if(xm < 0 || xm >= xMax){
                        continue;
                    }
                    for(int ym=y-2;ym<=y+2;ym++){
                        if(ym < 0 || ym >= yMax){
                            continue;
                        }
                        int xd = Math.abs(xm - x), yd = Math.abs(ym - y);
                        // xd + yd reaches 4 only at the four corners, so 21 cells count: the inner
                        // 3 by 3 at full weight and the outer 12 at half.
                        if((xd + yd)==4){
                            continue;
                        }
                        if(xd <= 1 && yd <= 1) {
                            armorSum += armorGrid.getArmorValue(xm,ym);
                        } else {
                            armorSum += armorGrid.getArmorValue(xm,ym) * 0.5f;
                        }
                    }
                }

                //tem lattice shield reduce the damage and armor damage by absorbing energy
                if (isTemplars) {
                    // Only a lattice shield entry among the energy-damage-taken multipliers
                    // changes the result; its value multiplies the corrosion damage.
                    HashMap<String, MutableStat.StatMod> evasion = ship.getMutableStats().getEnergyDamageTakenMult().getMultMods();
                    if (evasion.containsKey("tem_latticeshield")) {
                        dmgMult *= evasion.get("tem_latticeshield").getValue();
                    }
                }

                // Armor-style reduction, damage² / (damage + armor): damage 100 against weighted
                // armor 300 gives 100 × 100 / 400 = 25 before the multipliers.
                return dmgMult * ship.getMutableStats().getArmorDamageTakenMult().getModifiedValue()
                        * armorDamage * armorDamage / (armorDamage + armorSum);
            }

            /**
             * Recomputed on each call, so the damage point follows the ship's current position and
             * facing.
             */
            public Vector2f getAbsoluteDamagePoint(){
                return MyMath.toAbsolute(ship,dmgOffSet);
            }

            public void advance(float amount) {
                if (isFinished){
                    return;
                }

                damageInterval.advance(amount);
                elapsed += amount;

                if(damageInterval.intervalElapsed()) {
                    // The interval's elapsed reading is used as the length of this tick.
                    float step = damageInterval.getElapsed();

                    remainTime -= step;
                    if (remainTime <= 0f) {
                        isFinished = true;
                        // The overshoot is removed from step so the final tick covers only the
                        // time that was left: 0.05 s left and a 0.1 s tick give a 0.05 s step.
                        step += remainTime;
                    }
                    float damageThisTick = armorDmgPerSec * step;

                    Vector2f damagePoint = getAbsoluteDamagePoint();

                    float armorDamDealt = 0f;
                    float hullDamageDealt = 0f;
                    float corrosionHullDmg = 0f;

                    // The hit point is random within the patch circle and is resampled until it
                    // lies inside the ship's bounds.
                    Vector2f hitPoint = MathUtils.getRandomPointInCircle(damagePoint,dmgRadius);
                    int[] cell = armorGrid.getCellAtLocation(hitPoint);
                    int maxTry = 100;

                    while (!CollisionUtils.isPointWithinBounds(hitPoint,ship)) {
                        hitPoint = MathUtils.getRandomPointInCircle(damagePoint,dmgRadius);
                        cell = armorGrid.getCellAtLocation(hitPoint);
                        // After 100 failed samples the patch ends without dealing this tick's
                        // damage.
                        if(--maxTry<=0){
                            isFinished = true;
                            return;
                        }
                    }

                    // A point inside the bounds may still have no armor cell; the armor pass is
                    // then skipped, but the hull damage below still applies.
                    if(cell != null) {
                        int x = cell[0];
                        int y = cell [1];
                        int xMax = armorGrid.getGrid().length;
                        int yMax = armorGrid.getGrid()[0].length;

                        for(int xm=x-2;xm<=x+2;xm++){
                            if(xm < 0 || xm >= xMax){
                                continue;
                            }
                            for(int ym=y-2;ym<=y+2;ym++){
                                if(ym < 0 || ym >= yMax){
                                    continue;
                                }
                                int xd = Math.abs(xm - x), yd = Math.abs(ym - y);
                                if((xd + yd)==4){
                                    continue;
                                }
                                // The weights sum to 15 (9 inner cells at 1, 12 outer cells at
                                // 0.5), so dividing by 15 spreads the whole tick over the pattern
                                // when every cell is on the grid.
                                float totalDmg = damageThisTick/15;
                                float armor = armorGrid.getArmorValue(xm,ym);

                                float finalArmor;
                                if(xd <= 1 && yd <= 1) {
                                    finalArmor = armor - totalDmg;
                                } else {
                                    finalArmor = armor - totalDmg * 0.5f;
                                }

                                //if final armor in cell < 0, must calculate the extra dmg to the hull
                                if(isHullDamageable){
                                    if(finalArmor<0){
                                        // Armor driven below zero becomes hull damage equal to the
                                        // shortfall.
                                        corrosionHullDmg+=Math.abs(finalArmor);
                                    }
                                }

                                // Armor is clamped at zero, and armorDamDealt counts only what was
                                // actually removed.
                                finalArmor = Math.max(finalArmor,0);
                                armorGrid.setArmorValue(xm,ym,finalArmor);
                                armorDamDealt += armor - finalArmor;
                            }
                        }
                        // Pushes the edited cells back to the ship after the direct armor writes.
                        ship.syncWithArmorGridState();
                    }

                    if(hpDmgPerSec>0){
                        corrosionHullDmg += hpDmgPerSec * step;
                    }

                    if(corrosionHullDmg > 0f){
                        // Hull damage is scaled by the target's hull-damage-taken multiplier.
                        corrosionHullDmg *= ship.getMutableStats().getHullDamageTakenMult().getModifiedValue();
                        // Hitpoints are floored at 1, so corrosion alone never destroys a ship.
                        ship.setHitpoints(Math.max(1f,ship.getHitpoints() - corrosionHullDmg));
                        hullDamageDealt += corrosionHullDmg;
                        // The hull damage is recorded against the source ship.
                        DamageUtils.recordHullDamage(source, ship, corrosionHullDmg);
                    }

                    boolean drawArmorDamage = armorDamDealt > 0;
                    boolean drawHullDamage = hullDamageDealt > 0;

                    // When both are shown, the hull number sits 10 units above the center and the
                    // armor number 10 below, so they don't overlap.
                    if(drawArmorDamage && drawHullDamage){
                        Global.getCombatEngine().addFloatingDamageText(
                                new Vector2f(damagePoint.x,damagePoint.y + 10f), hullDamageDealt,
                                CORROSION_HULL_DAMAGE_COLOR, ship, source
                        );
                        Global.getCombatEngine().addFloatingDamageText(
                                new Vector2f(damagePoint.x,damagePoint.y - 10f), armorDamDealt,
                                CORROSION_TEXT_COLOR, ship, source
                        );
                    } else {
                        if(drawArmorDamage) {
                            Global.getCombatEngine().addFloatingDamageText(
                                    damagePoint, armorDamDealt, CORROSION_TEXT_COLOR, ship, source
                            );
                        }
                        if(drawHullDamage){
                            Global.getCombatEngine().addFloatingDamageText(
                                    damagePoint, hullDamageDealt, CORROSION_HULL_DAMAGE_COLOR, ship, source
                            );
                        }
                    }

                    float size = MathUtils.getRandomNumberInRange(8f, 16f);
                    float spread = MathUtils.getRandomNumberInRange(1.5f, 2.5f);
                    // Lifetime is 1/spread, so between 0.4 and about 0.67 seconds.
                    float lifetime = 1f/spread;
                    // About 80% of ticks spawn a large fiery particle; the rest spawn a smaller
                    // smooth particle.
                    if(MyMath.RANDOM.nextFloat() < 0.8f){
                        float spreadC = spread * 0.75f;
                        float totalLife = lifetime * 2f;

                        // Size grows with patch radius: a patch at the merge limit gets 6 × √1.5 ≈
                        // 7.3 times the base size.
                        size = (float) (size * 6f * Math.sqrt(1f+0.5f*dmgRadius/maxMergeRadius));

                        Color color = ALMisc.colorBlend(CORROSION_COLOR1,CORROSION_COLOR3,MyMath.RANDOM.nextFloat());
                        float alpha = 1f;
                        float growth = MathUtils.getRandomNumberInRange(-10f, 10f);
                        Vector2f pVel = MathUtils.getRandomPointInCircle(null, dmgRadius * spreadC);

                        // The fiery particle's life is split 20%, 40% and 40% across its three
                        // phases.
                        float particleIdeaTime = totalLife*0.2f;
                        float particleBurnDownTime = totalLife*0.4f;
                        float particlePopTime = totalLife - particleIdeaTime - particleBurnDownTime;
                        float pSpin = MyMath.RANDOM.nextFloat()*10-5f;
                        float pAngle = MyMath.RANDOM.nextFloat()*360f;

                        ParticleSystems.FIERY.addParticle(
                                hitPoint, pVel, size, growth, pAngle, pSpin, alpha,
                                particleIdeaTime, particleBurnDownTime, particlePopTime, color, true
                        );
                    } else {
                        var color = ALMisc.colorBlend(CORROSION_COLOR1,CORROSION_COLOR2,MyMath.RANDOM.nextFloat());
                        Vector2f pVel = MathUtils.getRandomPointInCircle(null, dmgRadius * spread);
                        Global.getCombatEngine().addSmoothParticle(hitPoint, pVel, size, 1f, lifetime, color);
                    }
                }
            }

            /**
             * Folds a new hit from the same source into this patch when their circles touch and
             * the grown patch stays within maxRadius; point is ship-relative.
             */
            public boolean tryMerge(
                    ShipAPI source,
                    float armorDamage,
                    float hullDamage,
                    float duration,
                    Vector2f point, float pointRadius, float maxRadius
            ){
                if(isFinished) return false;
                // Only hits from the same source ship merge.
                if(this.source != source) return false;
                if(dmgRadius >= maxRadius) return false;

                final float dist = MathUtils.getDistance(dmgOffSet, point);
                // Circles that neither overlap nor touch stay separate.
                if(dist > pointRadius + dmgRadius) return false;

                // Radius of the smallest circle enclosing both: with radii 10 and 10 and centers
                // 10 apart, it is 15.
                final float nRad = (dmgRadius + dist + pointRadius)*0.5f;
                if(nRad > maxRadius) return false;

                final float ang = VectorUtils.getAngle(dmgOffSet, point);
                // The new center steps from the old center to its far rim, away from the new
                // point, and then nRad toward the new point: old center (0,0) and new point (10,0)
                // give far rim (-10,0) and new center (5,0), covering -10 to 20.
                dmgOffSet = MathUtils.getPointOnCircumference(
                        MathUtils.getPointOnCircumference(dmgOffSet,dmgRadius,MathUtils.clampAngle(ang+180)),
                        nRad, ang
                );

                dmgRadius = nRad;

                // The merged patch lasts for the longer of its remaining time and the new
                // duration.
                float nRemain = Math.max(duration,remainTime);

                // Each rate is turned back into a remaining total, summed with the new hit and
                // spread over the new duration: 10 per second with 2 s left is 20, plus 30 new is
                // 50, which over 5 s is 10 per second.
                armorDmgPerSec *= remainTime;
                armorDmgPerSec += calculateArmorDamage(armorDamage,MyMath.toAbsolute(ship, point)) * (isHullDamageable ? 0.8f : 1f);
                armorDmgPerSec /= nRemain;

                // Hull damage is blended the same way, adding the new hull damage as given.
                hpDmgPerSec *= remainTime;
                hpDmgPerSec += hullDamage;
                hpDmgPerSec /= nRemain;

                remainTime = nRemain;
                return true;
            }
        }
    }

}
