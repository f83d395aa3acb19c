/*
 * Rule command that reads the clue group CheckALClue stored for the active person and prints a
 * clue from it. A found clue is recorded and the intel is updated through AL_CluesIntel, using the
 * dialog text. No stored group, a Finished group or no clue found each print the doc_nothing_get
 * line instead.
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

/**
 * 从此NPC记录的线索组中打印一条随机线索，之后将其标记为已完成。
 */
public class PrintALClue extends BaseCommandPlugin {
    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        PersonAPI person = dialog.getInteractionTarget().getActivePerson();
        if(person==null) return false;

        TextPanelAPI text = dialog.getTextPanel();
        MemoryAPI memory = person.getMemoryWithoutUpdate();
        String groupId;
        if (memory.contains("$ALClueGroup")) {
            // 这里判断是否要打印线索
            groupId = memory.getString("$ALClueGroup");
            if(groupId.equals("Finished")){
                text.addPara(Constants.intel_i18n.get("doc_nothing_get"));
            } else {
                AL_ClueData clueData = AL_CluesIntel.getRandomClueData(groupId);
                // A null result falls back to the same nothing-found text as the other paths.
                if (clueData != null) {
                    AL_CluesIntel.addRecordedClueAndUpdateIntel(clueData.getId(), person, text);
                } else {
                    text.addPara(Constants.intel_i18n.get("doc_nothing_get"));
                }
            }
        } else {
            text.addPara(Constants.intel_i18n.get("doc_nothing_get"));
        }
        // This is written on every path past the null-person check. As a result, CheckALClue fails
        // for this person while the entry lasts, and each call restarts its 30-day expiry.
        memory.set("$ALClueGroup", "Finished", 30f);
        return false;
    }
}
