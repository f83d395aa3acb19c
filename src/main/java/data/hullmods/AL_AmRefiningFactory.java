/*
 * Supplies only the tooltip placeholders for a hull mod: a per-hull-size value map, the display
 * name of the sustained burn ability, and two fuel-use percentages.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;

import data.scripts.utils.AL.advanced.MyBaseHullMod;
import data.scripts.utils.AL.string.DescriptionParams;

import java.util.EnumMap;
import java.util.Map;

public class AL_AmRefiningFactory extends MyBaseHullMod {

    public static final String HULLMOD_ID = "AL_amrefiningfactory";

    /**
     * Values double with each hull size step, from 1 for frigates to 8 for capitals, and the whole
     * map goes into placeholder 0.
     */
    public static final Map<HullSize,Float> HULL_SIZE_FUEL_MAP = new EnumMap<>(HullSize.class);

    public static final float FUEL_USE_DECREASE_FACTOR = 0.05f;
    public static final float FUEL_USE_DECREASE_FACTOR_MAX = 0.20f;

    static{
        HULL_SIZE_FUEL_MAP.put(HullSize.FRIGATE,1f);
        HULL_SIZE_FUEL_MAP.put(HullSize.DESTROYER,2f);
        HULL_SIZE_FUEL_MAP.put(HullSize.CRUISER,4f);
        HULL_SIZE_FUEL_MAP.put(HullSize.CAPITAL_SHIP,8f);
    }

    @Override
    public DescriptionParams createDescriptionsParams(int index, HullSize hullSize) {
        if(index == 0){
            return DescriptionParams.build(HULL_SIZE_FUEL_MAP);
        }else if(index == 1){
            // Looked up in game settings each time the description is built, so the text follows
            // the ability's configured name.
            return DescriptionParams.build(Global.getSettings().getAbilitySpec("sustained_burn").getName());
        }else if(index == 2){
            return DescriptionParams.build(FUEL_USE_DECREASE_FACTOR*100f).setPercentage();
        }else if(index == 3){
            // Shown as 20%, four times the 5% step above.
            return DescriptionParams.build(FUEL_USE_DECREASE_FACTOR_MAX*100f).setPercentage();
        }
        return super.createDescriptionsParams(index, hullSize);
    }
}
