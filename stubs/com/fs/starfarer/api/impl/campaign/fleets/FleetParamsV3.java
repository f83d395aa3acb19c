// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.fleets;

import com.fs.starfarer.api.campaign.FactionAPI.ShipPickMode;
import com.fs.starfarer.api.campaign.FactionDoctrineAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import org.lwjgl.util.vector.Vector2f;

import java.util.Random;

/** The settings a fleet is made from. */
public class FleetParamsV3 {
    public MarketAPI source;
    public Vector2f locInHyper;
    public String factionId;
    public String fleetType;
    public float combatPts, freighterPts, tankerPts, transportPts, linerPts, utilityPts, qualityMod;
    public Float qualityOverride;
    public ShipPickMode modeOverride;
    public FactionDoctrineAPI doctrineOverride;
    public Random random = new Random();
    public Long timestamp;
    public boolean withOfficers = true;
    public boolean forceAllowPhaseShipsEtc;
    public boolean treatCombatFreighterSettingAsFraction;
    public boolean ignoreMarketFleetSizeMult;
    public int officerNumberBonus;
    public int officerLevelBonus;
    public float officerNumberMult = 1f;
    public int averageSMods;

    public FleetParamsV3(MarketAPI source, Vector2f locInHyper, String factionId, Float qualityOverride, String fleetType,
                         float combatPts, float freighterPts, float tankerPts, float transportPts, float linerPts,
                         float utilityPts, float qualityMod) {
        this.source = source;
        this.locInHyper = locInHyper;
        this.factionId = factionId;
        this.qualityOverride = qualityOverride;
        this.fleetType = fleetType;
        this.combatPts = combatPts;
        this.freighterPts = freighterPts;
        this.tankerPts = tankerPts;
        this.transportPts = transportPts;
        this.linerPts = linerPts;
        this.utilityPts = utilityPts;
        this.qualityMod = qualityMod;
    }

    public FleetParamsV3(MarketAPI source, String fleetType, float combatPts, float freighterPts, float tankerPts,
                         float transportPts, float linerPts, float utilityPts, float qualityMod) {
        this(source, source == null ? null : source.getLocationInHyperspace(), source == null ? null : source.getFactionId(),
                null, fleetType, combatPts, freighterPts, tankerPts, transportPts, linerPts, utilityPts, qualityMod);
    }
}
