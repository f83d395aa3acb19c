// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.VariantSource;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import java.util.Collection;
import java.util.List;

public interface ShipVariantAPI {
    ShipVariantAPI clone();

    ShipHullSpecAPI getHullSpec();

    Collection<String> getHullMods();

    boolean hasHullMod(String id);

    void addPermaMod(String id);

    void removeMod(String id);

    void removePermaMod(String id);

    int getNumFluxCapacitors();

    int getNumFluxVents();

    List<String> getFittedWeaponSlots();

    WeaponSlotAPI getSlot(String slotId);

    WeaponSpecAPI getWeaponSpec(String slotId);

    List<String> getWings();

    FighterWingSpecAPI getWing(int index);

    void setSource(VariantSource source);

    void setOriginalVariant(String variantId);
}
