// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.ShipVariantAPI;

public interface FighterWingSpecAPI {
    String getWingName();

    int getNumFighters();

    ShipVariantAPI getVariant();

    boolean hasTag(String tag);
}
