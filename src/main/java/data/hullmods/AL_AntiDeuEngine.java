/*
 * A hull mod that adds a fixed speed and maneuverability bonus by hull size, plus a combat boost
 * cycle that briefly adds the same bonuses again. advanceInCombat passes each frame to an
 * AntiDeuData obtained through DataUtils.getData, which steps a four-state machine. The ship idles
 * until flux drops below 75%, charges for 5 seconds while flux stays low, then goes active for 4
 * seconds with boosted stats, engine recolor, afterimages and a sound loop, then cools down.
 * Cooldown is the enum's 25 seconds scaled by the chain factor fixed when the data object is
 * built. The player's ship also gets a status line with the current state and its remaining time.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.string.DescriptionParams;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_AntiDeuEngine extends AL_BaseHullMod {

    /** 开始充能的flux阈值 **/
    private static final float BOOST_FLUX_LEVEL_THRESHOLD = 0.75f;
    /** 加速增益系数 **/
    private static final float BOOST_BUFF_FACTOR = 1f;
    private static final String ID = "AL_antideuengine";
    private static final Color ENGINE_COLOR = new Color(100, 0, 255, 255);
    private static final Color CONTRAIL_COLOR = new Color(100, 0, 255, 100);

    /**
     * Flat speed bonus per hull size, shrinking as hulls grow; used both for the permanent bonus
     * and, scaled by effect level, for the boost.
     */
    private static final Map<HullSize, Float> SPEED_MAP = new EnumMap<>(HullSize.class);
    /**
     * Percentage bonus to acceleration, deceleration, turn rate and turn acceleration, growing
     * with hull size.
     */
    private static final Map<HullSize, Float> MANEUVER_MAP = new EnumMap<>(HullSize.class);
    static {
        SPEED_MAP.put(HullSize.FRIGATE, 25f);
        SPEED_MAP.put(HullSize.DESTROYER, 20f);
        SPEED_MAP.put(HullSize.CRUISER, 15f);
        SPEED_MAP.put(HullSize.CAPITAL_SHIP, 10f);

        MANEUVER_MAP.put(HullSize.FRIGATE, 20f);
        MANEUVER_MAP.put(HullSize.DESTROYER, 30f);
        MANEUVER_MAP.put(HullSize.CRUISER, 40f);
        MANEUVER_MAP.put(HullSize.CAPITAL_SHIP, 50f);
    }

    @Override
    public void init(HullModSpecAPI spec) {
        super.init(spec);
        // Both named hull mods are marked incompatible with this one.
        setNotCompatible("unstable_injector", "auxiliarythrusters");
    }

    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {
        // Permanent part: flat speed by hull size (+15 for a cruiser) and a percentage boost to
        // acceleration, deceleration and turning (+40% for a cruiser).
        stats.getMaxSpeed().modifyFlat(ID, SPEED_MAP.get(hullSize));
        stats.getAcceleration().modifyPercent(ID, MANEUVER_MAP.get(hullSize));
        stats.getDeceleration().modifyPercent(ID, MANEUVER_MAP.get(hullSize));
        stats.getMaxTurnRate().modifyPercent(ID, MANEUVER_MAP.get(hullSize));
        stats.getTurnAcceleration().modifyPercent(ID, MANEUVER_MAP.get(hullSize));
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        if (ship != null && ship.isAlive()) {
            // The state machine lives in the object returned here; CREATOR builds it with the
            // ship's chain factor, so the cooldown scaling is fixed at creation.
            DataUtils.getData(AntiDeuData.CREATOR,ship).advance(amount, ship);
        }
    }

    @Override
    public DescriptionParams createDescriptionsParams(int index, HullSize hullSize) {
        // Placeholders 4, 5 and 7 read the enum durations directly, so editing State also changes
        // the description. getDescriptionParam adjusts only index 7, the cooldown, by chain
        // factor.
        if (index == 0) {
            return DescriptionParams.build(SPEED_MAP);
        } else if (index == 1) {
            return DescriptionParams.build(MANEUVER_MAP).setPercentage();
        } else if(index == 2){
            return DescriptionParams.build(Constants.hullMod_i18n.get("alade_name"));
        } else if(index == 3){
            return DescriptionParams.build(BOOST_FLUX_LEVEL_THRESHOLD*100f).setPercentage();
        }else if(index == 4){
            return DescriptionParams.build(State.CHARGING.timeNeededToNextState);
        }else if(index == 5){
            return DescriptionParams.build(State.ACTIVE.timeNeededToNextState);
        }else if(index == 6){
            return DescriptionParams.build(BOOST_BUFF_FACTOR*100f).setPercentage();
        }else if(index == 7){
            return DescriptionParams.build(State.COOLDOWN.timeNeededToNextState);
        }
        return super.createDescriptionsParams(index, hullSize);
    }

    @Override
    public String getDescriptionParam(int index, HullSize hullSize, ShipAPI ship) {
        if (ship == null) return getDescriptionParam(index, hullSize);
        // The false flag matches the one CREATOR passes to getChainFactor, so the shown cooldown
        // agrees with realCoolDown.
        if (index == 7) return modifiedParamsByChainFactor(index,hullSize,ship,false); else
            return super.getDescriptionParam(index, hullSize, ship);
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        addSupposedDescriptionSection(tooltip, ship, true);
    }


    /**加速相关数据*/
    public static final class AntiDeuData {

        /**
         * Factory that DataUtils uses to build the data object for a ship.
         */
        public static final DataUtils.BaseCustomDataCreator<AntiDeuData> CREATOR = new DataUtils.BaseCustomDataCreator<AntiDeuData>() {
            @Override
            public AntiDeuData create(ShipAPI ship) {
                return new AntiDeuData(AL_BaseHullMod.getChainFactor(ship,false));
            }
        };

        public AntiDeuData(float cdFactor){
            // A chain factor of 0.8 would turn the 25-second base cooldown into 20 seconds.
            this.realCoolDown = State.COOLDOWN.timeNeededToNextState * cdFactor;
        }

        /**
         * Separate from ID so boost modifiers can be added and removed without touching the
         * permanent bonus applied under ID; the two stack.
         */
        private static final String BOOST_ID = ID + "_boost";

        /**
         * Starts idle, so a fresh ship must first bring flux below the threshold and then finish
         * charging before any boost.
         */
        private State state = State.IDLE;

        /** State-elapsed **/
        private float elapsed = 0f;
        /** 冷却时间 **/
        private float realCoolDown;

        /**
         * The three phase lengths (0.8 + 2.4 + 0.8 s) sum to the 4-second ACTIVE duration and go
         * to MyMath.getEffectLevel for the level that scales every boost effect.
         */
        private static final float CHARGE_UP_TIME = State.ACTIVE.timeNeededToNextState * 0.2f;
        private static final float ACTIVE_TIME = State.ACTIVE.timeNeededToNextState * 0.6f;
        private static final float CHARGE_DOWN_TIME = State.ACTIVE.timeNeededToNextState * 0.2f;

        private static final String SYS_ICON_PATH = "graphics/icons/hullsys/burn_drive.png";

        public void advance(float amount, ShipAPI ship) {
            CombatEngineAPI engine = Global.getCombatEngine();
            if (ship != null && ship.isAlive()) {
                if (engine != null && engine.getPlayerShip() == ship) {
                    // Idle and cooldown are shown in debuff style. Each enum constant formats its
                    // texts once on first display and then reuses them for every ship.
                    boolean isDebuff = state == State.IDLE || state == State.COOLDOWN;
                    if (!state.init) {
                        state.init();
                    }
                    String statusText;
                    // Active and charging count down from the enum duration, and cooldown from
                    // realCoolDown; the remaining seconds pass through ALMisc.getDigitValueForce
                    // before formatting.
                    switch (state) {
                        case IDLE:
                            statusText = String.format(state.statusDesc, "75%");
                            break;
                        case ACTIVE:
                            statusText = String.format(state.statusDesc, ALMisc.getDigitValueForce(state.timeNeededToNextState - elapsed));
                            break;
                        case CHARGING:
                            statusText = String.format(state.statusDesc, ALMisc.getDigitValueForce(state.timeNeededToNextState - elapsed));
                            break;
                        case COOLDOWN:
                            statusText = String.format(state.statusDesc, ALMisc.getDigitValueForce(realCoolDown - elapsed));
                            break;
                        default:
                            statusText = "";
                    }
                    engine.maintainStatusForPlayerShip(BOOST_ID, SYS_ICON_PATH, state.statusTitle, statusText, isDebuff);
                }
                // A zero frame time, as when paused, leaves the state and timer untouched while
                // the status line above is still shown.
                if (amount != 0) {
                    float flux = ship.getFluxLevel();
                    // elapsed grows before the switch and every transition resets it to 0, so it
                    // measures time spent in the current state.
                    elapsed += amount;

                    switch (state) {
                        case IDLE:
                            // Charging begins on the first frame flux is below 75%.
                            if (flux < BOOST_FLUX_LEVEL_THRESHOLD) {
                                state = State.CHARGING;
                                elapsed = 0f;
                            }
                            break;
                        case CHARGING:
                            // Flux must stay below 75% for the whole 5 seconds; reaching it at any
                            // point drops back to idle, and the next charge starts from zero.
                            if (flux < BOOST_FLUX_LEVEL_THRESHOLD) {
                                if (elapsed > state.timeNeededToNextState) {
                                    state = State.ACTIVE;
                                    elapsed = 0f;
                                }
                            } else {
                                state = State.IDLE;
                                elapsed = 0f;
                            }
                            break;
                        case ACTIVE:
                            // Recomputed every frame, so each boost modifier below is overwritten
                            // with the current level rather than accumulated. At level 1 a cruiser
                            // gets another +15 speed and +40% maneuvering on top of the permanent
                            // bonus.
                            float level = MyMath.getEffectLevel(elapsed, CHARGE_UP_TIME, ACTIVE_TIME, CHARGE_DOWN_TIME);

                            // Each stat modifier below uses BOOST_ID, including a 0.25 multiplier
                            // that makes engine repairs take a quarter of the time.
                            MutableShipStatsAPI stats = ship.getMutableStats();
                            HullSize hullSize = ship.getHullSize();
                            //速度
                            stats.getMaxSpeed().modifyFlat(BOOST_ID, SPEED_MAP.get(hullSize) * BOOST_BUFF_FACTOR * level);
                            //加减速度、回正
                            stats.getAcceleration().modifyPercent(BOOST_ID, MANEUVER_MAP.get(hullSize) * BOOST_BUFF_FACTOR * level);
                            stats.getDeceleration().modifyPercent(BOOST_ID, MANEUVER_MAP.get(hullSize) * BOOST_BUFF_FACTOR * level);
                            stats.getMaxTurnRate().modifyPercent(BOOST_ID, MANEUVER_MAP.get(hullSize) * BOOST_BUFF_FACTOR * level);
                            stats.getTurnAcceleration().modifyPercent(BOOST_ID, MANEUVER_MAP.get(hullSize) * BOOST_BUFF_FACTOR * level);
                            //维修修复间隔
                            stats.getCombatEngineRepairTimeMult().modifyMult(BOOST_ID, 0.25f);

                            ship.getEngineController().fadeToOtherColor(BOOST_ID, ENGINE_COLOR, CONTRAIL_COLOR, level, 0.6f);

                            // Chance per frame is amount × 5, about five afterimages per second:
                            // at 60 fps amount is about 0.0167, giving roughly 8% per frame.
                            if (MyMath.RANDOM.nextFloat() < amount * 5f) {
                                float scale = MathUtils.getRandomNumberInRange(0.75f, 1.25f) * level;
                                float r = MathUtils.getRandomNumberInRange(-60f, 60f);
                                // The offset points opposite the velocity direction, spread by up
                                // to ±60° and by 37.5–62.5 units at full level, so the images
                                // trail behind the ship.
                                Vector2f loc = MathUtils.getPointOnCircumference(null, 50f * scale, VectorUtils.getFacing(ship.getVelocity()) - 180f + r);
                                ship.addAfterimage(CONTRAIL_COLOR, 0f, 0f, loc.x, loc.y, 0f, 0.2f, 0f, 1.3f, false, false, false);
                            }
                            // Volume follows the effect level, and the call repeats on every
                            // active frame.
                            Global.getSoundPlayer().playLoop("AL_antideu_loop", ship, 1f, level, ship.getLocation(), ship.getVelocity());
                            // After 4 seconds the boost ends and every BOOST_ID modifier is
                            // removed at once, since nothing reapplies them during cooldown.
                            if (elapsed > state.timeNeededToNextState) {
                                state = State.COOLDOWN;
                                elapsed = 0f;

                                stats.getMaxSpeed().unmodify(BOOST_ID);
                                stats.getAcceleration().unmodify(BOOST_ID);
                                stats.getDeceleration().unmodify(BOOST_ID);
                                stats.getMaxTurnRate().unmodify(BOOST_ID);
                                stats.getTurnAcceleration().unmodify(BOOST_ID);
                                stats.getCombatEngineRepairTimeMult().unmodify(BOOST_ID);
                            }
                            break;
                        case COOLDOWN:
                            // Uses the chain-scaled realCoolDown, not the enum's 25 seconds,
                            // before returning to idle.
                            if (elapsed > this.realCoolDown) {
                                state = State.IDLE;
                                elapsed = 0f;
                            }
                            break;
                    }

                }
            }
        }
    }

    /**
     * Constants hold durations and lazily formatted status texts; as enum constants, their fields
     * are shared by every ship using the mod.
     */
    private enum State{

        IDLE("atd_systemTitle", "atd_systemIdle", 0f),
        CHARGING("atd_systemTitle", "atd_systemCharging", 5f),
        ACTIVE("atd_systemTitle", "atd_systemActive", 4f),
        /**
         * IDLE's 0-second duration is never read as a timer; only the flux check moves the ship
         * out of that state.
         */
        COOLDOWN("atd_systemTitle", "atd_systemCoolDown", 25f);

        State(String statusTitleKey, String statusDescKey, float timeNeededToNextState){
            this.statusTitleKey = statusTitleKey;
            this.statusDescKey = statusDescKey;
            this.timeNeededToNextState = timeNeededToNextState;
        }

        /** State-elapsed to next state need time **/
        float timeNeededToNextState;

        String statusTitleKey, statusDescKey;
        /**
         * Set by init() once the localized title and description are fetched; advance calls init()
         * only while it is false.
         */
        boolean init;
        String statusTitle, statusDesc;

        private void init() {
            this.statusTitle = Constants.hullMod_i18n.format(statusTitleKey);
            this.statusDesc = Constants.hullMod_i18n.format(statusDescKey);
            init = true;
        }
    }
}
