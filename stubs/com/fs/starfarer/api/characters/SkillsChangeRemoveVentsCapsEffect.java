// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.combat.ShipAPI;

/** The stand-in's own caps: 10 flux capacitors and 10 vents per hull size step from frigate up. */
public class SkillsChangeRemoveVentsCapsEffect {
    private static final int PER_SIZE_STEP = 10;

    public static int getMaxCaps(ShipAPI.HullSize hullSize, MutableCharacterStatsAPI stats) {
        // Ignores stats, unlike the game, where skills raise the limit.
        return Math.max(1, hullSize.ordinal() - 1) * PER_SIZE_STEP;
    }

    public static int getMaxVents(ShipAPI.HullSize hullSize, MutableCharacterStatsAPI stats) {
        return getMaxCaps(hullSize, stats);
    }
}
