// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.characters.PersonAPI;

import java.awt.Color;
import java.util.Set;

public interface FactionAPI {
    enum ShipPickMode {
        ALL, PRIORITY_ONLY, PRIORITY_THEN_ALL, IMPORTED
    }

    PersonAPI createRandomPerson();

    Color getBaseUIColor();

    Color getBrightUIColor();

    Color getColor();

    String getDisplayName();

    String getFleetTypeName(String fleetType);

    String getId();

    Set<String> getKnownShips();

    String getLogo();

    boolean isAtBest(FactionAPI other, RepLevel level);

    boolean isAtWorst(FactionAPI other, RepLevel level);

    boolean isShowInIntelTab();

    void setShowInIntelTab(boolean show);

    String pickRandomShipName();

    void setRelationship(String factionId, RepLevel level);
}
