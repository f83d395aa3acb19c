// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

public interface GuidedMissileAI {
    CombatEntityAPI getTarget();

    void setTarget(CombatEntityAPI target);
}
