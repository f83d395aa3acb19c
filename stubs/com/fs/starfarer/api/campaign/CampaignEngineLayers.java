// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

public enum CampaignEngineLayers {
    TERRAIN_1, TERRAIN_2, PLANETS, STATIONS, FLEETS, ABOVE
}
