// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.plugins;

import com.fs.starfarer.api.characters.PersonAPI;

public interface OfficerLevelupPlugin {
    int getMaxLevel();

    int getMaxLevel(PersonAPI person);

    long getXPForLevel(int level);
}
