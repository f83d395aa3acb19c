/*
 * Adds a number of weapons of one id to the player fleet's cargo and reports it in the dialog,
 * with the weapon's display name and the count highlighted. The quantity defaults to 1 when only
 * the id is passed. Returns true once the weapons are added, and false when there is no dialog.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;

import java.util.List;
import java.util.Map;

public class ALAddWeapons extends BaseCommandPlugin {

    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        if (dialog == null) {
            return false;
        }
        String weaponID = params.get(0).getString(memoryMap);
        int weaponQuantity = 1;
        //If number was included
        if (params.size() > 1) {
            weaponQuantity = params.get(1).getInt(memoryMap);
        }
        
        Global.getSector().getPlayerFleet().getCargo().addWeapons(weaponID, weaponQuantity);
        
        //Display text
        TextPanelAPI text = dialog.getTextPanel();
        
        // The paragraph is printed in the small insignia font, and the regular insignia font is
        // set again after the highlight is applied.
        text.setFontSmallInsignia();
        
        // The display name comes from the weapon spec for the same id that was just added.
        String weaponName = Global.getSettings().getWeaponSpec(weaponID).getWeaponName();
        String weaponQuantityS = String.valueOf(weaponQuantity);
        text.addParagraph(Constants.misc_i18n.format("add_weapons", weaponName, weaponQuantityS), 
                Misc.getPositiveHighlightColor());
        //Highlight part of text
        text.highlightInLastPara(Misc.getHighlightColor(), new String[]{weaponName, weaponQuantityS});
        
        text.setFontInsignia();
        
        return true;
    }
}
