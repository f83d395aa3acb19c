/*
 * A dialog command that lets the active person replace the IL_isomery perma-mod on one of the
 * player's ships with BC_isomery. "canPurify" writes the remaining cooldown as a day string into
 * the person's memory and reports whether the person is off cooldown and at least cooperative with
 * the player. "purify" opens a fleet picker of eligible ships and, on confirmation, swaps the mod
 * and starts a 30-day cooldown. The fleet, cargo, text panel, faction and person are stored in
 * fields on every call, and the picker listener reads them when the player confirms.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.FleetMemberPickerListener;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.loading.VariantSource;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.ShipUtils;
import data.scripts.utils.AL.string.I18nUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ALKeelPurify extends BaseCommandPlugin {

    /**
     * The cooldown is running while this key is present in the person's memory; the same key with
     * "Str" appended holds its day string.
     */
    private static final String MEM_PURIFY = "$AL_keelPurified";
    
    protected InteractionDialogAPI dialog;
    protected Map<String, MemoryAPI> memoryMap;
    protected CampaignFleetAPI playerFleet;
    protected CargoAPI playerCargo;
    protected TextPanelAPI text;
    protected FactionAPI faction;
    protected PersonAPI person;
    
    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        this.dialog = dialog;
        this.memoryMap = memoryMap;
        
        String command = params.get(0).getString(memoryMap);
        // A null command returns false before the fleet or the dialog is touched.
        if (command == null) return false;
        
        //setup
        playerFleet = Global.getSector().getPlayerFleet();
        playerCargo = playerFleet.getCargo();
        text = dialog.getTextPanel();
        person = dialog.getInteractionTarget().getActivePerson();
        faction = person.getFaction();
        MemoryAPI memory = person.getMemoryWithoutUpdate();
        
        //check if keel can purify your isomery
        if (command.equals("canPurify")) {
            // While the cooldown runs, the day string shows the remaining days, truncated, and the
            // check fails whatever the reputation.
            if (memory.contains(MEM_PURIFY)) {
                memory.set(MEM_PURIFY + "Str", 
                        Misc.getStringForDays((int) memory.getExpire(MEM_PURIFY)), 0);
                return false;
            }
            // Off cooldown the day string is set for zero days, so a string left from an earlier
            // cooldown is overwritten.
            memory.set(MEM_PURIFY + "Str", 
                    Misc.getStringForDays(0), 0);
            return person.getRelToPlayer().isAtWorst(RepLevel.COOPERATIVE);
        } else if (command.equals("purify")) {
            List<FleetMemberAPI> pickable = new ArrayList<>();
            for (FleetMemberAPI member : playerFleet.getFleetData().getMembersListCopy()) {
                // Only ships whose variant has IL_isomery are offered; if none qualify, the picker
                // opens with an empty list.
                if (member.getVariant().hasHullMod("IL_isomery")) {
                    pickable.add(member);
                }
            }
            dialog.showFleetMemberPickerDialog(Constants.bc_i18n.get("purify_title"),
                    I18nUtils.getShort("confirm"), I18nUtils.getShort("cancel"),
                    3, 4, 96, true, false, pickable, new FleetMemberPickerListener() {
                @Override
                public void pickedFleetMembers(List<FleetMemberAPI> members) {
                    if (!members.isEmpty()) {
                        // The 30-day cooldown starts before the swap and only on a confirmed pick
                        // with at least one ship; cancelling sets nothing.
                        person.getMemoryWithoutUpdate().set(MEM_PURIFY, true, 30);
                        // Only the first picked member is changed, even if more were returned.
                        FleetMemberAPI member = members.get(0);
                        // The variant is cloned, marked as a refit source with no original
                        // variant, edited, and set back on the member. Its stats are then
                        // recalculated and the fleet is synced so that the change shows.
                        ShipVariantAPI clone = member.getVariant().clone();
                        clone.setSource(VariantSource.REFIT);
                        clone.setOriginalVariant(null);
                        ShipUtils.removePermaMod(clone, "IL_isomery");
                        clone.addPermaMod("BC_isomery");
                        member.setVariant(clone, false, true);
                        member.updateStats();
                        playerFleet.forceSync();
                        
                        dialog.getTextPanel().addPara("%s " + Constants.bc_i18n.get("purify_success"),
                                Misc.getHighlightColor(), member.getShipName());
                        
                        // Fires PopulateOptions again so the dialog options reflect the new
                        // cooldown.
                        FireAll.fire(null, dialog, memoryMap, "PopulateOptions");
                    }
                }
                
                @Override
                public void cancelledFleetMemberPicking() {
                    //stub, no functions are needed
                }
            });
        }
        return false;
    }
}
