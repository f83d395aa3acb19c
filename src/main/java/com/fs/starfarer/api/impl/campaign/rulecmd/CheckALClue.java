/*
 * Rule condition that decides whether the active person can give a clue and, when allowed, stores
 * the clue group to use in that person's memory with a 30-day expiry. A stored group takes
 * priority, and the check passes unless that group is Finished. Otherwise only people who belong
 * to approlight, are not clones and whose faction the player is at least inhospitable with can
 * qualify. Inside a fleet, the person must also captain a ship whose hull id starts with
 * AL_scholar.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.AL_OriginemCloneManager;
import data.scripts.campaign.intel.AL_CluesIntel;

import java.util.List;
import java.util.Map;

public class CheckALClue extends BaseCommandPlugin {
    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        PersonAPI person = dialog.getInteractionTarget().getActivePerson();
        if(person==null) return false;
        MemoryAPI memory = person.getMemoryWithoutUpdate();
        //已分配线索组时，仅在未完成时可用
        if (memory.contains("$ALClueGroup")) {
            // Once a group is stored, repeat checks reuse it instead of picking again; PrintALClue
            // sets it to Finished after printing.
            return !memory.getString("$ALClueGroup").contentEquals("Finished");
        }
        //只限approlight势力，且关系不低于冷淡
        if(!person.getFaction().getId().contentEquals("approlight")) return false;
        if(!Global.getSector().getPlayerFaction().isAtWorst(person.getFaction(), RepLevel.INHOSPITABLE)) return false;
        //只有母体可以读取线索
        if(AL_OriginemCloneManager.isClone(person))return false;
        if((dialog.getInteractionTarget() instanceof CampaignFleetAPI)) {
            for(FleetMemberAPI member: ((CampaignFleetAPI)dialog.getInteractionTarget()).getFleetData().getMembersListCopy())
                if(member.getCaptain()!=null && member.getCaptain()==person && member.getHullSpec().getHullId().startsWith("AL_scholar")) {
                    // A scholar captain gets the AL_scholar group while that group is available,
                    // and falls back to the general AL group otherwise.
                    if(AL_CluesIntel.isGroupAvailable("AL_scholar")) {
                        memory.set("$ALClueGroup", "AL_scholar", 30f);
                        return true;
                    }
                    memory.set("$ALClueGroup", "AL", 30f);
                    return true;
                }
            // A fleet with no qualifying captain fails here, so fleet targets never reach the
            // general case below.
            return false;
        }
        // Targets that are not fleets always get the general AL group.
        memory.set("$ALClueGroup", "AL", 30f);
        return true;
    }
}
