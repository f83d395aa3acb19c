/*
 * Records in local memory whether the player fleet's cargo holds at least one weapon with the id
 * given as the first parameter, and returns false in every case.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.List;
import java.util.Map;

public class ALCheckWeapon extends BaseCommandPlugin {
    
    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        if (dialog == null) {
            return false;
        }
        
        String weaponID = params.get(0).getString(memoryMap);
        boolean has = Global.getSector().getPlayerFleet().getCargo().getNumWeapons(weaponID) > 0;

        // For a weapon id "x" the flag is "$hasWeapon_x", so rules can test a separate flag for
        // each weapon.
        memoryMap.get("local").set("$hasWeapon_" + weaponID, has, 0);
        return false;
    }
}
