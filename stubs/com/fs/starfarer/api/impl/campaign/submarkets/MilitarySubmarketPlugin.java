// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.submarkets;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CoreUIAPI;
import com.fs.starfarer.api.campaign.FactionAPI.ShipPickMode;
import com.fs.starfarer.api.campaign.FactionDoctrineAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;

import java.util.Random;

/**
 * A market's military stock, open to those with a commission with its faction. Stock is refreshed
 * at most once a month; the stand-in adds no weapons or resources to it, and ships only through addShip.
 */
public class MilitarySubmarketPlugin {
    public static final float DAYS_BETWEEN_SHIP_AND_WEAPON_UPDATES = 30f;

    protected SubmarketAPI submarket;
    protected MarketAPI market;
    protected Random itemGenRandom = new Random();
    protected float sinceLastCargoUpdate = DAYS_BETWEEN_SHIP_AND_WEAPON_UPDATES;
    protected float sinceSWUpdate = DAYS_BETWEEN_SHIP_AND_WEAPON_UPDATES;

    public void init(SubmarketAPI submarket) {
        this.submarket = submarket;
        market = submarket.getMarket();
    }

    public void advance(float amount) {
        float days = Global.getSector().getClock().convertToDays(amount);
        sinceLastCargoUpdate += days;
        sinceSWUpdate += days;
    }

    public String getName() {
        return submarket.getNameOneLine();
    }

    public CargoAPI getCargo() {
        return submarket.getCargo();
    }

    /** The player's commission is the faction id the character memory holds under "$fcm_faction". */
    protected boolean hasCommission() {
        return submarket.getFaction().getId().equals(Global.getSector().getCharacterData().getMemoryWithoutUpdate().getString("$fcm_faction"));
    }

    public boolean isEnabled(CoreUIAPI ui) {
        return hasCommission();
    }

    public String getTooltipAppendix(CoreUIAPI ui) {
        return isEnabled(ui) ? null : "Requires a commission";
    }

    /**
     * Only resets the timers here, unlike the game, which restocks the market at this point once
     * enough time has passed.
     */
    public void updateCargoPrePlayerInteraction() {
        sinceLastCargoUpdate = 0f;
        if (okToUpdateShipsAndWeapons()) sinceSWUpdate = 0f;
    }

    protected boolean okToUpdateShipsAndWeapons() {
        return sinceSWUpdate >= DAYS_BETWEEN_SHIP_AND_WEAPON_UPDATES;
    }

    protected void addAndRemoveStockpiledResources(float amount, boolean withShortageCountermeasures, boolean withDecreaseToLimit, boolean withCargoUpdate) {
    }

    protected void pruneWeapons(float keepFraction) {
    }

    protected void addWeapons(int min, int max, int maxTier, String factionId) {
    }

    protected void addFighters(int min, int max, int maxTier, String factionId) {
    }

    protected void addHullMods(int maxTier, int num) {
    }

    /** Puts a ship of that variant among the cargo's mothballed ships; d-mods and quality are not modelled. */
    protected void addShip(String variantOrWingId, boolean withDmods, float quality) {
        getCargo().getMothballedShips().addFleetMember(Global.getFactory().createFleetMember(FleetMemberType.SHIP, variantOrWingId));
    }

    protected void addShips(String factionId, float combat, float freighter, float tanker, float transport, float liner,
                            float utility, Float qualityOverride, float qualityMod, ShipPickMode modeOverride,
                            FactionDoctrineAPI doctrineOverride) {
    }
}
