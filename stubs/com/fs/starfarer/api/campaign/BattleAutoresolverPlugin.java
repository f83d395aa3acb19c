// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

public interface BattleAutoresolverPlugin {
    void resolve();

    FleetEncounterContextPlugin getContext();
}
