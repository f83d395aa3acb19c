// Stand-in for the game engine's ship system: the IN/ACTIVE/OUT/COOLDOWN state machine driving the stats script.
package standin;

import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.loading.ShipSystemSpecAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.State;
import org.lwjgl.util.vector.Vector2f;

public class ShipSystem implements ShipSystemAPI {
    public final Ship ship;
    public final ShipSystemSpec spec;
    public final ShipSystemStatsScript script;
    public final ShipSystemAIScript ai;
    public State state = State.IDLE;
    public float stateTime, effectLevel, cooldownRemaining;
    public int ammo;
    public boolean disabled, aiEnabled = true;

    public ShipSystem(Ship ship, String id) {
        this.ship = ship;
        spec = new ShipSystemSpec(id);
        script = (ShipSystemStatsScript) create(spec.statsScript);
        ai = (ShipSystemAIScript) create(spec.aiScript);
        ammo = spec.maxUses;
    }

    static Object create(String className) {
        if (className == null || className.isEmpty()) return null;
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't create " + className, e);
        }
    }

    /** Starts the system from IDLE if it can be used (the ship's copy location, unless the mod set it, is where it is); while IN or ACTIVE a toggle (active < 0) turns off, others go on. */
    public void activate() {
        if (state == State.IN || state == State.ACTIVE) {
            if (spec.active < 0) deactivate();
            return;
        }
        if (state != State.IDLE || ammo <= 0 || disabled || ship.flux.isOverloadedOrVenting()) return;
        if (script != null && !script.isUsable(this, ship)) return;
        ammo--;
        if (!ship.copyLocationSet) ship.copyLocation = new Vector2f(ship.location);
        enter(State.IN);
    }

    public void deactivate() {
        if (state == State.IN || state == State.ACTIVE) enter(State.OUT);
    }

    private void enter(State next) {
        state = next;
        stateTime = 0f;
    }

    /** One frame: moves through the states by their durations, then calls the script's apply (unapply at the end and while idle). */
    public void advance(float amount) {
        stateTime += amount;
        if (state == State.IN) {
            if (stateTime >= spec.in) enter(State.ACTIVE);
            else effectLevel = stateTime / spec.in;
        }
        if (state == State.ACTIVE) {
            effectLevel = 1f;
            if (spec.active >= 0 && stateTime >= spec.active) enter(State.OUT);
        }
        if (state == State.OUT) {
            if (stateTime >= spec.out) {
                effectLevel = 0f;
                cooldownRemaining = spec.cooldown;
                if (script != null) script.unapply(ship.stats, spec.id);
                enter(cooldownRemaining > 0 ? State.COOLDOWN : State.IDLE);
                return;
            }
            effectLevel = 1f - stateTime / spec.out;
        }
        if (state == State.COOLDOWN) {
            cooldownRemaining -= amount;
            if (cooldownRemaining <= 0) {
                cooldownRemaining = 0;
                enter(State.IDLE);
            }
        }
        // A spec with "applyWhileIdle" (scripts that keep working after the system ends) is applied in every state.
        if (script == null) return;
        if (isActive() || spec.json.optBoolean("applyWhileIdle")) script.apply(ship.stats, spec.id, state, effectLevel);
        else if (state == State.IDLE) script.unapply(ship.stats, spec.id);
    }

    @Override public String getId() { return spec.id; }
    @Override public ShipSystemSpecAPI getSpecAPI() { return spec; }
    @Override public SystemState getState() { return SystemState.valueOf(state.name()); }
    @Override public boolean isOn() { return state == State.IN || state == State.ACTIVE; }
    @Override public boolean isActive() { return isOn() || state == State.OUT; }
    @Override public boolean isChargedown() { return state == State.OUT; }
    @Override public boolean isCoolingDown() { return state == State.COOLDOWN; }
    @Override public float getEffectLevel() { return effectLevel; }
    @Override public float getCooldown() { return spec.cooldown; }
    @Override public float getCooldownRemaining() { return cooldownRemaining; }
    @Override public void setCooldownRemaining(float remaining) { cooldownRemaining = remaining; }
    @Override public int getAmmo() { return ammo; }
    @Override public boolean isOutOfAmmo() { return ammo <= 0; }
}
