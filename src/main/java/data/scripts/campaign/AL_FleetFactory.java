/*
 * Gives every captain in a fleet who is present and not the default the same portrait sprite.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

public class AL_FleetFactory {
    @SuppressWarnings("all")
    public static void addBladeOfConvictionConfig(CampaignFleetAPI fleet){
        for (FleetMemberAPI m : fleet.getFleetData().getMembersListCopy()) {
            PersonAPI captain = m.getCaptain();
            // Members without a captain, or with the default captain, keep their portraits.
            if(captain != null && !captain.isDefault()){
                captain.setPortraitSprite("graphics/portraits/portraits_bladeofconviction.png");
            }
        }
    }
}
