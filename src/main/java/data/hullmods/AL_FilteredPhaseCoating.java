/*
 * A hull mod that gives a ship a damage buffer sized by hull class, absorbing hull and armor
 * damage from hits that do not land on shields. Applying the mod attaches a PhaseCoatingModifier,
 * which both filters incoming damage and advances every frame against a PhaseCoatingData fetched
 * through DataUtils for that ship. While the buffer holds anything it tops up slowly. Once emptied
 * it must finish a separate recharge before refilling completely. The modifier also registers,
 * once, a rendering plugin that draws a ripple masked to the ship sprite, with its opacity
 * following how full the buffer is. An active reactor buffer from AL_DeuStove cuts the buffer cost
 * of each hit and speeds the recharge.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.string.DescriptionParams;
import data.scripts.utils.AL.visual.OpenGLUtils;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.FastTrig;
import org.lwjgl.util.vector.Vector2f;

public class AL_FilteredPhaseCoating extends AL_BaseHullMod {
    /**
     * Buffer capacity by hull size, read by PhaseCoatingData from the ship's hull size; only these
     * four sizes have an entry.
     */
    private static final Map<HullSize, Float> MAX_VALUE_MAP = new EnumMap<>(HullSize.class);
    //每秒多少最大耐久？
    private static final float RECHARGE_SPEED = 1 / 30f;
    //负幅能时的加成（1为100%，即增加一倍速度）
    private static final float RECHARGE_BONUS = 1f;

    //每秒回复多少耐久？（相对于最大耐久）
    private static final float REGEN_SPEED = 0.05f;

    static {
        MAX_VALUE_MAP.put(HullSize.FRIGATE, 250f);
        MAX_VALUE_MAP.put(HullSize.DESTROYER, 500f);
        MAX_VALUE_MAP.put(HullSize.CRUISER, 750f);
        MAX_VALUE_MAP.put(HullSize.CAPITAL_SHIP, 1000f);
    }

    @Override
    public void init(HullModSpecAPI spec) {
        super.init(spec);
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        addSupposedDescriptionSection(tooltip, ship, false);
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        super.applyEffectsAfterShipCreation(ship, id);
        // One listener serves both roles, because it implements both DamageTakenModifier and
        // AdvanceableListener.
        ship.addListener(new PhaseCoatingModifier(ship));
    }

    @Override
    public DescriptionParams createDescriptionsParams(int index, final HullSize hullSize) {
        // Indices 0 to 5 fill the description tokens in order; index 5 gives 30, the base seconds
        // for a full recharge from empty.
        if (index == 0) return DescriptionParams.build(
                i18n_get("fes_systemTitle")
        );
        if (index == 1) return DescriptionParams.build(
                MAX_VALUE_MAP
        );
        if (index == 2) return DescriptionParams.build(
                i18n_get("fes_desc_token0")
        );
        if (index == 3) return DescriptionParams.build(
                REGEN_SPEED * 100f
        ).setPercentage();
        if (index == 4) return DescriptionParams.build(
                14.999999f
        );
        if (index == 5) return DescriptionParams.build(
                1f / RECHARGE_SPEED
        );
        return super.createDescriptionsParams(index, hullSize);
    }

    /**
     * Holds the ship and its PhaseCoatingData. It drains the buffer in modifyDamageTaken,
     * regenerates it in advance, and owns the ripple renderer.
     */
    public final class PhaseCoatingModifier implements DamageTakenModifier, AdvanceableListener {
        public static final float SHIP_ALPHA_THRESHOLD = 0.3f;
        /**
         * The same key is used for the multiplier and the percent modifier, and it is returned
         * from modifyDamageTaken to name the change made to that hit.
         */
        private static final String DAMAGE_MODIFIER_KEY = "AL_" + "stressMod";
        private PhaseCoatingData data;
        private StressArmorRendererPlugin rendererPlugin;
        private ShipAPI ship;

        public PhaseCoatingModifier(ShipAPI ship) {
            this.data = DataUtils.getData(PhaseCoatingData.CREATOR, ship);
            this.ship = ship;
        }

        @Override
        public String modifyDamageTaken(Object param, CombatEntityAPI target, DamageAPI damage, Vector2f point,
                                        boolean shieldHit) {
            // Returning null leaves the damage untouched, both when the buffer is empty and for
            // shield hits.
            if (this.data.bufferAmount <= 0f || shieldHit) return null;
            float baseDamage = damage.getBaseDamage();
            // Continuous damage is scaled by its duration, so the buffer pays for the whole dose
            // of this application.
            if (damage.isDps()) baseDamage *= damage.getDpsDuration();
            DamageType damageType = damage.getType();

            // Both type multipliers are applied, so the same base damage costs the buffer more or
            // less depending on its damage type.
            float totalDamage = baseDamage * damageType.getArmorMult() * damageType.getHullMult();
            // With the reactor buffer active, each hit costs a quarter: 400 effective damage
            // drains only 100.
            if (AL_DeuStove.isReactorBufferActive(ship)) {
                totalDamage *= DAMAGE_MULTIPLIER_FOR_REACTOR_BUFFER;
            }
            // The floating text is credited to the attacker's entity when the damage carries stats
            // with one; otherwise it falls back to the target.
            CombatEntityAPI source = target;
            if (damage.getStats() != null) {
                source = damage.getStats().getEntity();
                if (source == null) {
                    source = target;
                }
            }

            // Full absorption: the multiplier 0 cancels the hit, and the gray text shows the
            // amount soaked.
            if (this.data.bufferAmount >= totalDamage) {
                this.data.bufferAmount -= totalDamage;
                damage.getModifier().modifyMult(DAMAGE_MODIFIER_KEY, 0f);
                Global.getCombatEngine().addFloatingDamageText(point, totalDamage, Constants.SOLID_GRAY_0, target, source);
                // Shows the depleted message when a hit drains the buffer exactly to zero.
                if (this.data.bufferAmount <= 0f) {
                    Global.getCombatEngine().addFloatingText(ship.getLocation(), i18n_get("fes_systemShow0"), 20f, Misc.getNegativeHighlightColor(), ship, 1f, 0f);
                }

            } else {
                // Partial absorption. With 100 buffer and 400 effective damage, dif is 300, so the
                // percent is -(1 - 0.75) × 100 = -25%, which cuts the hit by the quarter the
                // buffer covered.
                float dif = totalDamage - this.data.bufferAmount;
                // Shows the absorbed amount, so it must read bufferAmount before the next line
                // zeroes it.
                Global.getCombatEngine().addFloatingDamageText(point, this.data.bufferAmount, Constants.SOLID_GRAY_0, target, source);
                this.data.bufferAmount = 0f;
                Global.getCombatEngine().addFloatingText(ship.getLocation(), i18n_get("fes_systemShow0"), 20f, Misc.getNegativeHighlightColor(), ship, 1f, 0f);
                damage.getModifier().modifyPercent(DAMAGE_MODIFIER_KEY, -(1f - dif / totalDamage) * 100f);
            }
            return DAMAGE_MODIFIER_KEY;
        }

        @Override
        public void advance(float amount) {
            CombatEngineAPI engine = Global.getCombatEngine();

            // The renderer is created on the first advance and kept in this field, so it is added
            // to the engine only once.
            if (rendererPlugin == null) {
                rendererPlugin = new StressArmorRendererPlugin();
                engine.addLayeredRenderingPlugin(rendererPlugin);
            }
            // Once empty, the buffer stays at zero while regenProgress climbs to 1. increaseBuffer
            // refuses to add anything in this state.
            if (data.bufferAmount <= 0f) {
                // Recharge runs from 1/30 per second at full flux up to 2/30 at zero flux. That
                // is a 30 s to 15 s recharge, or 7.5 s to 3.75 s when the ×4 reactor bonus applies.
                float mult = RECHARGE_SPEED * amount * (1f + RECHARGE_BONUS * (1f - ship.getFluxLevel()));
                if (AL_DeuStove.isReactorBufferActive(ship)) {
                    mult *= REGEN_MULTIPLIER_FOR_REACTOR_BUFFER;
                }
                this.data.regenProgress += mult;

                // The refill restores the full maximum and resets progress to 0, which lets
                // increaseBuffer work again.
                if (this.data.regenProgress >= 1f) {
                    this.data.bufferAmount = this.data.maxBufferAmount;
                    this.data.regenProgress = 0f;
                    engine.addFloatingText(ship.getLocation(), i18n_get("fes_systemShow1"), 20f, Constants.SOLID_GRAY_0, ship, 1f, 0f);
                }
            } else {
                this.data.regen(amount);
            }

            // Eases the ripple opacity toward the filled fraction at a rate of amount × 5, so the
            // ripple fades out as the buffer drains instead of vanishing at once.
            data.renderRippleAlphaMult = MyMath.lerp(data.renderRippleAlphaMult, data.bufferAmount / data.maxBufferAmount, amount * 5f);
            // The ripple size cycles from 0 to 1 every 1/0.3 ≈ 3.33 s. Subtracting 1 keeps the
            // overshoot, so the cycle keeps its timing.
            data.sizeRippleLevel += amount * .3f;
            if (data.sizeRippleLevel > 1f) {
                data.sizeRippleLevel -= 1f;
            }

            // The player's status shows the recharge percentage while empty, otherwise the
            // remaining buffer as an integer.
            if (engine.getPlayerShip() == ship) {
                if (data.bufferAmount <= 0f) {
                    engine.maintainStatusForPlayerShip(spec.getId(), SpriteUtils.getSpriteName("AL_preloadIcon", "FilteredCoating_System"), i18n_get("fes_systemTitle"),
                            i18n_get("fes_systemCharging") + (int) (data.regenProgress * 100f) + "%", true);
                } else {
                    engine.maintainStatusForPlayerShip(spec.getId(), SpriteUtils.getSpriteName("AL_preloadIcon", "FilteredCoating_System"), i18n_get("fes_systemTitle"),
                            i18n_get("fes_systemActive") + (int) (data.bufferAmount), false);
                }
            }
        }

        /**
         * Draws the ripple over the ship and expires itself once the ship is dead, a hulk, or a
         * module whose parent station already has this mod.
         */
        private class StressArmorRendererPlugin extends BaseCombatLayeredRenderingPlugin {
            private boolean shouldRender = true;

            @Override
            public void init(CombatEntityAPI entity) {
                super.init(entity);

                // The parent's mask also draws its child modules' sprites, so a module under a
                // station with this mod skips drawing a second ripple.
                if (ship.isStationModule()) {
                    ShipAPI station = ship.getParentStation();
                    if (station != null) {
                        if (station.getVariant().hasHullMod("AL_filteredphasecoating")) {
                            this.shouldRender = false;
                        }
                    }
                }
            }

            @Override
            public float getRenderRadius() {
                return ship.getCollisionRadius();
            }

            @Override
            public void advance(float amount) {
                // Once the ship is dead or a hulk, shouldRender turns false for good, and
                // isExpired reports it so the engine can drop the plugin.
                if (this.shouldRender && (!ship.isAlive() || ship.isHulk()))
                    this.shouldRender = false;
                // Keeps the plugin's entity on the ship so the render radius check uses the ship's
                // position.
                if (this.entity != null) this.entity.getLocation().set(ship.getLocation());
            }

            @Override
            public void render(CombatEngineLayers layer, ViewportAPI view) {
                // Skips drawing once the eased opacity is practically zero.
                if (!this.shouldRender || data.renderRippleAlphaMult <= 0.01)
                    return;
                OpenGLUtils.renderMask(new OpenGLUtils.MaskRenderer() {
                    private Vector2f location;

                    {
                        this.location = ship.getLocation();
                    }

                    @Override
                    public void renderMask() {
                        // The mask is the ship sprite plus each child module's sprite, so the
                        // ripple shows only over the hull.
                        ship.getSpriteAPI().renderAtCenter(this.location.x, this.location.y);
                        if (ship.isShipWithModules()) {
                            List<ShipAPI> modules = ship.getChildModulesCopy();
                            for (ShipAPI module : modules) {
                                Vector2f loc = module.getLocation();
                                module.getSpriteAPI().renderAtCenter(loc.x, loc.y);
                            }
                        }
                    }

                    @Override
                    public void renderSprite() {
                        SpriteAPI sprite = Global.getSettings().getSprite("fx", "AL_ripple0");
                        // Grows from nothing up to maxRippleSize, 3.5 × the collision radius, over
                        // each cycle.
                        float size = data.maxRippleSize * data.sizeRippleLevel;
                        sprite.setSize(size, size);
                        sprite.setAdditiveBlend();
                        sprite.setColor(Constants.SOLID_DARK_PURPLE_0);
                        // sin(π × level) is zero at the start and end of a cycle and peaks at the
                        // midpoint. At level 0.5 with a full buffer the alpha is 0.5 × 1 × 1 =
                        // 0.5.
                        sprite.setAlphaMult(.5f * (float) (data.renderRippleAlphaMult * FastTrig.sin(Math.PI * data.sizeRippleLevel)));
                        sprite.renderAtCenter(location.x, location.y);
                    }
                }, SHIP_ALPHA_THRESHOLD);
            }

            @Override
            public boolean isExpired() {
                return !shouldRender;
            }
        }
    }

    /**
     * Multiplies the empty-state recharge rate while the reactor buffer is active, for example 30
     * s down to 7.5 s.
     */
    public static final float REGEN_MULTIPLIER_FOR_REACTOR_BUFFER = 4f;

    /**
     * Multiplies the effective damage that is charged against the buffer while the reactor buffer
     * is active.
     */
    public static final float DAMAGE_MULTIPLIER_FOR_REACTOR_BUFFER = 0.25f;

    /**
     * Per-ship buffer state, shared by the damage, advance and render paths of
     * PhaseCoatingModifier.
     */
    public static final class PhaseCoatingData {
        public static final DataUtils.CustomDataCreator<PhaseCoatingData> CREATOR = new DataUtils.BaseCustomDataCreator<PhaseCoatingData>() {
            @Override
            public PhaseCoatingData create(ShipAPI ship) {
                return new PhaseCoatingData(ship);
            }
        };
        //最大耐久值
        private final float maxBufferAmount;
        //当前耐久
        private float bufferAmount;
        //叠甲进度
        private float regenProgress;
        //在视觉上，红外涟漪透明度的倍率（用于瘫痪时的渐变显示）
        private float renderRippleAlphaMult;
        //在视觉上，红外涟漪的尺寸（相对于船体大小）
        private float maxRippleSize;
        //在视觉上，红外涟漪当前的尺寸（相对值）
        private float sizeRippleLevel;

        /**
         * Starts full with regenProgress at 0. renderRippleAlphaMult starts at 0, so the ripple
         * fades in on the first frames.
         */
        public PhaseCoatingData(ShipAPI ship) {
            this.maxBufferAmount = MAX_VALUE_MAP.get(ship.getHullSize());
            this.bufferAmount = this.maxBufferAmount;

            maxRippleSize = ship.getCollisionRadius() * 3.5f;
        }

        /**
         * Refuses while the buffer is empty or a recharge is in progress, so an emptied buffer
         * always waits for the full recharge.
         */
        public void increaseBuffer(float value) {
            if (this.bufferAmount == 0f) return;
            if (this.regenProgress != 0f) return;
            // Capped at the maximum, so top-ups never overfill.
            this.bufferAmount = Math.min(this.bufferAmount + value, this.maxBufferAmount);
        }

        /**
         * Example: a cruiser over 0.1 s gains 750 × 0.05 × 0.1 = 3.75.
         */
        public void regen(float seconds) {
            increaseBuffer(this.maxBufferAmount * REGEN_SPEED * seconds);
        }
    }
}
