/*
 * A hull mod that retextures the ship's shield and, in combat, holds back half of each rise in
 * soft flux, returning it over 5 seconds at a reduced rate. Each frame, SoftFluxBuffer compares
 * soft flux with the previous frame and removes half of any rise of at least 2. It banks that
 * amount in the newest SoftFluxUnit. Every 0.1 s, each unit adds one slice back, scaled by a
 * multiplier that falls as flux drops. Flux returned at the last check is subtracted from the next
 * rise so it is not deferred again. The player's status shows how much is still pending.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.FluxTrackerAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.string.DescriptionParams;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.util.LinkedList;
import java.util.ListIterator;

public class AL_FrequencyBufferGrid extends AL_BaseHullMod {
    /**
     * While the reactor buffer is active, this scales the return multiplier, so only about a
     * quarter of the deferred flux comes back.
     */
    public static final float FLUX_MULTIPLIER_FOR_REACTOR_BUFFER = 0.25f;
    private static final String BUFFER_KEY = "AL_" + "bufferGrid";
    private static final float FLUX_BUFFER_PERCENT = 50f;

    /**
     * Range of the cut applied to returned flux: 10% at zero flux, down to 1% at full flux.
     */
    private static final float MIN_EXTRA_DISSIPATION_BONUS = 0.01f;
    private static final float MAX_EXTRA_DISSIPATION_BONUS = 0.1f;

    private static final String SHIELD_PATH = SpriteUtils.getFxSpriteName("AL_shield_tex_buffer_grid");
    private static final String BUFFER_GRID_SYSTEM = SpriteUtils.getPreloadSpriteName("BufferGrid_System");

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        removeBlockedMod(ship);
        ShieldAPI shieldAPI = ship.getShield();
        if (shieldAPI != null) {
            // Keeps the shield radius, swaps its texture, and slows the inner rotation to 60%.
            shieldAPI.setRadius(shieldAPI.getRadius(), SHIELD_PATH, null);
            shieldAPI.setInnerRotationRate(shieldAPI.getInnerRotationRate() * 0.6f);
        }
    }

    @Override
    public DescriptionParams createDescriptionsParams(int index, final HullSize hullSize) {
        if (index == 0) return DescriptionParams.build(
                Constants.hullMod_i18n.get("eb_systemTitle")
        );
        if (index == 1) return DescriptionParams.build(
                FLUX_BUFFER_PERCENT
        ).setPercentage();
        if (index == 2) return DescriptionParams.build(
                SoftFluxBuffer.RETURN_DURATION
        );
        if (index == 3) return DescriptionParams.build(
                MIN_EXTRA_DISSIPATION_BONUS * 100f
        ).setPercentage();
        if (index == 4) return DescriptionParams.build(
                MAX_EXTRA_DISSIPATION_BONUS * 100f
        ).setPercentage();
        return super.createDescriptionsParams(index, hullSize);
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        CombatEngineAPI engine = Global.getCombatEngine();

        // The buffer advances only for a live ship in play while the game is not paused.
        if (engine != null && !engine.isPaused() && ship.isAlive() && engine.isEntityInPlay(ship)) {
            SoftFluxBuffer bufferData = DataUtils.getData(SoftFluxBuffer.CREATOR, ship);
            bufferData.advance(ship, amount);
            if (ship == engine.getPlayerShip()) {
                // The status appears only while some deferred flux is still due to return.
                if (bufferData.shownRemainSoftFlux > 0f) {
                    engine.maintainStatusForPlayerShip(BUFFER_KEY,
                            BUFFER_GRID_SYSTEM,
                            Constants.hullMod_i18n.get("eb_systemTitle") + Constants.hullMod_i18n.format("eb_systemTitle_add",
                                    DescriptionParams.build(bufferData.returnFluxMultiplier * 100f).setPercentage().toString()
                            ),
                            Constants.hullMod_i18n.format("eb_systemActive", "5", "" + (int) bufferData.shownRemainSoftFlux),
                            true
                    );
                }
            }
        }
    }

    public static final class SoftFluxBuffer {
        /**
         * The custom key lets DataUtils store the buffer under BUFFER_KEY for each ship.
         */
        public static final DataUtils.CustomDataCreator<SoftFluxBuffer> CREATOR = new DataUtils.CustomDataCreator<SoftFluxBuffer>() {
            @Override
            public SoftFluxBuffer create(ShipAPI ship) {
                return new SoftFluxBuffer();
            }

            @Override
            public String getKey() {
                return BUFFER_KEY;
            }
        };
        /**
         * 5 s of returns at 0.1 s checks gives 50 slices per unit.
         */
        private static final float RETURN_DURATION = 5f;
        private static final float CHECK_INTERVAL = 0.1f;
        private float lastSoftFlux;
        /**
         * Flux re-added at the last check. The next frame's rise is reduced by it so returned flux
         * is not deferred a second time.
         */
        private float lastReturnedSoftFlux;
        private float shownRemainSoftFlux;
        private float returnFluxMultiplier = 1f;
        private IntervalUtil checkInterval = new IntervalUtil(CHECK_INTERVAL, CHECK_INTERVAL);
        private LinkedList<SoftFluxUnit> softFluxUnits = new LinkedList<>();

        public void advance(ShipAPI ship, float amount) {
            FluxTrackerAPI fluxTrackerAPI = ship.getFluxTracker();

            // Soft flux is the current flux minus hard flux.
            float softFlux = fluxTrackerAPI.getCurrFlux() - fluxTrackerAPI.getHardFlux();
            float deltaSoftFlux = softFlux - lastSoftFlux;

            // Example: with 3 returned, a rise of 5 counts as 2 and the remainder is cleared. A
            // rise of 2 counts as 0 and leaves 1.
            if (deltaSoftFlux > 0 && lastReturnedSoftFlux > 0f) {
                if (deltaSoftFlux > lastReturnedSoftFlux) {
                    deltaSoftFlux -= lastReturnedSoftFlux;
                    lastReturnedSoftFlux = 0f;
                } else {
                    lastReturnedSoftFlux -= deltaSoftFlux;
                    deltaSoftFlux = 0f;
                }
            }

            // Rises under 2 are ignored. A rise of 10 removes 5 at once and banks 5 for return.
            if (deltaSoftFlux >= 2f) {
                SoftFluxUnit unit = getNearestFluxUnit();

                float softFluxIncrease = deltaSoftFlux / 2f;
                fluxTrackerAPI.decreaseFlux(softFluxIncrease);
                unit.addTotalFlux(softFluxIncrease);
            }

            checkInterval.advance(amount);
            if (checkInterval.intervalElapsed()) {
                // Both totals are rebuilt from this check's units. lastReturnedSoftFlux then holds
                // only what was returned now.
                shownRemainSoftFlux = 0f;
                lastReturnedSoftFlux = 0f;
                //0.01 to 0.1 dissipation
                returnFluxMultiplier = MIN_EXTRA_DISSIPATION_BONUS +
                        (MAX_EXTRA_DISSIPATION_BONUS - MIN_EXTRA_DISSIPATION_BONUS) * (1f - fluxTrackerAPI.getFluxLevel());
                returnFluxMultiplier = 1f - returnFluxMultiplier;
                if (AL_DeuStove.isReactorBufferActive(ship)) {
                    returnFluxMultiplier *= FLUX_MULTIPLIER_FOR_REACTOR_BUFFER;
                }
                ListIterator<SoftFluxUnit> iter = softFluxUnits.listIterator();
                while (iter.hasNext()) {
                    SoftFluxUnit unit = iter.next();
                    // A unit is removed once it has returned all its slices, at the check after
                    // its last one.
                    if (unit.shouldStop()) {
                        iter.remove();
                    } else {
                        lastReturnedSoftFlux += unit.handle(fluxTrackerAPI, returnFluxMultiplier);
                        shownRemainSoftFlux += unit.getRemainFluxToIncrease() * returnFluxMultiplier;
                    }
                }
            }

            lastSoftFlux = softFlux;
        }

        /**
         * New units go to the head. The head is reused only while it has not yet returned a slice,
         * so deferrals within one 0.1 s window share a unit.
         */
        public SoftFluxUnit getNearestFluxUnit() {
            if (softFluxUnits.isEmpty()) {
                SoftFluxUnit unit = new SoftFluxUnit();
                softFluxUnits.addFirst(unit);
                return unit;
            } else {
                SoftFluxUnit unit = softFluxUnits.getFirst();
                if (unit.isNew()) {
                    return unit;
                } else {
                    unit = new SoftFluxUnit();
                    softFluxUnits.addFirst(unit);
                    return unit;
                }
            }
        }

        protected static final class SoftFluxUnit {
            private static final int MAX_TIMES = Math.round(RETURN_DURATION / CHECK_INTERVAL);
            float returnSoftFluxPerTime = 0f;
            int increasedTime = 0;

            public void addTotalFlux(float flux) {
                // Only units with no returns receive flux, so the divisor is 50. Banking 5 flux
                // adds 0.1 per slice.
                returnSoftFluxPerTime += flux / (MAX_TIMES - increasedTime);
            }

            public float handle(FluxTrackerAPI fluxTracker, float multiplier) {
                float flux = returnSoftFluxPerTime * multiplier;
                // A slice counts only when increaseFlux returns true. Otherwise the same slice is
                // tried again at the next check and 0 is reported.
                if (fluxTracker.increaseFlux(flux, false)) {
                    increasedTime++;
                    return flux;
                }
                return 0f;
            }

            public boolean isNew() {
                return increasedTime == 0;
            }

            public boolean shouldStop() {
                return increasedTime >= MAX_TIMES;
            }

            public float getRemainFluxToIncrease() {
                // Unscaled flux still owed. advance multiplies it by the current multiplier for
                // the status display.
                return returnSoftFluxPerTime * (MAX_TIMES - increasedTime);
            }
        }
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        addSupposedDescriptionSection(tooltip, ship, false);
    }
}
