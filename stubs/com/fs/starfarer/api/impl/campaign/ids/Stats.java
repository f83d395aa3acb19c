// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.ids;

public class Stats {
    public static final String COMBAT_FLEET_SIZE_MULT = "combat_fleet_size_mult";
}
