/*
 * Runs a timed flux-dissipation buffer for each ship in combat, using a four-state cycle (idle,
 * preparing, active, cooldown) whose state lives in a ReactorData object kept in the ship's custom
 * data. Each unpaused frame, advanceInCombat fetches that data and arms the buffer from held vent
 * keys, from an automatic flux threshold, or from an AI check. After a short charge it applies
 * dissipation and hard-flux modifiers for a fixed time, removes them, and counts down a cooldown.
 * Every state change goes through nextState, which also toggles a chain shield-upkeep modifier and
 * a public custom-data flag. The remaining methods fill tooltip parameters, the player status line
 * and a synergy section.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.FluxTrackerAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import data.scripts.util.MagicRender;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.ModConfig;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.OwnerUtils;
import data.scripts.utils.AL.string.DescriptionParams;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.awt.Color;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.util.vector.Vector2f;

public class AL_DeuStove extends AL_BaseHullMod {

    /**
     * Custom-data key present only while the buffer is ACTIVE; its value is never read, only
     * whether it exists (see isReactorBufferActive).
     */
    public static final String REACTOR_BUFFER_ACTIVE_FLAG = "AL_reactor_buffer_active";
    /**
     * Shield upkeep multiplier applied while ACTIVE on ships with AL_chainedmod; a multiplier of
     * zero brings upkeep to nothing for that window.
     */
    private static final float SHIELD_KEEP_UP_MULTIPLIER_FOR_CHAIN = 0f;
    /**
     * Seconds of unpaused time PREPARE must exceed before going ACTIVE. The test is a strict
     * greater-than, so at 60 fps it takes about 31 frames rather than 30.
     */
    private static final float PREPARE_TIME = 0.5f;
    /**
     * Percent bonus to flux dissipation while ACTIVE, scaled by the per-ship
     * fluxDissipationFactor. With factor 1 and no other percent modifiers, a base of 400 becomes
     * 400 * 2.5 = 1000.
     */
    private static final float EXTRA_FLUX_DISSIPATION = 150f;
    /**
     * Length in seconds of the ACTIVE phase; used as both bounds of Inter_End, so the interval is
     * fixed rather than random.
     */
    private static final float MAINTAIN_DURATION = 2f;
    /**
     * Flat amount added to the hard flux dissipation fraction while ACTIVE; shown as 75 in the
     * tooltip.
     */
    private static final float HARD_FLUX_FACTOR = 0.75f;
    /**
     * Cooldown in seconds before scaling by the chain factor in getRealCoolDown.
     */
    private static final float BASE_COOLDOWN = 45f;
    /**
     * Flux level (0 to 1) above which the automatic variant arms the buffer by itself; also shown
     * as description parameter 2.
     */
    protected static final float AUTO_ACTIVATE_BOARDER = 0.5f;

    /**
     * Key combination that arms the buffer under manual player control. updateVentKey replaces it
     * from the game's vent binding.
     */
    private static int[] VENT_KEYS = new int[]{Keyboard.KEY_V};
    private static String VENT_KEY_STRING = "V";

    protected static final String HULLMOD_ID = "AL_DeuStove";
    public static final String DS_DATA_KEY = "AL_ds_data";

    /**
     * Reads the game's vent-flux binding and splits it on "-" into a combination. Each part is
     * mapped to a key index, and all of them must be held at once in isKeysDown. When the binding
     * has several parts, every index is stored as returned. With a single part, the array is
     * replaced only if the key is recognised; otherwise the previous keys stay. VENT_KEY_STRING is
     * always overwritten with the raw binding text.
     */
    public static void updateVentKey() {
        VENT_KEY_STRING = Global.getSettings().getControlStringForEnumName("SHIP_VENT_FLUX");
        String[] split = VENT_KEY_STRING.split("-");
        if (split.length > 1) {
            VENT_KEYS = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                int key = Keyboard.getKeyIndex(split[i]);
                VENT_KEYS[i] = key;
            }
        } else {
            int key = Keyboard.getKeyIndex(split[0]);
            if (key != Keyboard.KEY_NONE) {
                VENT_KEYS = new int[]{key};
            }
        }
    }

    /**
     * True only when every key in the combination is down in the same frame. split always returns
     * at least one element, so the array is never empty.
     */
    private boolean isKeysDown() {
        for (int i : VENT_KEYS) {
            if (!Keyboard.isKeyDown(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The buffer can only start when the ship is not phased, not overloaded or venting, and holds
     * some flux; with zero flux there is nothing to dissipate.
     */
    private boolean isBuffAvailable(ShipAPI ship) {
        return !ship.isPhased() && !ship.getFluxTracker().isOverloadedOrVenting() && ship.getCurrFlux() > 0f;
    }

    // AI activation: current flux must exceed two seconds of boosted dissipation
    private boolean evaluateBuffActivation(ShipAPI ship, ReactorData data) {
        // Briefly applies the same percent modifier ACTIVE uses, reads the boosted value, then
        // removes it, so the stat is left as it was. This runs only from IDLE, when no modifier
        // under HULLMOD_ID is live, so the removal cannot cancel a real buff. Example: base 300
        // with factor 1 boosts to 750, so flux must exceed 1500.
        MutableStat dissipation = ship.getMutableStats().getFluxDissipation();
        dissipation.modifyPercent(HULLMOD_ID, EXTRA_FLUX_DISSIPATION * data.fluxDissipationFactor);
        float boostedDissipation = dissipation.getModifiedValue();
        dissipation.unmodifyPercent(HULLMOD_ID);
        return ship.getFluxTracker().getCurrFlux() > boostedDissipation * 2f;
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // Swaps the shield texture for this hullmod's own texture while keeping the current
        // radius. Ships with AL_frequencybuffergrid keep their texture.
        super.applyEffectsAfterShipCreation(ship, id);
        ShieldAPI shield = ship.getShield();
        if (shield != null && !ship.getVariant().hasHullMod("AL_frequencybuffergrid")) {
            shield.setRadius(shield.getRadius(), SpriteUtils.getSpriteName("fx", "AL_shield_tex_deu"), null);
        }
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {

        final CombatEngineAPI engine = Global.getCombatEngine();
        // Returning while paused keeps every timer and particle effect frozen, because nothing
        // below advances.
        if (engine.isPaused()) {
            return;
        }
        // Dropping the data when the ship dies or leaves play means a ship that comes back starts
        // fresh in IDLE with newly read variant settings.
        if (!engine.isEntityInPlay(ship) || !ship.isAlive()) {
            ship.removeCustomData(DS_DATA_KEY);
            return;
        }
        // Per-ship state, looked up through CREATOR, whose key is the same DS_DATA_KEY removed
        // above.
        ReactorData data = DataUtils.getData(ReactorData.CREATOR, ship);
        ShipwideAIFlags flags = ship.getAIFlags();
        // Reset every frame, and only the shader branch of ACTIVE raises it again, so the glow
        // eases back to zero in every other state.
        data.targetAlphaMult = 0f;

        FluxTrackerAPI tracker = ship.getFluxTracker();
        // The state blocks below are tested one after another in the same frame, so a transition
        // also runs the next state's code immediately. For example, entering PREPARE here already
        // adds this frame's amount to prepareDuration.
        if (data.state == State.IDLE) {
            if (OwnerUtils.isTotallyControlledByPlayer(engine, ship)) {
                if (!data.isAutomatic) {
                    // Under manual control the normal vent command is suppressed every idle frame,
                    // so pressing the vent keys arms the buffer instead of venting. In other
                    // states venting is not blocked here.
                    ship.blockCommandForOneFrame(ShipCommand.VENT_FLUX);
                    if (isKeysDown() && isBuffAvailable(ship)) {
                        nextState(ship, data, State.PREPARE);
                        Global.getSoundPlayer().playSound("AL_deu_prepare", 1f, 1f, ship.getLocation(), ship.getVelocity());
                    }
                } else if (isBuffAvailable(ship) && ship.getFluxLevel() > AUTO_ACTIVATE_BOARDER){
                    nextState(ship, data, State.PREPARE);
                    Global.getSoundPlayer().playSound("AL_deu_prepare", 1f, 1f, ship.getLocation(), ship.getVelocity());
                }
            } else {
                // AI ships arm the buffer only when evaluateBuffActivation passes and the AI does
                // not currently have the SAFE_VENT flag set.
                if (isBuffAvailable(ship) && evaluateBuffActivation(ship, data) && flags != null) {
                    if (!flags.hasFlag(ShipwideAIFlags.AIFlags.SAFE_VENT)) {
                        nextState(ship, data, State.PREPARE);
                        Global.getSoundPlayer().playSound("AL_deu_prepare", 1f, 1f, ship.getLocation(), ship.getVelocity());
                    }
                }
            }
        }

        if (data.state == State.PREPARE) {
            data.prepareDuration += amount;
            // Four particles per frame, spawned at 50–100% of the collision radius. Their velocity
            // points toward the ship centre and is turned 60 degrees, so they spiral inward.
            for (int i = 0; i < 4; i++) {
                Vector2f particlePoint = MathUtils.getPointOnCircumference(ship.getLocation(), MathUtils.getRandomNumberInRange(ship.getCollisionRadius() * .5f, ship.getCollisionRadius()), MyMath.RANDOM.nextFloat() * 360f);
                Vector2f particleVel = Vector2f.sub(ship.getLocation(), particlePoint, null);
                particleVel.scale(MathUtils.getRandomNumberInRange(1f, 2f));
                VectorUtils.rotate(particleVel, 60f);
                engine.addSmoothParticle(particlePoint, particleVel, MathUtils.getRandomNumberInRange(4f, 12f), MyMath.RANDOM.nextFloat(), MathUtils.getRandomNumberInRange(0.1f, 0.2f), ALMisc.colorBlend(Color.white, Color.cyan, MyMath.RANDOM.nextFloat()));
            }

            // Overloading or venting during the charge aborts back to IDLE with no cooldown, so
            // the buffer can be tried again at once.
            if (tracker.isOverloadedOrVenting()) {
                nextState(ship, data, State.IDLE);
                data.prepareDuration = 0f;
                Global.getSoundPlayer().playSound("AL_deu_trigger_failed", 1f, 1f, ship.getLocation(), ship.getVelocity());
            } else if (data.prepareDuration > PREPARE_TIME) {
                data.prepareDuration = 0f;
                nextState(ship, data, State.ACTIVE);
                // Both modifiers use the HULLMOD_ID key so the unmodify calls at the end of ACTIVE
                // remove exactly these.
                ship.getMutableStats().getFluxDissipation().modifyPercent(HULLMOD_ID, EXTRA_FLUX_DISSIPATION * data.fluxDissipationFactor);
                ship.getMutableStats().getHardFluxDissipationFraction().modifyFlat(HULLMOD_ID, data.hardFluxFactor);
                Vector2f point = ship.getLocation();
                Vector2f velocity = ship.getVelocity();
                RippleDistortion ripple = new RippleDistortion(point, velocity);
                // The ripple spans twice the collision radius; its intensity is a sixth of that
                // size. For a radius of 100, that is size 200 and intensity about 33.
                float size = ship.getCollisionRadius() * 2f;
                ripple.setSize(size);
                ripple.setIntensity(size / 6f);
                ripple.setFrameRate(180f);
                ripple.fadeInSize(0.3f);
                ripple.fadeOutIntensity(0.3f);
                DistortionShader.addDistortion(ripple);
                engine.addFloatingText(ship.getLocation(), i18n_get("deu_systemActive"), 20f, Color.cyan, ship, 1f, 1f);
                Global.getSoundPlayer().playSound("AL_deu_trigger", MathUtils.getRandomNumberInRange(0.9f, 1f), 1f, ship.getLocation(), ship.getVelocity());
            }
        }
        if (data.state == State.ACTIVE) {
            // AI ships with IL_isomery decide whether to vent while the buffer is active
            if (!tracker.isOverloadedOrVenting() && data.isIL) {
                if (flags != null && !OwnerUtils.isShipOwnedByPlayer(ship)) {
                    // When in critical DPS danger, the AI vents only if hull is above 60% and flux
                    // above 80%.
                    if (flags.hasFlag(ShipwideAIFlags.AIFlags.IN_CRITICAL_DPS_DANGER)) {
                        if (ship.getHullLevel() > .6f && ship.getFluxLevel() > 0.8f) {
                            ship.giveCommand(ShipCommand.VENT_FLUX, null, 0);
                        }
                    } else if (!(tracker.getFluxLevel() < 0.4f) && flags.hasFlag(ShipwideAIFlags.AIFlags.HAS_INCOMING_DAMAGE)) {
                        if (flags.hasFlag(ShipwideAIFlags.AIFlags.SAFE_FROM_DANGER_TIME)) {
                            float explosionSafe = (Float) flags.getCustom(ShipwideAIFlags.AIFlags.SAFE_FROM_DANGER_TIME);
                            if (explosionSafe > 1f) {
                                ship.giveCommand(ShipCommand.VENT_FLUX, null, 0);
                            }
                        }
                    } else {
                        // Otherwise (flux below 40%, or no incoming damage) the AI vents at once
                        // while the buffer runs.
                        ship.giveCommand(ShipCommand.VENT_FLUX, null, 0);
                    }
                }
            }

            // progress runs from 1 down toward 0 over the fixed two seconds; after 0.5 s it is
            // 0.75. It scales every visual below so they fade as the buffer ends.
            data.Inter_End.advance(amount);
            float progress = 1f - data.Inter_End.getElapsed() / data.Inter_End.getIntervalDuration();

            // With shaders on, the effect is drawn through alphaMult. Otherwise particles and ring
            // sprites are spawned here as a fallback.
            if (ModConfig.isShaderEnabled()) {
                data.targetAlphaMult = progress;
            } else {
                for (int i = 0; i < 2; i++) {
                    float size = MathUtils.getRandomNumberInRange(10f, 20f) * progress;
                    // Sizes fall with progress; anything under one unit is skipped instead of
                    // spawning an invisible particle.
                    if (size < 1f) continue;

                    Vector2f particlePoint = MathUtils.getPointOnCircumference(ship.getLocation(), MathUtils.getRandomNumberInRange(ship.getCollisionRadius() * .5f, ship.getCollisionRadius()), MyMath.RANDOM.nextFloat() * 360f);
                    // Unlike PREPARE, velocity points away from the centre and is turned -60
                    // degrees, so these particles spiral outward.
                    Vector2f particleVel = Vector2f.sub(particlePoint, ship.getLocation(), null);
                    particleVel.scale(MathUtils.getRandomNumberInRange(2f * progress + 0.5f, 4f * progress + 1f));
                    VectorUtils.rotate(particleVel, -60f);
                    engine.addSmoothParticle(particlePoint, particleVel, size, MyMath.RANDOM.nextFloat(), MathUtils.getRandomNumberInRange(0.3f, 0.5f) * progress + 0.1f, ALMisc.colorBlend(Color.cyan, Color.BLUE, MyMath.RANDOM.nextFloat()));
                }
                // Ring start size and spin both shrink with progress. For a collision radius of
                // 100 at progress 1, siz falls between 120 and 200; near progress 0 it settles at
                // 40.
                float siz = ship.getCollisionRadius() * (0.4f + MathUtils.getRandomNumberInRange(0.8f, 1.6f) * progress);
                float deg = MathUtils.getRandomNumberInRange(-120f, 0f) * progress - 30f;
                // The chance passed in grows with frame time and falls with progress, so fewer
                // rings appear as the buffer ends.
                if (MyMath.rollChance(amount * 40f * progress)) {
                    SpriteAPI sprite = Global.getSettings().getSprite("fx", "AL_ring0");
                    sprite.setTexX(MyMath.RANDOM.nextBoolean() ? 1f : -1f);
                    Color col = Misc.scaleAlpha(ALMisc.colorBlend(Constants.SOLID_LIGHT_BLUE_0, Constants.SOLID_PURPLE_0, MyMath.RANDOM.nextFloat()), 0.1f);
                    MagicRender.objectspace(sprite, ship, new Vector2f(), new Vector2f(),
                            new Vector2f(siz, siz), new Vector2f(siz * 2f, siz * 2f),
                            MyMath.RANDOM.nextFloat() * 360f, deg, false, col, true,
                            0.1f, 0.15f, 0.4f, true);
                }
            }

            // The vent sound plays once per activation; the flag is cleared only when the cooldown
            // finishes.
            if (tracker.isVenting() && !data.isVentSoundPlayed) {
                data.isVentSoundPlayed = true;
                Global.getSoundPlayer().playSound("AL_deu_trigger_vent", 1f, 1f, ship.getLocation(), ship.getVelocity());
            }

            // The modifiers are removed before the state changes, so COOLDOWN never runs with the
            // boosted dissipation.
            if (data.Inter_End.intervalElapsed()) {
                ship.getMutableStats().getFluxDissipation().unmodify(HULLMOD_ID);
                ship.getMutableStats().getHardFluxDissipationFraction().unmodify(HULLMOD_ID);
                nextState(ship, data, State.COOLDOWN);
            }
        }

        if (data.state == State.COOLDOWN) {
            data.Inter_CoolDown.advance(amount);
            // A finished cooldown returns to IDLE, where the arming checks run again from the next
            // frame.
            if (data.Inter_CoolDown.intervalElapsed()) {
                nextState(ship, data, State.IDLE);
                data.isVentSoundPlayed = false;
                Global.getSoundPlayer().playSound("AL_deu_cooldown", 1f, 0.8f, ship.getLocation(), ship.getVelocity());
                engine.addFloatingText(ship.getLocation(), i18n_get("deu_systemReady"), 20f, Color.cyan, ship, 1f, 1f);
            }
        }

        // alphaMult is eased toward targetAlphaMult only when shaders are enabled.
        if (ModConfig.isShaderEnabled()) {
            data.advance(amount);
        }

        // Only the ship the player is flying gets the status line.
        if (engine.getPlayerShip() == ship) {
            applyDsStatusDes(engine, data);
        }
    }

    /**
     * States advance IDLE to PREPARE to ACTIVE to COOLDOWN and back to IDLE. PREPARE can also fall
     * straight back to IDLE on overload or venting.
     */
    private enum State {
        IDLE,
        PREPARE,
        ACTIVE,
        COOLDOWN
    }

    /**
     * The only place state changes after construction. Entering ACTIVE adds the chain upkeep
     * multiplier and sets the buffer flag; any other state removes both. That keeps the two tied
     * to ACTIVE whatever transition occurs.
     */
    private void nextState(ShipAPI ship, ReactorData data, State nextState) {
        data.state = nextState;

        boolean active = nextState == State.ACTIVE;
        if (data.hasChain) {
            String KEY = HULLMOD_ID + "_chain_upkeep";
            MutableShipStatsAPI stats = ship.getMutableStats();
            if (active) {
                stats.getShieldUpkeepMult().modifyMult(KEY, SHIELD_KEEP_UP_MULTIPLIER_FOR_CHAIN);
            } else {
                stats.getShieldUpkeepMult().unmodify(KEY);
            }
        }
        setReactorBufferActive(ship, active);

    }


    private static float getRealCoolDown(ShipAPI ship) {
        // A missing ship or variant falls back to the unscaled 45 seconds; otherwise the cooldown
        // is scaled by the inherited chain factor.
        if (ship == null || ship.getVariant() == null) return BASE_COOLDOWN;
        return BASE_COOLDOWN * getChainFactor(ship, false);
    }

    public static final class ReactorData {
        /**
         * Reads the variant once, when the data is first created. Hullmods added or removed later
         * in the same battle are not picked up until the data is discarded.
         */
        private static final DataUtils.CustomDataCreator<ReactorData> CREATOR = new DataUtils.BaseCustomDataCreator<ReactorData>() {
            @Override
            public String getKey() {
                return DS_DATA_KEY;
            }

            @Override
            public ReactorData create(ShipAPI ship) {
                float coolDown = getRealCoolDown(ship);
                float fluxDissipationFactor = getChainFactor(ship, true);
                ReactorData data = new ReactorData(MAINTAIN_DURATION, coolDown);
                data.hasChain = ship.getVariant().hasHullMod("AL_chainedmod");
                data.fluxDissipationFactor = fluxDissipationFactor;
                data.hardFluxFactor = HARD_FLUX_FACTOR;

                // The automatic flag replaces key arming with the flux-level threshold in
                // advanceInCombat.
                if(ship.getVariant().hasHullMod("AL_deustove_auto")){
                    data.isAutomatic = true;
                }
                data.isIL = ship.getVariant().hasHullMod("IL_isomery");
                return data;
            }
        };

        /**
         * Timer for the ACTIVE phase; its elapsed value drives both progress and the remaining
         * time in the status line.
         */
        private IntervalUtil Inter_End;
        /**
         * Timer for the COOLDOWN phase, built from getRealCoolDown so chain scaling is fixed at
         * creation.
         */
        private IntervalUtil Inter_CoolDown;

        private float prepareDuration;
        private float fluxDissipationFactor;
        private float hardFluxFactor;
        private boolean isAutomatic = false;
        private boolean isVentSoundPlayed = false;
        private boolean hasChain = false;
        private boolean isIL = false;

        private State state;

        /**
         * Current glow strength, eased toward targetAlphaMult each frame the shaders are on.
         */
        public float alphaMult;
        private float targetAlphaMult;

        /**
         * Random value in [0, 1000) chosen once per ReactorData instance.
         */
        public float randomTimeStart;

        private ReactorData(float endDuration, float coolDownDuration) {
            prepareDuration = 0f;
            state = State.IDLE;
            alphaMult = 0f;
            targetAlphaMult = 0f;

            Inter_End = new IntervalUtil(endDuration, endDuration);
            Inter_CoolDown = new IntervalUtil(coolDownDuration, coolDownDuration);

            // Drawn once per instance, so each ship gets its own offset.
            randomTimeStart = MyMath.RANDOM.nextFloat() * 1000f;
        }

        /**
         * Moves alphaMult a fraction of the way to the target each frame. That gives a smooth fade
         * rather than a jump when ACTIVE starts or ends.
         */
        public void advance(float amount) {
            alphaMult = MyMath.lerp(alphaMult, targetAlphaMult, 5f * amount);
        }

    }

    /**
     * Presence of the key is the flag; the stored value is always true and never read.
     */
    public static void setReactorBufferActive(ShipAPI ship, boolean active) {
        if (active) {
            ship.setCustomData(REACTOR_BUFFER_ACTIVE_FLAG, true);
        } else {
            ship.removeCustomData(REACTOR_BUFFER_ACTIVE_FLAG);
        }
    }


    @Override
    public DescriptionParams createDescriptionsParams(int index, HullSize hullSize) {
        // Placeholder indices 0 to 8 map to fixed texts or values. Index 3 reuses VENT_KEY_STRING
        // as last refreshed when index 1 was built.
        if (index == 0) {
            return DescriptionParams.build(getBufferSystemName());
        } else if (index == 1) {
            // Refreshes the binding so the tooltip shows the player's current vent key, and the
            // combat key check uses it too.
            updateVentKey();
            return DescriptionParams.build(VENT_KEY_STRING);
        } else if (index == 2) {
            return DescriptionParams.build(AUTO_ACTIVATE_BOARDER);
        } else if (index == 3) {
            return DescriptionParams.build(VENT_KEY_STRING);
        } else if (index == 4) {
            return DescriptionParams.build(MAINTAIN_DURATION);
        } else if (index == 5) {
            return DescriptionParams.build(EXTRA_FLUX_DISSIPATION).setPercentage();
        } else if (index == 6) {
            // Shown as a percentage: 0.75 * 100 = 75.
            return DescriptionParams.build(HARD_FLUX_FACTOR * 100f).setPercentage();
        } else if (index == 7) {
            return DescriptionParams.build(BASE_COOLDOWN);
        } else if(index == 8){
            return DescriptionParams.build(AL_DeuStoveAuto.HULLMOD_NAME);
        }
        return super.createDescriptionsParams(index, hullSize);
    }

    public static String getBufferSystemName() {
        return i18n_get("deu_statsName");
    }

    @Override
    public String getDescriptionParam(int index, HullSize hullSize, ShipAPI ship) {
        // Without a ship there is no chain factor to apply, so the generic values are used.
        if (ship == null) return getDescriptionParam(index, hullSize);

        // Only the dissipation bonus (5) and the cooldown (7) depend on the chain factor. The
        // boolean picks which factor, matching the calls in the creator and getRealCoolDown.
        if (index == 5) {
            return modifiedParamsByChainFactor(index, hullSize, ship, true);
        } else if (index == 7) {
            return modifiedParamsByChainFactor(index, hullSize, ship, false);
        }

        return getDescriptionParam(index, hullSize);
    }

    private void applyDsStatusDes(CombatEngineAPI engine, ReactorData data) {
        String msg;
        boolean isDebuff = false;

        // Remaining times are interval length minus elapsed. For example, 0.5 s into ACTIVE shows
        // 1.5.
        switch (data.state) {
            case IDLE:
                msg = i18n_format("deu_statsReady", VENT_KEY_STRING);
                break;
            case PREPARE:
                msg = i18n_get("deu_statsPrepare");
                break;
            case ACTIVE:
                float active = data.Inter_End.getIntervalDuration() - data.Inter_End.getElapsed();
                msg = i18n_format("deu_statsActive", ALMisc.getDigitValueForce(active) + "");
                break;
            // This case covers COOLDOWN, the only state whose status is flagged as a debuff.
            default:  //cooldown
                isDebuff = true;
                float cool = data.Inter_CoolDown.getIntervalDuration() - data.Inter_CoolDown.getElapsed();
                msg = i18n_format("deu_statsRestore", ALMisc.getDigitValueForce(cool) + "");
                break;
        }

        String icon = SpriteUtils.getSpriteName("AL_preloadIcon", "DeuStove_System");
        // Using HULLMOD_ID as the status key replaces the previous frame's line instead of
        // stacking a new one.
        engine.maintainStatusForPlayerShip(HULLMOD_ID, icon, i18n_get("deu_statsName"), msg, isDebuff);
    }


    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        addSupposedDescriptionSection(tooltip, ship, true);
        float pad = 10f;
        float opad = 3f;
        // The non-short-circuit & combines only the first two checks; && still guards the variant
        // calls, so a null ship is never dereferenced.
        boolean isSynergyModuleEquipped = !isForModSpec & ship != null && ship.getVariant() != null && (ship.getVariant().hasHullMod("AL_chainedmod") || ship.getVariant().hasHullMod("AL_filteredphasecoating") || ship.getVariant().hasHullMod("AL_frequencybuffergrid"));
        // With any synergy mod installed, only the installed ones are listed, in positive colours.
        // Without any, all three are listed greyed out as locked.
        if (isSynergyModuleEquipped) {
            tooltip.addSectionHeading(i18n_get("alOS_unlock_true"), Alignment.MID, pad);
            if (ship.getVariant().hasHullMod("AL_chainedmod")) {
                HullModSpecAPI spec = Global.getSettings().getHullModSpec("AL_chainedmod");
                TooltipMakerAPI imageWithText = tooltip.beginImageWithText(spec.getSpriteName(), 32f);
                imageWithText.addPara(spec.getDisplayName(), Misc.getHighlightColor(), 0f);
                imageWithText.addPara(i18n_get("alOS_deu_chain"), opad, Misc.getPositiveHighlightColor(),
                        i18n_get("deu_statsName"), DescriptionParams.build(SHIELD_KEEP_UP_MULTIPLIER_FOR_CHAIN).toString()
                );
                tooltip.addImageWithText(pad);
            }
            if (ship.getVariant().hasHullMod("AL_filteredphasecoating")) {
                HullModSpecAPI spec = Global.getSettings().getHullModSpec("AL_filteredphasecoating");
                TooltipMakerAPI imageWithText = tooltip.beginImageWithText(spec.getSpriteName(), 32f);
                imageWithText.addPara(spec.getDisplayName(), Misc.getHighlightColor(), 0f);
                imageWithText.addPara(i18n_get("alOS_deu_filter"), opad, Misc.getPositiveHighlightColor(),
                        i18n_get("deu_statsName"), i18n_get("fes_systemTitle"),
                        DescriptionParams.build(0.25f).toString(),
                        DescriptionParams.build(4f).toString()
                );
                tooltip.addImageWithText(pad);
            }
            if (ship.getVariant().hasHullMod("AL_frequencybuffergrid")) {
                HullModSpecAPI spec = Global.getSettings().getHullModSpec("AL_frequencybuffergrid");
                TooltipMakerAPI imageWithText = tooltip.beginImageWithText(spec.getSpriteName(), 32f);
                imageWithText.addPara(spec.getDisplayName(), Misc.getHighlightColor(), 0f);
                imageWithText.addPara(i18n_get("alOS_deu_element"), opad, Misc.getPositiveHighlightColor(),
                        i18n_get("deu_statsName"), i18n_get("eb_systemTitle"),
                        DescriptionParams.build(0.25f).toString()
                );
                tooltip.addImageWithText(pad);
            }
        } else {
            tooltip.addSectionHeading(i18n_get("alOS_unlock_false"), Alignment.MID, pad);

            HullModSpecAPI spec = Global.getSettings().getHullModSpec("AL_chainedmod");
            TooltipMakerAPI imageWithText = tooltip.beginImageWithText(spec.getSpriteName(), 32f);
            imageWithText.addPara(spec.getDisplayName(), Misc.getNegativeHighlightColor(), 0f);
            imageWithText.addPara(i18n_get("alOS_deu_chain"), opad, Misc.getGrayColor(), Misc.getTextColor(),
                    i18n_get("deu_statsName"), DescriptionParams.build(SHIELD_KEEP_UP_MULTIPLIER_FOR_CHAIN).toString()
            );
            tooltip.addImageWithText(pad);

            HullModSpecAPI spec2 = Global.getSettings().getHullModSpec("AL_filteredphasecoating");
            TooltipMakerAPI imageWithText2 = tooltip.beginImageWithText(spec2.getSpriteName(), 32f);
            imageWithText2.addPara(spec2.getDisplayName(), Misc.getNegativeHighlightColor(), 0f);
            imageWithText2.addPara(i18n_get("alOS_deu_filter"), opad, Misc.getGrayColor(), Misc.getTextColor(),
                    i18n_get("deu_statsName"), i18n_get("fes_systemTitle"),
                    DescriptionParams.build(0.25f).toString(),
                    DescriptionParams.build(4f).toString()
            );
            tooltip.addImageWithText(pad);

            HullModSpecAPI spec3 = Global.getSettings().getHullModSpec("AL_frequencybuffergrid");
            TooltipMakerAPI imageWithText3 = tooltip.beginImageWithText(spec3.getSpriteName(), 32f);
            imageWithText3.addPara(spec3.getDisplayName(), Misc.getNegativeHighlightColor(), 0f);
            imageWithText3.addPara(i18n_get("alOS_deu_element"), opad, Misc.getGrayColor(), Misc.getTextColor(),
                    i18n_get("deu_statsName"), i18n_get("eb_systemTitle"),
                    DescriptionParams.build(0.25f).toString()
            );
            tooltip.addImageWithText(pad);
        }
    }

    /**
     * Lets other code check whether the buffer is currently ACTIVE, using the flag nextState
     * maintains.
     */
    public static boolean isReactorBufferActive(ShipAPI ship) {
        return ship.getCustomData().containsKey(REACTOR_BUFFER_ACTIVE_FLAG);
    }
}
