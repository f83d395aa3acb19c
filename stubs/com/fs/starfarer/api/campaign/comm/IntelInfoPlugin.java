// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign.comm;

public interface IntelInfoPlugin {
    enum ListInfoMode {
        MESSAGES, INTEL, MAP_TOOLTIP, IN_DESC
    }
}
