/*
 * A hull modification for the AL_granary hull that trades 1000 fuel capacity for 1000 cargo
 * capacity and then switches the ship to its "_cargo" sprite variant. The static changeSprite
 * helper is shared with the fuel module. It looks up an alternate sprite in the "AL_alts" category
 * and, if one exists, swaps it in, reapplies the shader texture and copies over the old sprite's
 * display settings.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;

import org.dark.shaders.util.ShaderLib;

public class AL_GranaryCargoModule extends BaseHullMod {
    private static final float FUEL_CARGO_MODIFICATION = 1000;

    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String slotId) {
        stats.getCargoMod().modifyFlat(slotId, FUEL_CARGO_MODIFICATION);
        stats.getFuelMod().modifyFlat(slotId, -FUEL_CARGO_MODIFICATION);
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        changeSprite(ship, ship.getHullSpec().getBaseHullId() + "_cargo");
    }

    /**
     * If the lookup throws or returns null, the ship keeps its current sprite. Otherwise the old
     * sprite's center, alpha, angle and color are read before setSprite and written onto the new
     * sprite afterwards. That way the swap keeps the ship's pivot, transparency, facing and tint.
     */
    static void changeSprite(ShipAPI ship, String id) {
        SpriteAPI newSprite = null;
        try {
            newSprite = Global.getSettings().getSprite("AL_alts", id, false);
        } catch (RuntimeException e) {
        }
        if (newSprite != null) {// if not found, then just keep unmodified
            final float x, y, a, angle;
            final Color color;
            x = ship.getSpriteAPI().getCenterX();
            y = ship.getSpriteAPI().getCenterY();
            a = ship.getSpriteAPI().getAlphaMult();
            angle = ship.getSpriteAPI().getAngle();
            color = ship.getSpriteAPI().getColor();
            ship.setSprite("AL_alts", id);
            // The shader texture override is applied after the sprite is replaced, so it is bound
            // to the new sprite id.
            ShaderLib.overrideShipTexture(ship, id);// add shader to its sprite
            ship.getSpriteAPI().setCenter(x, y);
            ship.getSpriteAPI().setAlphaMult(a);
            ship.getSpriteAPI().setAngle(angle);
            ship.getSpriteAPI().setColor(color);
        }
    }

    @Override
    public String getDescriptionParam(int index, HullSize hullSize) {
        // Both parameters are the literal "1000" and must be changed by hand if
        // FUEL_CARGO_MODIFICATION changes.
        if (index == 0 || index == 1) {
            return "1000";
        } else {
            return null;
        }
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        // Only ships whose base hull id is exactly "AL_granary" can take this mod.
        return ship.getHullSpec().getBaseHullId().equals("AL_granary");
    }
}
