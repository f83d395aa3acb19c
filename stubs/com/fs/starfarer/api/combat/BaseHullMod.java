// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;

/** Hull-mod effect that does nothing; the mod's hull mods override what they use. */
public class BaseHullMod {
    protected HullModSpecAPI spec;

    public void init(HullModSpecAPI spec) {
        this.spec = spec;
    }

    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
    }

    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
    }

    public void applyEffectsToFighterSpawnedByShip(ShipAPI fighter, ShipAPI ship, String id) {
    }

    public void advanceInCombat(ShipAPI ship, float amount) {
    }

    public void advanceInCampaign(FleetMemberAPI member, float amount) {
    }

    public boolean isApplicableToShip(ShipAPI ship) {
        return true;
    }

    public String getUnapplicableReason(ShipAPI ship) {
        return null;
    }

    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        return null;
    }

    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize, ShipAPI ship) {
        return getDescriptionParam(index, hullSize);
    }

    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
    }

    public boolean affectsOPCosts() {
        return false;
    }

    public Color getBorderColor() {
        return null;
    }

    public Color getNameColor() {
        return null;
    }

    public int getDisplaySortOrder() {
        return 100;
    }
}
