// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.ids;

public class Commodities {
    public static final String ALPHA_CORE = "alpha_core";
}
