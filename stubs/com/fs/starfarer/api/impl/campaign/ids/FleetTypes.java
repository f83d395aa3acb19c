// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.ids;

public class FleetTypes {
    public static final String PATROL_LARGE = "patrolLarge";
}
