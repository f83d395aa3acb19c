/*
 * Cargo helpers: swapping blueprint stacks whose hull or wing carries the "tiandong_retrofit" tag
 * for the matching retrofit blueprint items, and packing or splitting special item data as
 * '|'-separated fields. ParsableSpecialItemData writes a subclass's toString back into the item
 * data.
 */
package data.scripts.utils.AL;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;

public class ItemUtils {
    /**
     * Currently it is used to replace the recover blueprint component to the tiandong retrofit blueprint one.
     */
    public static void tweakSpecialItem(CargoAPI cargo) {
        SpecialItemData data;
        // Loops over a copy of the stacks, so adding and removing stacks inside the loop does not
        // disturb the iteration.
        for (CargoStackAPI stack : cargo.getStacksCopy()) {
            if (stack.isSpecialStack()) {
                data = stack.getSpecialDataIfSpecial();
                if (data.getId().equals("ship_bp")) {
                    String shipId = data.getData();
                    if (Global.getSettings().getHullSpec(shipId).hasTag("tiandong_retrofit")) {
                        // The new item keeps the same hull or wing id and the same stack size
                        // before the old stack is removed.
                        cargo.addSpecial(new SpecialItemData("tiandong_retrofit_bp", shipId), stack.getSize());
                        cargo.removeStack(stack);
                    }
                } else if (data.getId().equals("fighter_bp")) {
                    String wingId = data.getData();
                    if (Global.getSettings().getFighterWingSpec(wingId).hasTag("tiandong_retrofit")) {
                        cargo.addSpecial(new SpecialItemData("tiandong_retrofit_fighter_bp", wingId), stack.getSize());
                        cargo.removeStack(stack);
                    }
                }
            }
        }
    }
    
    public static String[] parseSpecialData(String data) {
        // The pipe is escaped because split takes a regex; trailing empty fields are dropped, so
        // "a|b|" gives two fields.
        return data.split("\\|");
    }
    
    public static String stringifySpecialData(final String[] data) {
        final StringBuilder stringB = new StringBuilder();
        for (final String str : data) {
            stringB.append(str.trim()).append("|");
        }
        // Fields are trimmed and joined, so {" a ", "b"} gives "a|b"; the last character dropped
        // is the trailing separator, so at least one field is needed.
        return stringB.deleteCharAt(stringB.length() - 1).toString();
    }
    
    public static abstract class ParsableSpecialItemData {
        protected SpecialItemData itemData;
        
        public ParsableSpecialItemData(SpecialItemData data) {
            this.itemData = data;
        }
        
        public void save() {
            // Whatever the subclass's toString returns becomes the stored data string.
            itemData.setData(this.toString());
        }
    }
}
