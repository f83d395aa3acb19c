// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.ui;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.impl.campaign.procgen.Constellation;

public interface SectorMapAPI {
    SectorEntityToken getConstellationLabelEntity(Constellation constellation);
}
