/*
 * Handles dialog commands for the important person with id "AL_ip_jill": giving a random or a
 * named clue, copying a conversation cooldown into local memory, and a "checkExist" test on the
 * interaction target. The cooldown lives in that person's own memory under "$randConvCD"; it is
 * set when a random clue is given and read back by "update" so that rules can show it. Only
 * "checkExist" can return true.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.campaign.clues.AL_ClueData;
import data.scripts.campaign.intel.AL_CluesIntel;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.ModConfig;

import exerelin.campaign.SectorManager;

import java.util.List;
import java.util.Map;

import org.lazywizard.lazylib.MathUtils;

public class ALJillOptions extends BaseCommandPlugin {

    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        String command = params.get(0).getString(memoryMap);
        PersonAPI jill = Global.getSector().getImportantPeople().getData("AL_ip_jill").getPerson();
        MemoryAPI memory = memoryMap.get("local");
        
        switch (command) {
            case "giveRandomClue":
                // When the group is unavailable or yields no data, nothing is recorded or printed
                // and the cooldown is left as it was.
                if (AL_CluesIntel.isGroupAvailable("AL_jill")) {
                    AL_ClueData data = AL_CluesIntel.getRandomClueData("AL_jill");
                    if (data != null) {
                        AL_CluesIntel.addRecordedClueAndUpdateIntel(data.getId(), jill, dialog.getTextPanel());
                        // The cooldown lasts a random 1 to 3 days, and "update" reports it for as
                        // long as the key is present.
                        jill.getMemory().set("$randConvCD", true, MathUtils.getRandomNumberInRange(1f, 3f));
                    }
                }
                break;
            case "giveClue":
                if (!AL_CluesIntel.addRecordedClueAndUpdateIntel(params.get(1).getString(memoryMap), jill, dialog.getTextPanel())) {
                    dialog.getTextPanel().addPara(Constants.bar_i18n.get("jill_out_of_clues"));
                }
                break;
            case "update":
                boolean onCD = jill.getMemory().contains("$randConvCD");
                // The days left are the expiry plus one, truncated: an expiry of 1.4 yields "2"
                // and 2.0 yields "3". The string is written only while the cooldown runs.
                memory.set("$jillConvCD", onCD, 0);
                if (onCD) memory.set("$jillConvCDStr", 
                        "" + (int) (jill.getMemory().getExpire("$randConvCD") + 1), 0);
                break;
            case "checkExist":
                //with Nexerelin outside Corvus mode, only the largest faction market counts
                SectorEntityToken target = dialog.getInteractionTarget();
                if (target != null) {
                    // A target with this exact entity id passes at once, whatever its market or
                    // the mod setup.
                    if (target.getId().equals("ApproLight01")) {
                        return true;
                    }
                    if (target.getMarket() != null) {
                        // When ModConfig.isNexerelinExists is false or Corvus mode is on, a target
                        // without the id above falls through to false.
                        if (ModConfig.isNexerelinExists() && !SectorManager.getManager().isCorvusMode()) {
                            // Example: faction markets of sizes 4, 6 and 5 give a maximum of 6, so
                            // any target market of size 6 passes. With no faction markets the
                            // maximum stays 0.
                            List<MarketAPI> markets = Misc.getFactionMarkets("approlight");
                            int size = 0;
                            for (MarketAPI market : markets) {
                                if (market.getSize() > size) {
                                    size = market.getSize();
                                }
                            }
                            if (size == target.getMarket().getSize()) {
                                return true;
                            }
                        }
                    }
                }
                break;
        }
        return false;
    }
}
