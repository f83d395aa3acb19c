/*
 * Runs a Starsector hull mod that absorbs incoming projectiles near the ship and turns their
 * damage into flux. Each combat frame, advanceInCombat scans for projectiles from the other side
 * within twice the ship's collision radius and rolls once per projectile whether it may be
 * absorbed. It then checks which rolled projectiles are on a course that hits the ship, absorbs
 * them by distance, adds their flux and plays effects. Per-ship state lives in a DimensionData
 * stored in the ship's custom data under DG_DATA_KEY and is created on the first frame. The
 * tooltip shows absorb chance and flux share at three flux levels, plus the bonuses from three
 * companion hull mods.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.FluxTrackerAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.string.DescriptionParams;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_DimensionGenerator extends AL_BaseHullMod {
    public static final String DG_DATA_KEY = "AL_dimensiongenerator_data";

    /**
     * Share of a projectile's base damage added to the filtered phase coating buffer on each
     * absorb; 0.2 matches the 20% shown in the tooltip.
     */
    private static final float EXTRA_RECOVER_FACTOR_FOR_PHASE_COATING = 0.2f;

    /**
     * Scales absorbed flux when it goes into the frequency buffer grid's nearest flux unit instead
     * of the flux tracker.
     */
    private static final float FLUX_MULTIPLIER_FOR_BUFFER_GRID = 1.1f;
    /**
     * Ceiling of the absorb chance at zero flux; getMaxChanceToAbsorb uses the WITH_CHAIN value
     * when the chained mod is installed, and the minimum is the floor at any flux level.
     */
    private static final float DIMEN_MAX_CHANCE_TO_ABSORB = 0.75f;
    private static final float DIMEN_MAX_CHANCE_TO_ABSORB_WITH_CHAIN = 1f;
    private static final float DIMEN_MIN_CHANCE_TO_ABSORB = 0.1f;
    /**
     * Passed to DimensionData as 1 - 0.9 = 0.1, so absorbed flux shrinks from 100% of damage at
     * zero flux to 90% at full flux.
     */
    private static final float DIMEN_MAX_FLUX_TRANSFER = 0.9f;

    /**
     * Detection range is the collision radius times this factor, so the band outside the ship is
     * one radius wide.
     */
    private static final float DIMEN_RADIUS_FACTOR = 2f;

    private static final float P_BASE_SIZE = 6f;
    private static final float P_BASE_SPREAD = 75f;
    private static final float P_BASE_DURATION = 0.6f;
    /**
     * Once flux level exceeds 0.33, the absorb chance is multiplied by 0.8.
     */
    private static final float CHANCE_DROP_THRESHOLD = 0.33f;
    private static final float CHANCE_DROP_FACTOR = 0.8f;


    /**
     * Emits `number` particles fanned within ±angleSpread/2 of the velocity's heading, each with a
     * speed of 50–100% of the velocity's length. The size is rescaled by 0.75–1.25 on each pass,
     * so each particle's size builds on the previous one's.
     */
    private static void spawnSeveralParticles(CombatEngineAPI engine, Vector2f position, Vector2f velocity, float number, float baseSize, float angleSpread, float fadeout, Color color) {
        float facing = VectorUtils.getFacing(velocity);
        float baseDist = velocity.length();
        for (int ii = 0; ii < number; ii++) {
            float angle = facing + MathUtils.getRandomNumberInRange(-angleSpread * .5f, angleSpread * .5f);
            float d1 = baseDist * MathUtils.getRandomNumberInRange(0.5f, 1f);

            float an = MathUtils.clampAngle(angle);
            baseSize *= MathUtils.getRandomNumberInRange(0.75f, 1.25f);
            // getPointOnCircumference with a null centre yields a vector of length d1 at angle an,
            // used here as the particle's velocity.
            engine.addSmoothParticle(position, MathUtils.getPointOnCircumference(null, d1, an), baseSize, 1f, fadeout, color);
        }
    }


    /**
     * Swaps in the dimension shield texture and doubles the inner rotation rate, keeping the
     * current radius. It skips ships without a shield and ships carrying the frequency buffer
     * grid.
     */
    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        super.applyEffectsAfterShipCreation(ship, id);
        ShieldAPI shield = ship.getShield();
        if (shield != null && !ship.getVariant().hasHullMod("AL_frequencybuffergrid")) {
            shield.setRadius(shield.getRadius(), SpriteUtils.getSpriteName("fx", "AL_shield_tex_dimension"), null);
            shield.setInnerRotationRate(shield.getInnerRotationRate() * 2f);
        }
    }

    @SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
    public void advanceInCombat(ShipAPI ship, float amount) {
        CombatEngineAPI engine = Global.getCombatEngine();
        // Nothing runs while paused or for a destroyed or out-of-play ship, so no state is created
        // or advanced then.
        if (engine.isPaused() || !engine.isEntityInPlay(ship) || !ship.isAlive()) return;

        FluxTrackerAPI tracker = ship.getFluxTracker();
        Map customData = ship.getCustomData();
        DimensionData dimenData = (DimensionData) customData.get(DG_DATA_KEY);
        // The data is made on the first live frame. The chance ceiling and the two companion-mod
        // flags are read once here, so later variant changes don't reach this combat's state.
        if (customData.get(DG_DATA_KEY) == null) {
            dimenData = new DimensionData(
                    getMaxChanceToAbsorb(ship),
                    1f - DIMEN_MAX_FLUX_TRANSFER,
                    DIMEN_MIN_CHANCE_TO_ABSORB,
                    CHANCE_DROP_THRESHOLD,
                    ship.getVariant().hasHullMod("AL_filteredphasecoating"),
                    ship.getVariant().hasHullMod("AL_frequencybuffergrid")
            );
            ship.setCustomData(DG_DATA_KEY, dimenData);
        }
        // Eases the displayed alpha each frame, even on frames that return early below.
        dimenData.advance(amount);
        // Only the player's ship gets the status line; the chance is cut to a whole percent, e.g.
        // 0.375 shows as 37%.
        if (engine.getPlayerShip() == ship) engine.maintainStatusForPlayerShip(this,
                SpriteUtils.getSpriteName("AL_preloadIcon", "DG_System"),
                Constants.hullMod_i18n.get("dg_statsName"),
                Constants.hullMod_i18n.get("dg_statsActive") + (int)(dimenData.currentChance * 100) + "%"
                ,false
        );
        // While overloaded, venting or phased, absorption stops and the chance reads 0. Cached
        // rolls stay in the map for when the ship recovers.
        if (tracker.isOverloadedOrVenting() || ship.isPhased()) {
            dimenData.targetAlphaMult = 0f;
            dimenData.currentChance = 0f;
            return;
        }

        Map absorbMap = dimenData.getProjsToAbsorbMap();

        float radius = ship.getCollisionRadius();
        float fluxLevel = tracker.getFluxLevel();

        float maxRange = radius * DIMEN_RADIUS_FACTOR;
        // Worked example with a 0.75 ceiling at flux level 0.5: 0.5 * 0.75 = 0.375. That is above
        // 0.33, so times 0.8 gives 0.3, and the floor leaves it at 0.3. At full flux the product
        // is 0, so the 0.1 floor applies. CR at or below 0.1 cuts the chance to a tenth before the
        // floor.
        float chance = (1f - fluxLevel) * dimenData.absorbMaxChance;
        if (fluxLevel > dimenData.dropThreshold) chance *= CHANCE_DROP_FACTOR;
        if (ship.getCurrentCR() <= 0.1f) chance *= 0.1f;
        chance = Math.max(dimenData.absorbMinChance, chance);
        // The visual target is 0.2 brighter than the chance, capped at 1, so the effect stays
        // faintly visible even at the 0.1 floor.
        dimenData.targetAlphaMult = Math.min(1f, 0.2f + chance);
        dimenData.currentChance = chance;

        //检测 & cache
        for (Iterator<Object> iter = engine.getAllObjectGrid().getCheckIterator(ship.getLocation(), maxRange, maxRange); iter.hasNext(); ) {
            Object o = iter.next();
            if (!(o instanceof DamagingProjectileAPI)) continue;

            DamagingProjectileAPI proj = (DamagingProjectileAPI) o;
            // Skips projectiles that have already hit something, share the ship's owner, or lie
            // outside the range.
            if (proj.didDamage() || proj.getOwner() == ship.getOwner() || !MathUtils.isWithinRange(proj, ship, maxRange))
                continue;

            // Each projectile is rolled only once, with the chance at the frame it first enters
            // range. A failed roll sticks for as long as it stays cached, so hovering in range
            // never re-rolls.
            if (!absorbMap.containsKey(proj)) {
                absorbMap.put(proj, MyMath.rollChance(chance));
            }
        }

        //尝试吸收
        for (Iterator<Map.Entry> iter = absorbMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = iter.next();
            DamagingProjectileAPI proj = (DamagingProjectileAPI) entry.getKey();
                    boolean rolledAbsorb = (boolean) entry.getValue();

                    // Drops projectiles that have left play, so dead projectiles are never
                    // absorbed.
                    if (proj == null || !engine.isEntityInPlay(proj)) {
                        iter.remove();
                        continue;
                    }

                    // Failed rolls stay in the map, which keeps the loop above from re-rolling
                    // them.
                    if (!rolledAbsorb) continue;

                    //检测角度
                    Vector2f projLoc = proj.getLocation();
                    Vector2f projVec = proj.getVelocity();
                    float projMove = projVec.length() * amount;
                    float shipMove = ship.getVelocity().length() * amount;

                    float shipFacing = VectorUtils.getFacing(ship.getVelocity());
                    float projFacing = VectorUtils.getFacing(projVec);
                    // Both positions are projected one frame ahead along their current headings,
                    // so the hit test uses where they will be.
                    Vector2f projNextLoc = MathUtils.getPointOnCircumference(projLoc, projMove, projFacing);
                    Vector2f shipNextLoc = MathUtils.getPointOnCircumference(ship.getLocation(), shipMove, shipFacing);
                    // shotAngle is the gap between the projectile's heading and the line to the
                    // ship; 90° or more means it is moving away. sin(angle) * distance is how far
                    // off the ship's centre it would pass. For example, at distance 300 and 30°,
                    // it passes 150 units off centre, so with radius 100 it is skipped as a miss.
                    float shotAngle = Math.abs(MathUtils.getShortestRotation(projFacing, VectorUtils.getAngle(projNextLoc, shipNextLoc)));
                    float distanceToShip = MathUtils.getDistance(projNextLoc, shipNextLoc);
                    if (shotAngle >= 90f || FastTrig.sin(MyMath.toRadians(shotAngle)) * distanceToShip > radius) continue;

                    float projDamage = proj.getDamageAmount();
                    //吸收检测
                    boolean doAbsorb = false;
                    float alpha = 0f;
                    float distance = distanceToShip - radius;
                    // Inside the collision radius, absorption is certain and the effect is at full
                    // brightness.
                    if (distance <= 0f) {
                        alpha = 1f;
                        doAbsorb = true;
                    } else {
                        // Since maxRange - radius equals one radius, progress goes from 0 at the
                        // edge of range to 1 at the hull. With radius 100 and distanceToShip 150,
                        // progress is 0.5. The per-frame roll is 0.5 * 10 * amount, about 0.083 at
                        // 60 fps, so the odds scale with frame time.
                        float progress = 1f - (distance / (maxRange - radius));
                        alpha = progress;
                        if (MyMath.rollChance(progress*10*amount)) doAbsorb = true;
                    }

                    if (doAbsorb) {
                        DamageType type = proj.getDamageType();
                        ShieldAPI shield = ship.getShield();
                        // If the shield faces the projectile's next position, damage is scaled as
                        // the shield would take it, by damage type and the ship's shield stats.
                        if (shield != null && shield.isOn() && shield.isWithinArc(projNextLoc)) {
                            projDamage *= type.getShieldMult() * ship.getMutableStats().getShieldAbsorptionMult().getModifiedValue() * ship.getMutableStats().getShieldDamageTakenMult().getModifiedValue();
                        }

                        // With reduction 0.1 and flux level 0.5, the factor is 0.95, so 95% of the
                        // damage becomes flux; this is the tooltip's middle row.
                        float absorbFactor = Math.max(0f, 1f - fluxLevel * dimenData.absorbMaxFluxReduction);
                        float fluxAfterAbsorb = projDamage * absorbFactor + tracker.getCurrFlux();
                        // If absorbing would reach max flux, the method returns and the projectile
                        // is not removed. Entries after it wait for the next frame.
                        if (fluxAfterAbsorb >= tracker.getMaxFlux()) return;

                        float absorbedFlux = projDamage * absorbFactor;

                        // With the buffer grid and its data present, flux goes to the nearest
                        // buffer unit at 1.1x. Without that data it falls back to soft flux
                        // (hardFlux false). Ships without the grid take it as hard flux.
                        if (dimenData.hasBufferGrid) {
                            AL_FrequencyBufferGrid.SoftFluxBuffer rfb = DataUtils.getDataWithNull(AL_FrequencyBufferGrid.SoftFluxBuffer.CREATOR, ship);
                            if (rfb != null) {
                                rfb.getNearestFluxUnit().addTotalFlux(absorbedFlux * FLUX_MULTIPLIER_FOR_BUFFER_GRID);
                            } else {
                                tracker.increaseFlux(absorbedFlux, false);
                            }
                        } else {
                            tracker.increaseFlux(absorbedFlux, true);
                        }

                        if (dimenData.hasFilterCoating) {
                            AL_FilteredPhaseCoating.PhaseCoatingData pcRecover = DataUtils.getDataWithNull(AL_FilteredPhaseCoating.PhaseCoatingData.CREATOR, ship);
                            // Uses the projectile's base damage, before any shield scaling, so the
                            // phase coating bonus doesn't depend on shield state.
                            if (pcRecover != null) pcRecover.increaseBuffer(proj.getBaseDamageAmount() * EXTRA_RECOVER_FACTOR_FOR_PHASE_COATING);
                        }
                        // The floating number shows the flux added to the tracker, before the
                        // buffer grid's 1.1x.
                        engine.addFloatingDamageText(projLoc, absorbedFlux, Constants.SOLID_BRIGHT_LILAC, ship, proj.getSource());

                        // Effect size is twice the projectile's collision radius, at least 10 and
                        // capped at 60. A radius-3 shot gives 10; radius 40 gives raw 80, capped
                        // to 60.
                        float rawFxSize = Math.max(10f, proj.getCollisionRadius() * 2f);
                        float fxFactor = Math.min(60f, rawFxSize);

                        //扭曲
                        RippleDistortion ripple = new RippleDistortion(projLoc, MyMath.ZERO);
                        ripple.setSize(fxFactor * .5f);
                        ripple.setIntensity(fxFactor * .5f);
                        // Flipped, the ripple pulls inward. Size and intensity fade over the same
                        // 0.3–0.5 s that also sets the frame rate.
                        ripple.flip(true);
                        float fxTime = MathUtils.getRandomNumberInRange(0.3f, 0.5f);
                        ripple.fadeOutIntensity(fxTime);
                        ripple.fadeOutSize(fxTime);
                        ripple.setFrameRate(60f / fxTime);
                        DistortionShader.addDistortion(ripple);
                        // Brightness runs from 20% at the edge of range to 100% at the hull.
                        Color nebulaColor = Misc.scaleColor(Constants.SOLID_PURPLE_0, (0.2f + alpha * 0.8f));

                        //核心
                        if (fxFactor < 15f) engine.addSwirlyNebulaParticle(projLoc, MyMath.ZERO, fxFactor, 2f, 0.5f, 0f, fxTime*2f, nebulaColor, true);
                        //残留粒子
                        if (rawFxSize >= 40f) spawnSeveralParticles(engine, projLoc, projVec, 8f, P_BASE_SIZE, P_BASE_SPREAD, P_BASE_DURATION, Constants.SOLID_PURPLE_0);

                        //音效
                        float rawDamage = proj.getDamageAmount();
                        float soundChance = 0f;
                        float fxVolume = 1f;
                        float tempPitch = 1f;
                        // At 300 damage or more, the sound always plays at full volume near pitch
                        // 1. Below that, chance and volume both equal damage/300 with a lower
                        // pitch: 150 damage gives a 50% chance at half volume and pitch near 0.8.
                        // Zero damage never plays.
                        if (rawDamage >= 300f) {
                            //高伤
                            tempPitch = 1f + MathUtils.getRandomNumberInRange(-0.1f, 0.1f);
                            soundChance = 1f;
                        } else if (rawDamage >= 150f) {
                            //中伤
                            soundChance = rawDamage / 300f;
                            tempPitch = 0.8f + MathUtils.getRandomNumberInRange(-0.1f, 0.1f);
                            fxVolume = rawDamage / 300f;
                        } else if (rawDamage > 0f) {
                            //低伤
                            soundChance = rawDamage / 300f;
                            tempPitch = 0.5f + MathUtils.getRandomNumberInRange(-0.1f, 0.1f);
                            fxVolume = rawDamage / 300f;
                        }

                        if (MyMath.rollChance(soundChance)) Global.getSoundPlayer().playSound("AL_dg_absorb", tempPitch, fxVolume * 0.9f, projLoc, MyMath.ZERO);
                        // Removing the projectile and its map entry ends the absorb, so it cannot
                        // be absorbed twice.
                        engine.removeEntity(proj);
                        iter.remove();
                    }
        }
    }

    /**
     * Per-ship absorb state: the limits fixed at creation, the live chance, the fading alpha and
     * the cache of per-projectile rolls.
     */
    public static final class DimensionData {
        private float absorbMaxChance;
        private float absorbMaxFluxReduction;
        private float absorbMinChance;

        private float dropThreshold;

        /**
         * Both are set by advanceInCombat every active frame and zeroed while overloaded, venting
         * or phased.
         */
        private float targetAlphaMult;
        private float currentChance;

        private boolean hasFilterCoating;
        private boolean hasBufferGrid;

        /**
         * A random offset from 0 up to 100, fixed per ship at creation.
         */
        public float randomTimeStart;
        public float alphaMult;

        /**
         * Maps each projectile to its one-time absorb roll; weak keys let removed projectiles drop
         * out on their own.
         */
        private WeakHashMap<DamagingProjectileAPI, Boolean> projsToAbsorb;

        public DimensionData(float maxChance, float maxFluxReduction, float minChance, float dropThreshold, boolean hasFilterCoating, boolean hasBufferGrid) {
            this.dropThreshold = dropThreshold;

            projsToAbsorb = new WeakHashMap<>();
            absorbMaxChance = maxChance;
            absorbMaxFluxReduction = maxFluxReduction;
            absorbMinChance = minChance;
            this.hasFilterCoating = hasFilterCoating;
            this.hasBufferGrid = hasBufferGrid;
            randomTimeStart = MyMath.RANDOM.nextFloat() * 100f;
            alphaMult = 0f;
            targetAlphaMult = 0f;
            currentChance = 0f;
        }

        /**
         * Moves alphaMult toward targetAlphaMult through MyMath.lerp, weighted 3*amount, so the
         * change follows frame time.
         */
        private void advance(float amount) {
            alphaMult = MyMath.lerp(alphaMult, targetAlphaMult, 3f*amount);
        }

        /**
         * Returns the live map, not a copy; advanceInCombat adds and removes entries through it.
         */
        public Map<DamagingProjectileAPI, Boolean> getProjsToAbsorbMap() {
            return projsToAbsorb;
        }
    }

    /**
     * Description slots 0–2 take localized tokens; any other index goes to the base class.
     */
    @Override
    public DescriptionParams createDescriptionsParams(int index, ShipAPI.HullSize size) {
        if (index == 0) return DescriptionParams.build(Constants.hullMod_i18n.get("dg_statsName"));
        if (index == 1) return DescriptionParams.build(Constants.hullMod_i18n.get("dg_desc_token0"));
        if (index == 2) return DescriptionParams.build(Constants.hullMod_i18n.get("dg_desc_token1"));
        return super.createDescriptionsParams(index, size);
    }

    /**
     * Returns 1 with the chained mod, otherwise 0.75. A null ship or variant gets 0.75, so the
     * tooltip works without a ship.
     */
    private float getMaxChanceToAbsorb(ShipAPI ship) {
        return ship != null && ship.getVariant() != null && ship.getVariant().hasHullMod("AL_chainedmod")
                ? DIMEN_MAX_CHANCE_TO_ABSORB_WITH_CHAIN : DIMEN_MAX_CHANCE_TO_ABSORB;
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        final float PAD = 5f;
        width -= PAD;
        // The header is one localized string split on '|'. It needs at least three parts for the
        // three columns below.
        String[] columns = i18n_get("dg_ps0").split("\\|");

        final Color header1st = Misc.getBasePlayerColor();
        final Color header2nd = Misc.getDarkPlayerColor();
        final Color header3rd = Misc.getBrightPlayerColor();

        final Color c0 = Misc.getHighlightColor();
        final Color c1 = Misc.getPositiveHighlightColor();
        final Color c2 = Misc.getNegativeHighlightColor();

        final Color g0 = Misc.getTextColor();

        tooltip.beginTable(header1st, header2nd, header3rd, 20,
                columns[0], width*0.24f,
                columns[1], width*0.38f,
                columns[2], width*0.38f
        );

        // chance1 is a percent, e.g. 75 without the chained mod; the flux shares are 90 at full
        // flux and 90 + 10 * 0.5 = 95 at half.
        float chance1 = getMaxChanceToAbsorb(ship) * 100f;
        float fullFluxShare = 90f;
        float halfFluxShare = fullFluxShare + (100f - fullFluxShare) * 0.5f;

        // At zero flux: the full ceiling chance and 100% of damage as flux.
        tooltip.addRow(
                g0, "0%",
                c1, DescriptionParams.build(chance1).setPercentage().toString(),
                c2, "100%"
        );
        Color c3 = ALMisc.colorBlend(c1, c2, 0.5f);
        // At half flux: 75 * 0.5 * 0.8 = 30% chance, since 0.5 exceeds the 0.33 threshold, and 95%
        // of damage as flux.
        tooltip.addRow(
                ALMisc.colorBlend(g0, c0, 0.5f), "50%",
                c3, DescriptionParams.build(chance1 * 0.5 * CHANCE_DROP_FACTOR).setPercentage().toString(),
                c3, DescriptionParams.build(halfFluxShare).setPercentage().toString()
        );
        // At full flux: the 10% floor and 90% of damage as flux.
        tooltip.addRow(
                c0, "100%",
                c2, DescriptionParams.build(DIMEN_MIN_CHANCE_TO_ABSORB * 100f).setPercentage().toString(),
                c1, DescriptionParams.build(fullFluxShare).setPercentage().toString()
        );
        tooltip.addTable("N/A", 0, PAD);

        addSupposedDescriptionSection(tooltip, ship, true);

        final float p_ps0 = 10f;
        final float p_ps1_2 = 3f;

        // The enhanced view is only for a real ship, not the mod spec view, that has at least one
        // of the three companion mods.
        final boolean isEnhanced = !isForModSpec &&
                (ship != null && ship.getVariant() != null && (
                        ship.getVariant().hasHullMod("AL_chainedmod") ||
                        ship.getVariant().hasHullMod("AL_filteredphasecoating") ||
                        ship.getVariant().hasHullMod("AL_frequencybuffergrid"))
                )
                ;

        // Each installed companion mod gets a highlighted entry with its bonus. Mods not installed
        // are left out here.
        if (isEnhanced) {
            tooltip.addSectionHeading(i18n_get("alOS_unlock_true"), Alignment.MID, p_ps0);
            if (ship.getVariant().hasHullMod("AL_chainedmod")) {
                HullModSpecAPI spec = Global.getSettings().getHullModSpec("AL_chainedmod");
                TooltipMakerAPI dlc = tooltip.beginImageWithText(spec.getSpriteName(), 32);
                dlc.addPara(spec.getDisplayName(), Misc.getHighlightColor(), 0);
                dlc.addPara(i18n_get("alOS_dim_chain"), p_ps1_2, c1, new String[] {
                        i18n_get("dg_statsName"),
                        DescriptionParams.build(100f).setPercentage().toString()
                });
                tooltip.addImageWithText(p_ps0);
            }

            if (ship.getVariant().hasHullMod("AL_filteredphasecoating")) {
                HullModSpecAPI spec = Global.getSettings().getHullModSpec("AL_filteredphasecoating");
                TooltipMakerAPI dlc = tooltip.beginImageWithText(spec.getSpriteName(), 32);
                dlc.addPara(spec.getDisplayName(), Misc.getHighlightColor(), 0);
                dlc.addPara(i18n_get("alOS_dim_filter"), p_ps1_2, c1, new String[] {
                        i18n_get("dg_statsName"),
                        DescriptionParams.build(20f).setPercentage().toString(),
                        i18n_get("fes_systemTitle")
                });
                tooltip.addImageWithText(p_ps0);
            }

            if (ship.getVariant().hasHullMod("AL_frequencybuffergrid")) {
                HullModSpecAPI spec = Global.getSettings().getHullModSpec("AL_frequencybuffergrid");
                TooltipMakerAPI dlc = tooltip.beginImageWithText(spec.getSpriteName(), 32);
                dlc.addPara(spec.getDisplayName(), Misc.getHighlightColor(), 0);
                dlc.addPara(i18n_get("alOS_dim_element"), p_ps1_2, c1, new String[] {
                        i18n_get("dg_statsName"),
                        DescriptionParams.build(FLUX_MULTIPLIER_FOR_BUFFER_GRID).toString(),
                        i18n_get("eb_systemTitle")
                }).setHighlightColors(new Color[]{c1, c2, c1});
                tooltip.addImageWithText(p_ps0);
            }
        } else {
            tooltip.addSectionHeading(i18n_get("alOS_unlock_false"), Alignment.MID, p_ps0);
            HullModSpecAPI spec = Global.getSettings().getHullModSpec("AL_chainedmod");
            TooltipMakerAPI dlc = tooltip.beginImageWithText(spec.getSpriteName(), 32);
            dlc.addPara(spec.getDisplayName(), Misc.getNegativeHighlightColor(), 0);
            dlc.addPara(i18n_get("alOS_dim_chain"), p_ps1_2, Misc.getGrayColor(), Misc.getTextColor(), new String[] {
                    i18n_get("dg_statsName"),
                    DescriptionParams.build(100f).setPercentage().toString()
            });
            tooltip.addImageWithText(p_ps0);

            spec = Global.getSettings().getHullModSpec("AL_filteredphasecoating");
            dlc = tooltip.beginImageWithText(spec.getSpriteName(), 32);
            dlc.addPara(spec.getDisplayName(), Misc.getNegativeHighlightColor(), 0);
            dlc.addPara(i18n_get("alOS_dim_filter"), p_ps1_2, Misc.getGrayColor(), Misc.getTextColor(), new String[] {
                    i18n_get("dg_statsName"),
                    DescriptionParams.build(20f).setPercentage().toString(),
                    i18n_get("fes_systemTitle")
            });
            tooltip.addImageWithText(p_ps0);

            spec = Global.getSettings().getHullModSpec("AL_frequencybuffergrid");
            dlc = tooltip.beginImageWithText(spec.getSpriteName(), 32);
            dlc.addPara(spec.getDisplayName(), Misc.getNegativeHighlightColor(), 0);
            dlc.addPara(i18n_get("alOS_dim_element"), p_ps1_2, Misc.getGrayColor(), Misc.getTextColor(), new String[] {
                    i18n_get("dg_statsName"),
                    DescriptionParams.build(FLUX_MULTIPLIER_FOR_BUFFER_GRID).toString(),
                    i18n_get("eb_systemTitle")
            });
            tooltip.addImageWithText(p_ps0);
        }

        // The expanded tooltip adds the 33% threshold and the 0.8 drop factor.
        if (isExpandable(tooltip)) {
            tooltip.addPara(i18n_get("dg_ps1"), PAD, c0, "33%", String.valueOf(CHANCE_DROP_FACTOR));
            tooltip.addPara(i18n_get("dg_ps2"), PAD);
        }
    }
}
