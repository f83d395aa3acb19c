// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.mission;

public interface MissionDefinitionPlugin {
    void defineMission(MissionDefinitionAPI api);
}
