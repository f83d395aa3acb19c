// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.ids;

public class Abilities {
    public static final String GO_DARK = "go_dark";
    public static final String SENSOR_BURST = "sensor_burst";
    public static final String SUSTAINED_BURN = "sustained_burn";
}
