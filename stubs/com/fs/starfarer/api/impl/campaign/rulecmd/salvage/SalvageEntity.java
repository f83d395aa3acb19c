// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.rulecmd.salvage;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec.DropData;

import java.util.List;
import java.util.Random;

public class SalvageEntity {
    public static CargoAPI generateSalvage(Random random, float valueMult, float overallMult, float contentsMult,
                                           List<DropData> dropValue, List<DropData> dropRandom) {
        return generateSalvage(random, valueMult, overallMult, 1f, contentsMult, dropValue, dropRandom);
    }

    /**
     * Rolls each random drop its number of chances over its own weighted entries, one unit a roll.
     * Value drops and named groups need the host's drop tables and give nothing.
     */
    public static CargoAPI generateSalvage(Random random, float valueMult, float overallMult, float creditsMult,
                                           float contentsMult, List<DropData> dropValue, List<DropData> dropRandom) {
        CargoAPI cargo = Global.getFactory().createCargo(true);
        if (dropRandom == null) return cargo;
        for (DropData drop : dropRandom) {
            float total = 0f;
            for (DropData.Entry entry : drop.entries) total += entry.weight;
            for (int i = 0; i < drop.chances && total > 0f; i++) {
                float roll = random.nextFloat() * total;
                for (DropData.Entry entry : drop.entries) {
                    roll -= entry.weight;
                    if (roll >= 0f) continue;
                    if (entry.commodityId != null) cargo.addCommodity(entry.commodityId, 1f);
                    if (entry.specialItemId != null) cargo.addSpecial(new SpecialItemData(entry.specialItemId, null), 1f);
                    break;
                }
            }
        }
        return cargo;
    }
}
