// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign.econ;

import java.util.List;

public interface EconomyAPI {
    void addMarket(MarketAPI market, boolean withJunkAndChatter);

    List<MarketAPI> getMarketsCopy();
}
