// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.fleet;

import com.fs.starfarer.api.campaign.BuffManagerAPI;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;

public interface FleetMemberAPI {
    BuffManagerAPI getBuffManager();

    PersonAPI getCaptain();

    void setCaptain(PersonAPI captain);

    float getDeploymentPointsCost();

    FleetDataAPI getFleetData();

    int getFleetPointCost();

    String getHullId();

    ShipHullSpecAPI getHullSpec();

    RepairTrackerAPI getRepairTracker();

    String getShipName();

    void setShipName(String name);

    MutableShipStatsAPI getStats();

    FleetMemberStatusAPI getStatus();

    ShipVariantAPI getVariant();

    void setVariant(ShipVariantAPI variant, boolean withRefit, boolean withStatsUpdate);

    boolean isCapital();

    boolean isCruiser();

    boolean isDestroyer();

    boolean isFrigate();

    boolean isFighterWing();

    boolean isFlagship();

    void setFlagship(boolean flagship);

    boolean isMothballed();

    boolean isStation();

    void updateStats();
}
