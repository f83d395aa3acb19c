/*
 * A companion hull mod that works only together with AL_DeuStove. It can be applied only when that
 * mod is on the variant, and it removes itself during ship creation when that mod is missing. Its
 * tooltip takes the buffer system name from AL_DeuStove.
 */
package data.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

public class AL_DeuStoveAuto extends BaseHullMod {

    protected static final String HULLMOD_ID = "AL_deustove_auto";
    protected static String HULLMOD_NAME = "";
    @Override
    public void init(HullModSpecAPI spec)
    {
        super.init(spec);
        // The display name is cached in a static field on init and shared by every instance.
        HULLMOD_NAME = spec.getDisplayName();
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // If AL_DeuStove is removed from the variant, this mod takes itself off the next time the
        // ship is built.
        if (!ship.getVariant().hasHullMod("AL_DeuStove"))
        {
            ship.getVariant().removeMod(HULLMOD_ID);
        }
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {

        if (index == 0) return AL_DeuStove.getBufferSystemName();
        if (index == 1) return "50%";
        
        // Other indices fall back to the base class.
        return super.getDescriptionParam(index, hullSize);
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {

        return ship.getVariant().hasHullMod("AL_DeuStove");

    }

    @Override
    public Color getNameColor() {
        return Misc.getGrayColor();
    }
}
