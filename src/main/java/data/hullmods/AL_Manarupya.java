/*
 * Implements a hull mod that weakens nearby enemy ships and draws a rotating ring around each ship
 * that carries it. advanceInCombat fetches each carrier's ManaData through ManaData.CREATOR. That
 * object fixes one extra weakness type per ship, tints the ship and renders the ring. Each frame
 * the nested plugin first strips last frame's counter-modifiers. It then records, for each enemy
 * within MAX_DISTANCE of a carrier, the strongest distance-based factor per type, and finally
 * applies those factors through applyNerf and applyStats. While a carrier's ship system is active,
 * it also pulls enemies toward itself and spawns mana motes around itself.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.OwnerUtils;
import data.scripts.utils.AL.advanced.MyCombatLayeredRenderingPlugin;
import data.scripts.utils.AL.string.HighlightedTextParser;
import data.scripts.utils.AL.structure.everyframe.RunScriptInCombatPlugin;
import data.scripts.utils.AL.visual.particles.ParticleGlow;
import data.scripts.utils.AL.visual.particles.ParticleSystems;
import data.scripts.weapons.ai.AL_ManaMoteAI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

import static org.lwjgl.opengl.GL11.*;

/**
 * 魔力纹身
 */
public class AL_Manarupya extends BaseHullMod {
    /**
     * Appended to an existing modifier id to name the counter-modifier that applyStats places
     * beside it. Any id ending in it is treated as this mod's own and is removed before
     * recomputing, so counters never stack or counter each other.
     */
    public static final String NERF_SUFFIX = "_AL_mana";
    /**
     * Prefix of the status keys used in showMaintainStatus, giving one key per type.
     */
    public static final String NERF_STATS_PREFIX = "AL_mana_nerf";

    /**
     * Reach in world units. Enemies farther than this from a carrier are ignored, and motes spawn
     * up to this far beyond the carrier's collision radius. The ring drawn by ManaData is 40 rings
     * of 50 units, which also totals 2000.
     */
    public static final int MAX_DISTANCE = 2000;
    /**
     * Color per weakness type, used both as the ManaData glow color and for the colored type name
     * in the tooltip.
     */
    private static final Map<ExtraNerfType, Color> TYPE_COLOR_MAP = new EnumMap<>(ExtraNerfType.class);
    /**
     * Largest fraction of a bonus that can be cancelled, reached only at zero distance. The factor
     * falls linearly from here to 0 at MAX_DISTANCE.
     */
    public static final float MAX_FACTOR = 0.8f;

    static {
        TYPE_COLOR_MAP.put(ExtraNerfType.DEFENSE, Color.white);
        TYPE_COLOR_MAP.put(ExtraNerfType.COMBAT, Constants.SOLID_RED_0);
        TYPE_COLOR_MAP.put(ExtraNerfType.MANUFACTURE, Constants.SOLID_ORANGE_0);
        TYPE_COLOR_MAP.put(ExtraNerfType.FLUX, Constants.SOLID_PURPLE_0);
    }

    /**
     * Declaration order matters: genNerfType picks indices 1 to 3, so DEFENSE must stay first.
     */
    public enum ExtraNerfType {
        //原始属性
        DEFENSE,//护甲、盾
        COMBAT,//武器
        MANUFACTURE,//机动
        FLUX,//耗散、排散
        ;
    }

    /**
     * Routes one weakness type to the stats it affects, where f is the fraction of each favorable
     * modifier to cancel. With clear=true it only strips earlier counters and adds none, which is
     * how the plugin undoes last frame's effect. The flags choose which sign counts as a bonus.
     * Damage-taken and shield-absorption stats pass false, so reductions are countered. Every
     * other stat passes true, so increases are countered.
     */
    public static void applyNerf(ExtraNerfType type, ShipAPI ship, float f, boolean clear) {
        MutableShipStatsAPI stats = ship.getMutableStats();
        switch (type) {
            case DEFENSE:
                applyStats(stats.getHullDamageTakenMult(), f, false, false, false, clear);
                applyStats(stats.getArmorDamageTakenMult(), f, false, false, false, clear);
                applyStats(stats.getShieldDamageTakenMult(), f, false, false, false, clear);
                applyStats(stats.getShieldAbsorptionMult(), f, false, false, false, clear);
                applyStats(stats.getHullCombatRepairRatePercentPerSecond(), f, true, true, true, clear);
                break;
            case COMBAT:
                applyStats(stats.getBallisticWeaponDamageMult(), f, true, true, true, clear);
                applyStats(stats.getEnergyWeaponDamageMult(), f, true, true, true, clear);
                applyStats(stats.getMissileWeaponDamageMult(), f, true, true, true, clear);
                applyStats(stats.getBallisticRoFMult(), f, true, true, true, clear);
                applyStats(stats.getEnergyRoFMult(), f, true, true, true, clear);
                applyStats(stats.getMissileRoFMult(), f, true, true, true, clear);
                break;
            case MANUFACTURE:
                applyStats(stats.getMaxSpeed(), f, true, true, true, clear);
                applyStats(stats.getAcceleration(), f, true, true, true, clear);
                applyStats(stats.getDeceleration(), f, true, true, true, clear);
                applyStats(stats.getMaxTurnRate(), f, true, true, true, clear);
                applyStats(stats.getTurnAcceleration(), f, true, true, true, clear);

                break;
            case FLUX:
                applyStats(stats.getFluxDissipation(), f, true, true, true, clear);
                applyStats(stats.getVentRateMult(), f, true, true, true, clear);
                break;
        }
    }

    /**
     * Keeps a status line on the player ship for the given type. The label truncates the factor to
     * a whole percent, so f = 0.456 reads "-45%". It is called every frame the effect lasts, from
     * advanceAfterThroughoutShips.
     */
    public static void showMaintainStatus(ExtraNerfType type, ShipAPI ship, float f) {
        switch (type) {
            case DEFENSE:
                Global.getCombatEngine().maintainStatusForPlayerShip(
                        NERF_STATS_PREFIX + "defense",
                        "graphics/icons/hullsys/AL_mana_target_ico.png",
                        Constants.hullMod_i18n.get("mana_target_statsName"),
                        Constants.hullMod_i18n.get("mana_target_statsDescGeneral") + (" -" + (int) (f * 100) + "%"),
                        true
                );
                break;
            case COMBAT:
                Global.getCombatEngine().maintainStatusForPlayerShip(
                        NERF_STATS_PREFIX + "combat",
                        "graphics/icons/hullsys/AL_mana_target_ico.png",
                        Constants.hullMod_i18n.get("mana_target_statsName"),
                        Constants.hullMod_i18n.get("mana_target_statsDescWeapon") + (" -" + (int) (f * 100) + "%"),
                        true
                );
                break;
            case MANUFACTURE:
                Global.getCombatEngine().maintainStatusForPlayerShip(
                        NERF_STATS_PREFIX + "manu",
                        "graphics/icons/hullsys/AL_mana_target_ico.png",
                        Constants.hullMod_i18n.get("mana_target_statsName"),
                        Constants.hullMod_i18n.get("mana_target_statsDescManu") + (" -" + (int) (f * 100) + "%"),
                        true
                );
                break;
            case FLUX:
                Global.getCombatEngine().maintainStatusForPlayerShip(
                        NERF_STATS_PREFIX + "flux",
                        "graphics/icons/hullsys/AL_mana_target_ico.png",
                        Constants.hullMod_i18n.get("mana_target_statsName"),
                        Constants.hullMod_i18n.get("mana_target_statsDescFlux") + (" -" + (int) (f * 100) + "%"),
                        true
                );
                break;
        }
    }

    /**
     * Counters the favorable modifiers on one stat by the fraction f, skipping this mod's own
     * counters so the result depends only on the other modifiers. Changes are first collected into
     * lists and maps and applied after all three loops. This avoids editing the stat's modifier
     * maps while iterating them, and it lets each call replace the old counters rather than add to
     * them.
     */
    public static void applyStats(
            MutableStat stat,
            float f,
            boolean allowNerfFlatMod,
            boolean allowNerfPercentMod,
            boolean allowNerfMultMod,
            boolean clear) {
        List<String> toRemoveIds = new ArrayList<>();
        Map<String, Float> toSetFloatMap = new HashMap<>();
        Map<String, Float> toPercentFloatMap = new HashMap<>();
        Map<String, Float> toMultFloatMap = new HashMap<>();
        for (Map.Entry<String, MutableStat.StatMod> statModEntry : stat.getFlatMods().entrySet()) {
            String id = statModEntry.getKey();
            MutableStat.StatMod statMod = statModEntry.getValue();
            // A counter from an earlier call is scheduled for removal. If its source still
            // qualifies, it is written again below with the new value.
            if (id.endsWith(NERF_SUFFIX)) {
                toRemoveIds.add(id);
            } else {
                boolean shouldNerf = false;
                // Flat example: a +20 mod with f = 0.4 gets a counter of -8, leaving +12. The
                // "flux_vents" id is exempt in both directions.
                if (allowNerfFlatMod && statMod.value > 0
                        && !id.equals("flux_vents")
                        ) {
                    shouldNerf = true;
                }
                // With allowNerfFlatMod false, negative flat mods count as the bonus. For example,
                // a -10 mod with f = 0.5 gets +5.
                if (!allowNerfFlatMod && statMod.value < 0
                        && !id.equals("flux_vents")
                        ) {
                    shouldNerf = true;
                }
                if (shouldNerf && !clear) {
                    String newId = id + NERF_SUFFIX;
                    toSetFloatMap.put(newId, -statMod.value * f);
                    // Drops the id from the removal list when the old counter was already visited.
                    // If the old counter is visited later, it is removed and then re-added,
                    // because removals run before writes.
                    toRemoveIds.remove(newId);
                }
            }
        }
        // Percent mods follow the same rule as flat ones, so a +30% mod with f = 0.5 gets -15%,
        // but no id is exempt here.
        for (Map.Entry<String, MutableStat.StatMod> statModEntry : stat.getPercentMods().entrySet()) {
            String id = statModEntry.getKey();
            MutableStat.StatMod statMod = statModEntry.getValue();
            if (id.endsWith(NERF_SUFFIX)) {
                toRemoveIds.add(id);
            } else {
                boolean shouldNerf = false;
                if (allowNerfPercentMod && statMod.value > 0) {
                    shouldNerf = true;
                }
                if (!allowNerfPercentMod && statMod.value < 0) {
                    shouldNerf = true;
                }
                if (shouldNerf && !clear) {
                    String newId = id + NERF_SUFFIX;
                    toPercentFloatMap.put(newId, -statMod.value * f);
                    toRemoveIds.remove(newId);
                }
            }
        }
        for (Map.Entry<String, MutableStat.StatMod> statModEntry : stat.getMultMods().entrySet()) {
            String id = statModEntry.getKey();
            MutableStat.StatMod statMod = statModEntry.getValue();
            if (id.endsWith(NERF_SUFFIX)) {
                toRemoveIds.add(id);
            } else if (statMod.value != 0f) {
                boolean shouldNerf = false;
                if (allowNerfMultMod && statMod.value > 1f) {
                    shouldNerf = true;
                }
                if (!allowNerfMultMod && statMod.value < 1f) {
                    shouldNerf = true;
                }
                if (shouldNerf && !clear) {
                    // The counter is chosen so that value × counter = 1 + (1 − f)(value − 1),
                    // shrinking the distance from 1 by f. For 1.5 with f = 0.4 that gives 1.3, so
                    // the counter is 1.3 / 1.5 ≈ 0.867. For a 0.8 damage-taken mult with f = 0.5
                    // it gives 0.9, so the counter is 1.125.
                    String newId = id + NERF_SUFFIX;
                    //消除变换的基数影响
                    toMultFloatMap.put(newId, (1 + ((1 - f) * (statMod.value - 1)))/statMod.value);
                    toRemoveIds.remove(newId);
                }
            }
        }
        // Removals run before the writes, so a counter that already existed and is still needed
        // ends up holding only its new value.
        for (String toRemoveId : toRemoveIds) {
            stat.unmodify(toRemoveId);
        }
        for (Map.Entry<String, Float> floatEntry : toSetFloatMap.entrySet()) {
            stat.modifyFlat(floatEntry.getKey(), floatEntry.getValue());
        }
        for (Map.Entry<String, Float> floatEntry : toPercentFloatMap.entrySet()) {
            stat.modifyPercent(floatEntry.getKey(), floatEntry.getValue());
        }
        for (Map.Entry<String, Float> floatEntry : toMultFloatMap.entrySet()) {
            stat.modifyMult(floatEntry.getKey(), floatEntry.getValue());
        }
    }

    /**
     * Runs for each carrier every frame. It looks up the carrier's ManaData and, while the ship
     * system is active, spawns motes at random. Once the ship is no longer alive, its data entry
     * is removed instead.
     */
    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        if (ship.isAlive()) {
            ManaData data = ManaData.CREATOR.get(ship);

            ShipSystemAPI systemAPI = ship.getSystem();
            if (systemAPI != null && systemAPI.isActive()) {
                // The mote roll is 45 scaled by frame time, halved to 22.5 on a player-owned
                // carrier. The plugin halves the weakness factor the same way.
                float f = 45f;
                if (OwnerUtils.isShipOwnedByPlayer(ship)) {
                    f *= 0.5f;
                }
                if (MyMath.rollChance(f * amount)) {
                    float angle = MyMath.getRandomAngle();
                    // Distance fraction: a normal sample g gives k = (0.75 + g) / 2, clamped to
                    // [0, 1]. So g = 0 places the mote 750 units outside the collision radius, and
                    // any g of 1.25 or more places it at the full 2000.
                    float k = MyMath.clamp01((0.75f + MyMath.getNormalizedGaussian()) * 0.5f);
                    Vector2f center = MathUtils.
                            getPointOnCircumference(ship.getLocation(), ship.getCollisionRadius() + k * MAX_DISTANCE, angle);
                    // The heading points from the spawn point to the point 30° earlier on the same
                    // circle. This chord is close to the tangent, so motes start drifting around
                    // the carrier at speed 5.
                    float spawnAngle = VectorUtils.getAngle(center,
                            MathUtils.getPointOnCircumference(ship.getLocation(), ship.getCollisionRadius() + k * MAX_DISTANCE, angle-30)
                    );
                    Vector2f spawnVel = MathUtils.getPointOnCircumference(null, 5f, spawnAngle);
                    // The result is cast to MissileAPI, so the "AL_mana_motelauncher" projectile
                    // must be a missile.
                    MissileAPI mote = ((MissileAPI) Global.getCombatEngine().spawnProjectile(
                            ship,
                            null,
                            "AL_mana_motelauncher",
                            center,
                            spawnAngle,
                            spawnVel
                    ));
                    mote.setWeaponSpec("AL_mana_motelauncher");
                    // Each mote lives 2 to 3 seconds, leaves the FF indicator layer and is steered
                    // by AL_ManaMoteAI using the carrier's glow color.
                    mote.setMaxFlightTime(MathUtils.getRandomNumberInRange(2f, 3f));
                    mote.getActiveLayers().remove(CombatEngineLayers.FF_INDICATORS_LAYER);
                    mote.setMissileAI(new AL_ManaMoteAI(mote, data.getGlowColor()));
                    mote.setEmpResistance(10000);

                    // A purple flash of size 40 to 60 marks the spawn point for 0.3 to 0.5
                    // seconds.
                    Global.getCombatEngine().addSmoothParticle(
                            center,
                            MyMath.ZERO,
                            MathUtils.getRandomNumberInRange(40f, 60f),
                            1f,
                            MathUtils.getRandomNumberInRange(0.3f, 0.5f),
                            Constants.SOLID_PURPLE_0
                    );
                }
            }
        } else {
            ManaData.CREATOR.remove(ship);
        }
    }

    /**
     * Always adds the general paragraph. When a concrete ship is given, it also names that ship's
     * extra type in its type color and lists the four stat groups. The general line and the chosen
     * type's line are highlighted and the rest are grayed. Every line shows the peak reduction
     * from MAX_FACTOR.
     */
    @Override
    public void addPostDescriptionSection(
            TooltipMakerAPI tooltip,
            ShipAPI.HullSize hullSize,
            ShipAPI ship,
            float width,
            boolean isForModSpec) {
        HighlightedTextParser.addPara(tooltip, 10f, Constants.hullMod_i18n.get("mana_mod_postDesc0"));
        if (ship != null) {
            ExtraNerfType nerfType = genNerfType(ship);
            Color color = TYPE_COLOR_MAP.get(nerfType);
            // Markup passed to HighlightedTextParser: format fills in the red, green and blue of
            // the type color, then the localized type name.
            String template = "@[(%d,%d,%d)%s]";
            String typeStr = "";
            // The index order (general, weapon, manu, flux) matches the four lines below. Index 0
            // is always highlighted because DEFENSE is applied to every target.
            Color[] colors = new Color[4];//general weapon manu flux
            Arrays.fill(colors, Misc.getGrayColor());
            colors[0] = Misc.getNegativeHighlightColor();
            switch (nerfType) {
                case DEFENSE:
                    break;
                case COMBAT:
                    typeStr = Constants.hullMod_i18n.get("mana_target_colorNameWeapon");
                    colors[1] = Misc.getNegativeHighlightColor();
                    break;
                case MANUFACTURE:
                    typeStr = Constants.hullMod_i18n.get("mana_target_colorNameManu");
                    colors[2] = Misc.getNegativeHighlightColor();
                    break;
                case FLUX:
                    typeStr = Constants.hullMod_i18n.get("mana_target_colorNameFlux");
                    colors[3] = Misc.getNegativeHighlightColor();
                    break;
            }
            String ColoredType = String.format(template, color.getRed(), color.getGreen(), color.getBlue(), typeStr);
            HighlightedTextParser.addPara(tooltip, 10f, Constants.hullMod_i18n.format("mana_mod_postDesc1", ColoredType));

            tooltip.setBulletedListMode("    ");
            // (int) (0.8f * 100) prints 80.
            tooltip.addPara(Constants.hullMod_i18n.format("mana_target_statsDescGeneral") + " - " + (int) (MAX_FACTOR * 100) + "%", colors[0], 5);
            tooltip.addPara(Constants.hullMod_i18n.format("mana_target_statsDescWeapon") + " - " + (int) (MAX_FACTOR * 100) + "%", colors[1], 0);
            tooltip.addPara(Constants.hullMod_i18n.format("mana_target_statsDescManu") + " - " + (int) (MAX_FACTOR * 100) + "%", colors[2], 0);
            tooltip.addPara(Constants.hullMod_i18n.format("mana_target_statsDescFlux") + " - " + (int) (MAX_FACTOR * 100) + "%", colors[3], 0);
            tooltip.setBulletedListMode(null);
        }

    }

    @Override
    public int getDisplaySortOrder() {
        return 1;
    }

    /**
     * Draws from a Random seeded with the hash of the fleet member id, or of the ship id when
     * there is none, so a given id always yields the same type. nextInt(3) + 1 gives 1 to 3, which
     * maps to COMBAT, MANUFACTURE or FLUX.
     */
    public static ExtraNerfType genNerfType(ShipAPI ship) {
        String id = ship.getFleetMemberId();
        if (id == null) {
            id = ship.getId();
        }
        // DEFENSE is always applied, so only the other types are picked
        int rand = new Random(id.hashCode()).nextInt(ExtraNerfType.values().length - 1) + 1;
        ExtraNerfType type = ExtraNerfType.values()[rand];
        if (type == null) type = ExtraNerfType.FLUX;
        return type;
    }

    /**
     * Works in three phases per frame. advanceBeforeThroughoutShips undoes last frame's counters.
     * advanceThroughoutShips handles the ship it is given, gathering the strongest factor per
     * target and type. advanceAfterThroughoutShips applies what was gathered. The map survives
     * between frames so the next frame knows which ships and types to clear.
     */
    @SuppressWarnings("unchecked")
    public static class AL_ManarupyaScriptsInCombatEnginePlugin implements RunScriptInCombatPlugin {
        /**
         * 按顺序录入，应用最大的种类效果
         */
        private Map<ShipAPI, Map<ExtraNerfType, Float>> lastManaAffectedShipsMap = new HashMap<>();

        @Override
        public void init(CombatEngineAPI engine) {

        }

        /**
         * Clears each recorded type on each recorded ship with clear=true, removing every counter
         * ending in NERF_SUFFIX from those stats. The map is then emptied, so targets that left
         * range lose the effect this frame.
         */
        @Override
        public void advanceBeforeThroughoutShips(CombatEngineAPI engine, float amount) {
            for (Map.Entry<ShipAPI, Map<ExtraNerfType, Float>> entry : lastManaAffectedShipsMap.entrySet()) {
                ShipAPI ship = entry.getKey();
                Set<ExtraNerfType> types = entry.getValue().keySet();
                for (ExtraNerfType type : types) {
                    applyNerf(type, ship, 0, true);
                }
            }
            lastManaAffectedShipsMap.clear();
        }

        @Override
        public void advanceThroughoutShips(CombatEngineAPI engine, ShipAPI ship, float amount) {
            if (ship.isAlive()) {
                // Only ships with ManaData act as sources; all other ships return here.
                ManaData data = DataUtils.getDataWithNull(ManaData.CREATOR, ship);
                if (data == null) return;

                ShipSystemAPI systemAPI = ship.getSystem();
                boolean systemActive = systemAPI != null && systemAPI.isActive();

                for (ShipAPI other : engine.getShips()) {
                    // Targets are other living ships whose owner differs, as judged by
                    // OwnerUtils.isSameOwner.
                    if (other != ship && !(OwnerUtils.isSameOwner(other, ship)) && other.isAlive()) {
                        float dist = MathUtils.getDistance(other, ship.getLocation());
                        if (dist > MAX_DISTANCE) {
                            continue;
                        }

                        // At distance 500 the factor is (1 − 0.25) × 0.8 = 0.6. The 0.1 cutoff
                        // drops targets beyond 1750. It is checked before the player halving, so a
                        // player-owned carrier can apply as little as 0.05.
                        float factor = (1 - (dist / MAX_DISTANCE)) * MAX_FACTOR;
                        if (factor < 0.1) continue;
                        if (OwnerUtils.isShipOwnedByPlayer(ship)) {
                            factor *= 0.5f;
                        }

                        if (systemActive) {
                            Vector2f otherVel = new Vector2f(other.getVelocity());
                            // The velocity is rotated so the x axis points from the source to the
                            // target. The pull applies only while the x component of that rotated
                            // velocity is at least -200.
                            VectorUtils.rotate(otherVel, -VectorUtils.getAngle(ship.getLocation(), other.getLocation()));
                            // A target already closing on the carrier at 250 has x = −250 and is
                            // not pushed. Otherwise the force, 1000 × factor × frame time, points
                            // from the target toward the carrier.
                            if (otherVel.x >= -200) {
                                //不能追上buff施放者
                                CombatUtils.applyForce(
                                        other,
                                        VectorUtils.getAngle(other.getLocation(), ship.getLocation()),
                                        1000f * factor * amount
                                );
                            }
                        }

                        // The per-target map is created the first time any carrier reaches that
                        // target in this frame.
                        Map<ExtraNerfType, Float> map = lastManaAffectedShipsMap.get(other);
                        if (map == null) {
                            map = new HashMap<>();
                            lastManaAffectedShipsMap.put(other, map);
                        }
                        boolean shouldShow = false;
                        // When several carriers reach one target, only the largest factor per type
                        // is kept, so their effects do not add up. For example, two COMBAT
                        // carriers at 0.3 and 0.5 leave COMBAT at 0.5. DEFENSE takes the largest
                        // factor over all carriers, whatever their type.
                        Float lastBind = map.get(data.getNerfType());
                        if (lastBind == null || factor > lastBind) {
                            map.put(data.getNerfType(), factor);
                            shouldShow = true;
                        }
                        Float lastApply = map.get(ExtraNerfType.DEFENSE);
                        if (lastApply == null || factor > lastApply) {
                            map.put(ExtraNerfType.DEFENSE, factor);
                            shouldShow = true;
                        }
                        // Dust is drawn only when this carrier raised a recorded maximum. Because
                        // the map is emptied each frame, the first carrier to reach a target
                        // always qualifies.
                        if (shouldShow) {
                            //Dust effect
                            float shipAngle = VectorUtils.getAngle(ship.getLocation(), other.getLocation()) + 90;
                            float tmpAngle = shipAngle + 180;
                            float pointAngle = shipAngle + MathUtils.getRandomNumberInRange(-90f, 90f);
                            Vector2f point = MathUtils.getPointOnCircumference(other.getLocation(), other.getCollisionRadius(), pointAngle);
                            Vector2f point2 = MathUtils.getPointOnCircumference(point, ship.getCollisionRadius(), tmpAngle);
                            Vector2f collision = CollisionUtils.getCollisionPoint(point, point2, other);
                            if (collision != null) {
                                // Speed is 80 + 0.8 × radius × factor, so a radius of 100 at
                                // factor 0.5 gives 120. The aim is within 10° of tmpAngle, and the
                                // carrier's velocity is then added.
                                Vector2f vel = MathUtils.getPointOnCircumference(null,
                                        80f + (0.8f * other.getCollisionRadius() * factor),
                                        tmpAngle + MathUtils.getRandomNumberInRange(-10f, 10f)
                                );
                                float sizeRand = MathUtils.getRandomNumberInRange(0.3f, 0.5f);
                                float hitRand = MathUtils.getRandomNumberInRange(0.5f, 1f);
                                Vector2f.add(vel, ship.getVelocity(), vel);
                                // The particle roll is 45 scaled by frame time, so dust density
                                // does not depend on frame rate.
                                if (MyMath.rollChance(45f * amount)) {
                                    Color rand = ALMisc.getRandomBlendColor(Constants.SOLID_PURPLE_2, Constants.SOLID_DARK_PURPLE_0);
                                    ParticleSystems.SMOOTH_SQ.addParticle(
                                            collision,
                                            vel,
                                            MathUtils.getRandomNumberInRange(8, 16),
                                            0,
                                            0.2f + MathUtils.getRandomNumberInRange(0.4f, 0.6f) * factor,
                                            sizeRand,
                                            0,
                                            hitRand,
                                            rand,
                                            true
                                    ).setGlow(ParticleGlow.DEFAULT);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Applies each recorded type at its strongest factor through applyNerf, whose applyStats
         * replaces any counters with the same ids. Only the player's current ship gets status
         * lines, one per recorded type.
         */
        @Override
        public void advanceAfterThroughoutShips(CombatEngineAPI engine, float amount) {
            for (Map.Entry<ShipAPI, Map<ExtraNerfType, Float>> entry : lastManaAffectedShipsMap.entrySet()) {
                ShipAPI ship = entry.getKey();
                Map<ExtraNerfType, Float> map = (entry.getValue());
                boolean isPlayer = engine.getPlayerShip() == ship;
                for (Map.Entry<ExtraNerfType, Float> mapEntry : map.entrySet()) {
                    ExtraNerfType type = mapEntry.getKey();
                    Float f = mapEntry.getValue();
                    applyNerf(type, ship, f, false);
                    if (isPlayer) {
                        showMaintainStatus(type, ship, f);
                    }
                }
            }
        }
    }

    /**
     * Per-carrier state plus a layered renderer for the ring. The nerf type and glow color are
     * fixed once in the constructor.
     */
    public static class ManaData extends MyCombatLayeredRenderingPlugin<ShipAPI> {
        /**
         * Builds a ManaData for a ship; used by advanceInCombat through CREATOR.get.
         */
        public static final DataUtils.BaseCustomDataCreator<ManaData> CREATOR = new DataUtils.BaseCustomDataCreator<ManaData>() {
            @Override
            public ManaData create(ShipAPI ship) {
                return new ManaData(ship);
            }
        };

        private ExtraNerfType nerfType;
        private Color glowColor;
        private Color shieldInnerColor;
        private Color shieldRingColor;
        /**
         * Ring rotation in degrees. advanceImpl advances it and subtracts 360 once it passes 360.
         */
        private float streamRotation = 0f;
        /**
         * Read by render, where it is halved and floored at 0.4, so the default of 0 draws at 0.4.
         */
        private float wingDecoGlowAlpha = 0f;

        public ExtraNerfType getNerfType() {
            return nerfType;
        }

        public float getWingDecoGlowAlpha() {
            return wingDecoGlowAlpha;
        }

        public void setWingDecoGlowAlpha(float wingDecoGlowAlpha) {
            this.wingDecoGlowAlpha = wingDecoGlowAlpha;
        }

        /**
         * Registers itself with Global.getCombatEngine(), so it must be built during combat. The
         * vent fringe is tinted once, halfway toward the glow color. The blended shield colors are
         * only stored here and are applied each frame in advanceImpl.
         */
        public ManaData(ShipAPI ship) {

            nerfType = genNerfType(ship);
            glowColor = TYPE_COLOR_MAP.get(nerfType);


            setLinked(ship);

            if (ship.getVentFringeColor() != null) {
                ship.setVentFringeColor(ALMisc.colorBlend(ship.getVentFringeColor(), glowColor, 0.5f));
            }
            ShieldAPI shieldAPI = ship.getShield();
            if (shieldAPI != null) {
                shieldInnerColor = ALMisc.colorBlend(shieldAPI.getInnerColor(), glowColor, 0.5f);
                shieldRingColor = ALMisc.colorBlend(shieldAPI.getRingColor(), glowColor, 0.5f);
            }


            // Drawn below ships so the ring sits under the hulls.
            this.layer = CombatEngineLayers.BELOW_SHIPS_LAYER;
            sprite = Global.getSettings().getSprite("fx", "AL_mana_stream");
            Global.getCombatEngine().addLayeredRenderingPlugin(this);//依赖ship
        }

        /**
         * Marks the plugin expired after the base cleanup.
         */
        @Override
        public void cleanup() {
            super.cleanup();
            this.expired = true;
        }

        /**
         * Calls cleanup once the linked ship is no longer alive. Rotation grows 4°/s, plus up to
         * another 4°/s scaled by the system's effect level while the system is active. For
         * example, 0.5 s at full effect adds 4°.
         */
        @Override
        public void advanceImpl(float amount) {
            if (!this.linked.isAlive()) {
                cleanup();
            }
            this.streamRotation = this.streamRotation + 4f * amount;
            ShipSystemAPI systemAPI = linked.getSystem();
            if (systemAPI != null && systemAPI.isActive()) {
                this.streamRotation = this.streamRotation + 4f * amount * systemAPI.getEffectLevel();
            }
            if (this.streamRotation > 360) this.streamRotation = this.streamRotation - 360f;
            ShieldAPI shieldAPI = linked.getShield();
            // Shield colors are written every frame rather than once, using the values blended in
            // the constructor.
            if (shieldAPI != null) {
                if (shieldInnerColor != null) {
                    shieldAPI.setInnerColor(shieldInnerColor);
                }
                if (shieldRingColor != null) {
                    shieldAPI.setRingColor(shieldRingColor);
                }
            }
        }

        private SpriteAPI sprite;

        private static final float X_TEX = 2f;
        /**
         * Splits the ring into 36 columns of 10°. The arrays hold 37 entries so the last column
         * repeats 360° and closes the ring.
         */
        private static final int X_SPLIT_TIMES = 36;//360°
        private static float[] ANGLE_PER_X = new float[X_SPLIT_TIMES + 1];
        private static float[] U_TEX_PER_X = new float[X_SPLIT_TIMES + 1];
        /**
         * 40 rings of 50 units each span 2000 units outward from the wavy inner edge.
         */
        private static final float Y_LENGTH_PER_SPLIT = 50f;
        private static final int Y_SPLIT_TIMES = 40;
        /**
         * Inner radius per column, recomputed every frame in render.
         */
        private float[] offsetYs = new float[X_SPLIT_TIMES + 1];

        static {
            //angle
            float timesPer = 1f / X_SPLIT_TIMES;
            final float TURN_ANGLE = 360f;
            float anglePer = TURN_ANGLE * timesPer;
            // Column i sits at 10·i degrees with texture u = 2i/36, so u runs from 0 to 2 and the
            // texture wraps twice around the ring.
            for (int i = 0; i <= X_SPLIT_TIMES; i++) {
                ANGLE_PER_X[i] = anglePer * i;
                //tex
                float texTimes = timesPer * 2;
                U_TEX_PER_X[i] = texTimes * i;
            }
        }

        /**
         * Holds the inner and outer vertex RGBA for each ring, refilled every frame.
         */
        private float[][][] colorArray = new float[Y_SPLIT_TIMES][2][4];

        /**
         * Centers the drawing on the carrier and turns it by -streamRotation, then draws every
         * ring with additive blending using the stream sprite.
         */
        @Override
        public void render(CombatEngineLayers layer, ViewportAPI viewport) {
            glPushMatrix();
            glTranslatef(this.linked.getLocation().x, this.linked.getLocation().y, 0f);
            glRotatef(-this.streamRotation, 0, 0, 1);

            glEnable(GL11.GL_BLEND);
            glEnable(GL11.GL_TEXTURE_2D);

            sprite.bindTexture();
            sprite.setAdditiveBlend();

            // wavy inner edge of the stream ring
            for (int i = 0; i <= X_SPLIT_TIMES; i++) {
                // 166 + 34·sin(12·angle) puts the inner edge between 132 and 200, with 12 waves
                // around the ring. Adding the rotation to the phase moves the waves as well as the
                // whole ring. Columns 0 and 36 get equal values because 12 × 360° is a whole
                // number of turns.
                offsetYs[i] = 166f
                        + 34f * (float) FastTrig
                        .sin(Math.toRadians((ANGLE_PER_X[i] + this.streamRotation)) * 12f);
            }

            float wingDecoAlpha = getWingDecoGlowAlpha();
            // The floor of 0.4 means wingDecoGlowAlpha must exceed 0.8 before the ring brightens.
            wingDecoAlpha = Math.max(0.4f, wingDecoAlpha * 0.5f);
            final double HALF_PI = Math.PI / 2;
            for (int j = 0; j < Y_SPLIT_TIMES; j++) {
                // f runs from 1 at the innermost ring down to 0 at the outer edge. Squaring f
                // before the sine gives alpha = base × sin(π/2·f²). At ring 20, f = 0.5, so alpha
                // = 0.4 × sin(π/8) ≈ 0.15.
                float f = 1f - (j / (float) Y_SPLIT_TIMES);
                float f2 = 1f - ((j + 1) / (float) Y_SPLIT_TIMES);
                // getRGBColorComponents fills the first three entries of the 4-element array, and
                // the fourth is set to alpha below.
                colorArray[j][0] = ALMisc.colorBlend(Constants.SOLID_PURPLE_0, glowColor, f).getRGBColorComponents(new float[4]);
                colorArray[j][1] = ALMisc.colorBlend(Constants.SOLID_PURPLE_0, glowColor, f2).getRGBColorComponents(new float[4]);

                f *= f;
                f2 *= f2;
                colorArray[j][0][3] = wingDecoAlpha * (float) FastTrig.sin(HALF_PI * f);
                colorArray[j][1][3] = wingDecoAlpha * (float) FastTrig.sin(HALF_PI * f2);
            }
            // One quad strip covers all rings. Between rings it jumps from the 360° column to the
            // 0° column, and since those points lie on the same radial line, the joining quad has
            // zero area.
            glBegin(GL11.GL_QUAD_STRIP);

            for (int i = 0; i < Y_SPLIT_TIMES; i++) {
                float texY = i / (float) Y_SPLIT_TIMES;
                float texY2 = (i + 1) / (float) Y_SPLIT_TIMES;

                for (int j = 0; j <= X_SPLIT_TIMES; j++) {
                    float rotation = ANGLE_PER_X[j];
                    float offsetY = offsetYs[j];
                    float texX = U_TEX_PER_X[j];

                    // The inner and outer radii are offsetY + 50i and offsetY + 50(i + 1). offsetY
                    // depends only on the column, so the wavy edge repeats outward through every
                    // ring.
                    Vector2f p2 = MathUtils.getPointOnCircumference(null, offsetY + (Y_LENGTH_PER_SPLIT * i), rotation);
                    Vector2f p3 = MathUtils.getPointOnCircumference(null, offsetY + (Y_LENGTH_PER_SPLIT * (i + 1)), rotation);

                    glColor4f(colorArray[i][0][0], colorArray[i][0][1], colorArray[i][0][2], colorArray[i][0][3]);
                    glTexCoord2f(texX, texY);
                    glVertex2f(p2.x, p2.y);
                    glColor4f(colorArray[i][1][0], colorArray[i][1][1], colorArray[i][1][2], colorArray[i][1][3]);
                    glTexCoord2f(texX, texY2);
                    glVertex2f(p3.x, p3.y);
                }
            }
            glEnd();

            glPopMatrix();
        }

        /**
         * Enlarged by MAX_DISTANCE because the ring reaches far beyond the carrier's own size.
         */
        @Override
        public float getRenderRadius() {
            return super.getRenderRadius() + MAX_DISTANCE;
        }

        public Color getGlowColor() {
            return glowColor;
        }
    }
}
