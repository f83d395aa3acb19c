/*
 * Base for a per-ship timed ability that cycles IDLE, then ACTIVE, then COOL_DOWN, then IDLE. Each
 * advance scales time by getTimeMultiplier, moves the effect-level tracker and runs the current
 * state's transition check. It then calls advanceImpl and, when the given ship is the engine's
 * player ship, displayStatus. Subclasses start activation through checkIfActivate and hook
 * transitions through the *Impl methods. The tracker moves the effect level towards 1 while active
 * and towards 0 otherwise.
 */
package data.scripts.utils.AL.structure;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import data.scripts.utils.AL.structure.tracker.LerpTracker;
import data.scripts.utils.AL.structure.tracker.ValueTracker;

public abstract class ActiveSkill {
    public enum SkillState {
        ACTIVE,
        IDLE,
        COOL_DOWN
    }

    protected ShipAPI ship;

    private SkillState skillState = SkillState.IDLE;
    private float activeTime, coolDownTime;
    private ValueTracker effectLevelTracker;
    private float elapsed;

    public ActiveSkill(ShipAPI ship, float activeTime, float coolDownTime) {
        this.ship = ship;
        this.activeTime = activeTime;
        this.coolDownTime = coolDownTime;

        // Called from the constructor, so an override runs before subclass fields are initialised
        // and must not rely on them.
        effectLevelTracker = getEffectLevelTracker();
    }

    public void advance(float amount, ShipAPI playerShip) {
        final CombatEngineAPI engine = Global.getCombatEngine();

        // The multiplier is read for the state held before this frame's transition; amount 0.1
        // with multiplier 2 adds 0.2 to elapsed.
        float scaled_amount = amount * getTimeMultiplier(skillState);
        elapsed += scaled_amount;
        effectLevelTracker.advance(scaled_amount);
        switch (skillState) {
            case ACTIVE:
                // The check is strict, so with activeTime 5 the switch happens on the first frame
                // elapsed exceeds 5, and the overshoot is discarded when elapsed resets.
                if (elapsed > activeTime) {
                    deactivate();
                }
                break;
            case IDLE:
                if (checkIfActivate()) {
                    activate();
                }
                break;
            case COOL_DOWN:
                if (elapsed > coolDownTime) {
                    restore();
                }
                break;
            default:
                break;
        }

        // advanceImpl and displayStatus see the state after any transition this frame, while the
        // tracker was advanced before the new target was set.
        float effectLevel = effectLevelTracker.getCurrentValue();
        advanceImpl(scaled_amount, skillState, effectLevel);
        // Compares by reference, so status is shown only when the caller passes the engine's
        // current player ship.
        if (engine.getPlayerShip() == playerShip)
            displayStatus(engine, skillState, effectLevel);
    }

    protected float getTimeMultiplier(SkillState currentState) {
        return 1f;
    }

    protected boolean checkIfActivate() {
        return false;
    }

    protected void activate() {
        skillState = SkillState.ACTIVE;
        // Each state's timer restarts from zero, which getRemainTimeInCurrentState relies on.
        elapsed = 0f;
        effectLevelTracker.setTargetValue(1f);
        activateImpl();
    }

    protected void activateImpl() {}

    protected void deactivate() {
        skillState = SkillState.COOL_DOWN;
        elapsed = 0f;
        effectLevelTracker.setTargetValue(0f);
        deactivateImpl();
    }

    protected void deactivateImpl() {}

    protected void restore() {
        skillState = SkillState.IDLE;
        elapsed = 0f;
        // The target stays 0 after cooldown, so a tracker still easing down keeps falling.
        effectLevelTracker.setTargetValue(0f);
        restoreImpl();
    }

    protected void restoreImpl() {}

    /** remain time (seconds) of current state */
    public float getRemainTimeInCurrentState() {
        switch (skillState) {
            case ACTIVE: return activeTime - elapsed;
            case COOL_DOWN: return coolDownTime - elapsed;
            default: return 0f;
        }
    }

    /** override this function to specify {@link ValueTracker}
     * default is {@link LerpTracker} */
    protected ValueTracker getEffectLevelTracker() {
        return new LerpTracker(0f, 0f ,10f);
    }

    protected void advanceImpl(float scaled_amount, SkillState currentState, float effectLevel) {}

    protected void displayStatus(CombatEngineAPI engine, SkillState currentState, float effectLevel) {}

    public float getEffectLevel() {
        return effectLevelTracker.getCurrentValue();
    }
}
