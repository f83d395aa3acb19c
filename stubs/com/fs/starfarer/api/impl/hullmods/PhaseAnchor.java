// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;

public class PhaseAnchor extends BaseHullMod {
    /** The stand-in's own value: flux dissipation and rate of fire are multiplied by it while phased. */
    public static float PHASE_DISSIPATION_MULT = 2f;

    public static class PhaseAnchorScript {
    }
}
