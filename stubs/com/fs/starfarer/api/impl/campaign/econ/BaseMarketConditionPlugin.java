// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.econ;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

/** A market condition: its market and name are set by init; applying does nothing. */
public class BaseMarketConditionPlugin {
    protected MarketAPI market;
    protected String name;

    public void init(MarketAPI market, String name) {
        this.market = market;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void apply(String id) {
    }

    public void unapply(String id) {
    }

    public void createTooltipAfterDescription(TooltipMakerAPI tooltip, boolean expanded) {
    }
}
