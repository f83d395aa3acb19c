// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign.comm;

public interface CommMessageAPI {
    enum MessageClickAction {
        NOTHING, FLEET_TAB, CARGO_TAB, CHARACTER_TAB, INTEL_TAB
    }
}
