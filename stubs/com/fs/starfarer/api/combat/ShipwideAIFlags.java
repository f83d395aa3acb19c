// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import java.util.EnumMap;
import java.util.Map;

/** The flags a ship's AI holds, each with optional custom data. A flag set for a duration expires after it; else it stays until removed. */
public class ShipwideAIFlags {
    public enum AIFlags {
        BACK_OFF, DO_NOT_USE_SHIELDS, DO_NOT_VENT, HAS_INCOMING_DAMAGE, IN_ATTACK_RUN, IN_CRITICAL_DPS_DANGER,
        KEEP_SHIELDS_ON, MANEUVER_TARGET, NEEDS_HELP, OK_TO_CANCEL_SYSTEM_USE_TO_VENT, PURSUING, RUN_QUICKLY,
        SAFE_FROM_DANGER_TIME, SAFE_VENT, TURN_QUICKLY
    }

    private final Map<AIFlags, Object> flags = new EnumMap<>(AIFlags.class);
    private final Map<AIFlags, Float> remaining = new EnumMap<>(AIFlags.class);

    public void setFlag(AIFlags flag) {
        flags.put(flag, null);
        remaining.remove(flag);
    }

    public void setFlag(AIFlags flag, float duration) {
        setFlag(flag, duration, null);
    }

    // How the ship's AI attaches data to a flag (read back with getCustom).
    public void setFlag(AIFlags flag, float duration, Object data) {
        flags.put(flag, data);
        remaining.put(flag, duration);
    }

    /** The host's ship advances its flags each frame: a flag whose duration has run out is removed. */
    public void advance(float amount) {
        for (AIFlags flag : remaining.keySet().toArray(new AIFlags[0])) {
            float left = remaining.get(flag) - amount;
            if (left > 0f) remaining.put(flag, left);
            else removeFlag(flag);
        }
    }

    public boolean hasFlag(AIFlags flag) {
        return flags.containsKey(flag);
    }

    public void removeFlag(AIFlags flag) {
        flags.remove(flag);
        remaining.remove(flag);
    }

    public Object getCustom(AIFlags flag) {
        return flags.get(flag);
    }
}
