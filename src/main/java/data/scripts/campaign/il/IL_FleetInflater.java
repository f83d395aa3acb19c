/*
 * Fleet inflater that gives every member one built-in hull mod: for a Blade of Conviction fleet a
 * 25% roll picks "BC_isomery", and all other cases use "IL_isomery".
 */
package data.scripts.campaign.il;

import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.fleets.DefaultFleetInflaterParams;

import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.advanced.MyFleetInflater;

import java.util.ArrayList;
import java.util.List;

public class IL_FleetInflater extends MyFleetInflater {

    private boolean isBCFleet;

    public IL_FleetInflater(DefaultFleetInflaterParams params, boolean isBCFleet) {
        super(params);
        this.isBCFleet = isBCFleet;
    }

    @Override
    protected String[] getBuiltInHullMods(FleetMemberAPI member) {
        List<String> hullMods = new ArrayList<>();

        // The roll is made again for each member, so a Blade of Conviction fleet usually gets a
        // mix of both hull mods.
        if(isBCFleet && MyMath.rollChance(0.25f)){
            hullMods.add("BC_isomery");
        } else {
            hullMods.add("IL_isomery");
        }

        return hullMods.toArray(new String[0]);
    }
}
