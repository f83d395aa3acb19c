// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.CargoAPI.CargoItemType;

public interface CargoStackAPI {
    float getBaseValuePerUnit();

    String getCommodityId();

    Object getData();

    String getDisplayName();

    float getSize();

    void setSize(float size);

    SpecialItemData getSpecialDataIfSpecial();

    SpecialItemSpecAPI getSpecialItemSpecIfSpecial();

    CargoItemType getType();

    boolean isCommodityStack();

    boolean isSpecialStack();
}
