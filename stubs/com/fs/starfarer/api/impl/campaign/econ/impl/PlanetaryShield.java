// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.econ.impl;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

/** An industry of a market: id, name and functional state held; income, upkeep and tooltips do nothing. */
public class PlanetaryShield {
    public enum IndustryTooltipMode {
        NORMAL, ADD_INDUSTRY, UPGRADE, DOWNGRADE, QUEUED
    }

    protected MarketAPI market;
    protected String id;
    protected String name;
    protected boolean functional = true;

    public void init(String id, String name, MarketAPI market) {
        this.id = id;
        this.name = name;
        this.market = market;
    }

    public void apply() {
        apply(true);
    }

    /**
     * Changes nothing in this stub; the real industry applies its upkeep, demand and ground
     * defense bonus.
     */
    public void apply(boolean withIncomeUpdate) {
    }

    public void unapply() {
    }

    public boolean isFunctional() {
        return functional;
    }

    protected String getModId() {
        return "ind_" + id;
    }

    protected String getNameForModifier() {
        return name;
    }

    protected void applyIncomeAndUpkeep(float sizeOverride) {
    }

    protected void addPostDemandSection(TooltipMakerAPI tooltip, boolean hasDemand, IndustryTooltipMode mode) {
    }

    protected void addGroundDefensesImpactSection(TooltipMakerAPI tooltip, float bonus, String... commodities) {
    }
}
