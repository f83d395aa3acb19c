// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;

public interface CharacterDataAPI {
    MemoryAPI getMemoryWithoutUpdate();
}
