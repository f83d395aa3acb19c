// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.rulecmd.salvage;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec.DropData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

public class SalvageEntity {
    public static CargoAPI generateSalvage(Random random, float valueMult, float overallMult, float contentsMult,
                                           List<DropData> dropValue, List<DropData> dropRandom) {
        return generateSalvage(random, valueMult, overallMult, 1f, contentsMult, dropValue, dropRandom);
    }

    /**
     * Rolls each random drop its number of chances over its own weighted entries, one unit a roll.
     * The stand-in holds none of the host's drop tables: a named group's roll is a blueprint of a hull
     * the sector holds (one its fleets fly). Value drops give nothing.
     */
    public static CargoAPI generateSalvage(Random random, float valueMult, float overallMult, float creditsMult,
                                           float contentsMult, List<DropData> dropValue, List<DropData> dropRandom) {
        CargoAPI cargo = Global.getFactory().createCargo(true);
        if (dropRandom == null) return cargo;
        List<String> hulls = sectorHulls();
        for (DropData drop : dropRandom) {
            for (int i = 0; drop.group != null && i < drop.chances && !hulls.isEmpty(); i++) {
                cargo.addSpecial(new SpecialItemData("ship_bp", hulls.get(random.nextInt(hulls.size()))), 1f);
            }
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

    /** The hulls of the ships in the sector's fleets, each once, in the order met. */
    private static List<String> sectorHulls() {
        LinkedHashSet<String> hulls = new LinkedHashSet<>();
        for (StarSystemAPI system : Global.getSector().getStarSystems()) {
            for (CampaignFleetAPI fleet : system.getFleets()) {
                for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) hulls.add(member.getHullId());
            }
        }
        return new ArrayList<>(hulls);
    }
}
