// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import java.util.EnumMap;
import java.util.Map;

/** The flags a ship's AI holds, each with optional custom data. A flag stays set until removed. */
public class ShipwideAIFlags {
    public enum AIFlags {
        BACK_OFF, DO_NOT_USE_SHIELDS, DO_NOT_VENT, HAS_INCOMING_DAMAGE, IN_ATTACK_RUN, IN_CRITICAL_DPS_DANGER,
        KEEP_SHIELDS_ON, MANEUVER_TARGET, NEEDS_HELP, OK_TO_CANCEL_SYSTEM_USE_TO_VENT, PURSUING, RUN_QUICKLY,
        SAFE_FROM_DANGER_TIME, SAFE_VENT, TURN_QUICKLY
    }

    private final Map<AIFlags, Object> flags = new EnumMap<>(AIFlags.class);

    public void setFlag(AIFlags flag) {
        flags.put(flag, null);
    }

    public void setFlag(AIFlags flag, float duration) {
        flags.put(flag, null);
    }

    // How the ship's AI attaches data to a flag (read back with getCustom).
    public void setFlag(AIFlags flag, float duration, Object data) {
        flags.put(flag, data);
    }

    public boolean hasFlag(AIFlags flag) {
        return flags.containsKey(flag);
    }

    public void removeFlag(AIFlags flag) {
        flags.remove(flag);
    }

    public Object getCustom(AIFlags flag) {
        return flags.get(flag);
    }
}
