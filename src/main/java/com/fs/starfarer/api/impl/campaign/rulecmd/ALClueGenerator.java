/*
 * Gives the player a recorded clue during a dialog in one of two modes chosen by the first
 * parameter: "roll" draws a random clue from a named group, with an optional alternative group,
 * and "pick" records a specific clue id. Both modes go through
 * AL_CluesIntel.addRecordedClueAndUpdateIntel with the active person and the text panel. When no
 * clue is recorded, a line names the active person as out of clues. Returns true only when a roll
 * records a clue.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.clues.AL_ClueData;
import data.scripts.campaign.intel.AL_CluesIntel;
import data.scripts.utils.AL.Constants;

import java.util.List;
import java.util.Map;

public class ALClueGenerator extends BaseCommandPlugin {

    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        MemoryAPI memory = memoryMap.get("local");
        String command = params.get(0).getString(memoryMap);
        PersonAPI person = dialog.getInteractionTarget().getActivePerson();
        // Any other command falls through and returns false with no output.
        switch (command) {
            case "roll":
                String groupId = params.get(1).getString(memoryMap);
                if (groupId != null && !groupId.isEmpty()) {
                    // The alternative group, if one was given, is tried when the primary group
                    // yields no clue data.
                    if (AL_CluesIntel.isGroupAvailable(groupId) || params.size() > 2) {
                        AL_ClueData data = AL_CluesIntel.getRandomClueData(groupId);
                        if (data != null) {
                            AL_CluesIntel.addRecordedClueAndUpdateIntel(data.getId(),
                                    person, dialog.getTextPanel());
                            return true;
                        }
                        //fall back to the alternative group, if one was given
                        if (params.size() > 2) {
                            AL_ClueData dataAlt = AL_CluesIntel.getRandomClueData(params.get(2).getString(memoryMap));
                            if (dataAlt != null) {
                                AL_CluesIntel.addRecordedClueAndUpdateIntel(dataAlt.getId(),
                                        person, dialog.getTextPanel());
                                return true;
                            }
                        }
                    }
                }
                // Reached when the group id is null or empty, when the group is unavailable and no
                // alternative was given, or when both draws return null.
                dialog.getTextPanel().addPara(Constants.misc_i18n.format("out_of_clues", person.getNameString()));
                break;
            case "pick":
                TextPanelAPI text2 = dialog.getTextPanel();
                // The clue id is the second parameter, and a false result from the intel call
                // counts as nothing recorded.
                if (!AL_CluesIntel.addRecordedClueAndUpdateIntel(params.get(1).getString(memoryMap), person, text2)) {
                    text2.addPara(Constants.misc_i18n.format("out_of_clues", person.getNameString()));
                }
                break;
        }
        return false;
    }
}
