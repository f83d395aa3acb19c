// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.FactionAPI;

public interface SubmarketAPI {
    CargoAPI getCargo();

    FactionAPI getFaction();

    MarketAPI getMarket();

    String getNameOneLine();
}
