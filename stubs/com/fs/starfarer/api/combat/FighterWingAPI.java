// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.WingRole;

import java.util.List;

public interface FighterWingAPI {
    FighterWingSpecAPI getSpec();

    WingRole getRole();

    float getRange();

    ShipAPI getSourceShip();

    ShipAPI getLeader();

    List<ShipAPI> getWingMembers();

    boolean isReturning(ShipAPI fighter);
}
