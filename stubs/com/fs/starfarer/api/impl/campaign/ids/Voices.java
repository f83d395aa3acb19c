// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.ids;

public class Voices {
    public static final String SCIENTIST = "scientist";
    public static final String SOLDIER = "soldier";
    public static final String SPACER = "spacer";
}
