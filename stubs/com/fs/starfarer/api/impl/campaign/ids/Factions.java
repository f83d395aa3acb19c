// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.ids;

public class Factions {
    public static final String NEUTRAL = "neutral";
}
