/*
 * Switches the active person's portrait between two sprites according to reputation, but only for
 * persons flagged "$isKeel" in memory. The static check is also called from ALKeelWreck, and the
 * command itself returns false.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.visual.SpriteUtils;

import java.util.List;
import java.util.Map;

public class ALKeelRep extends BaseCommandPlugin {
    protected PersonAPI person;
    
    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        person = dialog.getInteractionTarget().getActivePerson();
        
        checkKeelRep(person);
        return false;
    }

    /**
     * At FRIENDLY or better the "portraits_Keel_Real" sprite is used, and below that
     * "portraits_Keel". Persons without the flag keep their portrait, and because the check only
     * sets a sprite it can be rerun at any time.
     */
    public static void checkKeelRep(PersonAPI person) {
        if (person.getMemoryWithoutUpdate().contains("$isKeel")) {
            if (person.getRelToPlayer().isAtWorst(RepLevel.FRIENDLY)) {
                person.setPortraitSprite(SpriteUtils.getSpriteName("portraits", "portraits_Keel_Real"));
            } else {
                person.setPortraitSprite(SpriteUtils.getSpriteName("portraits", "portraits_Keel"));
            }
        }
    }
}
