// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.fleets;

import com.fs.starfarer.api.campaign.FactionAPI.ShipPickMode;

public class DefaultFleetInflaterParams {
    public long seed;
    public Long timestamp;
    public float quality = 1f;
    public ShipPickMode mode;
    public int averageSMods;
}
