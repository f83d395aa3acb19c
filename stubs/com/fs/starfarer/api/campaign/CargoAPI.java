// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.util.MutableValue;

import java.util.List;

public interface CargoAPI {
    enum CargoItemType {
        RESOURCES, WEAPONS, FIGHTER_CHIP, SPECIAL
    }

    void addAll(CargoAPI other);

    void addCommodity(String id, float quantity);

    void addFromStack(CargoStackAPI stack);

    void addFuel(float quantity);

    void addSpecial(SpecialItemData data, float quantity);

    void addSupplies(float quantity);

    void addWeapons(String id, int count);

    void clear();

    CargoAPI createCopy();

    float getCommodityQuantity(String id);

    MutableValue getCredits();

    FleetDataAPI getMothballedShips();

    int getNumWeapons(String id);

    float getQuantity(CargoItemType type, Object data);

    float getSpaceLeft();

    List<CargoStackAPI> getStacksCopy();

    float getSupplies();

    boolean isEmpty();

    void removeAll(CargoAPI other);

    void removeCommodity(String id, float quantity);

    void removeEmptyStacks();

    void removeItems(CargoItemType type, Object data, float quantity);

    void removeStack(CargoStackAPI stack);

    void sort();
}
