// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.WeaponSlotAPI;

import java.util.EnumSet;
import java.util.List;

public interface ShipHullSpecAPI {
    enum ShipTypeHints {
        UNBOARDABLE
    }

    interface ShieldSpecAPI {
        float getFluxPerDamageAbsorbed();
    }

    String getHullId();

    String getHullName();

    String getBaseHullId();

    ShipAPI.HullSize getHullSize();

    String getSpriteName();

    float getFluxCapacity();

    float getFluxDissipation();

    ShieldSpecAPI getShieldSpec();

    List<WeaponSlotAPI> getAllWeaponSlotsCopy();

    boolean isBuiltInMod(String modId);

    EnumSet<ShipTypeHints> getHints();

    boolean hasTag(String tag);

    float getBaseValue();

    String getManufacturer();

    String getNameWithDesignationWithDashClass();
}
