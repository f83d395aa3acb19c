// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.econ.MarketAPI;

public class PlayerMarketTransaction {
    private final MarketAPI market;
    private final CargoAPI bought;

    public PlayerMarketTransaction(MarketAPI market, CargoAPI bought) {
        this.market = market;
        this.bought = bought;
    }

    public MarketAPI getMarket() {
        return market;
    }

    public CargoAPI getBought() {
        return bought;
    }
}
