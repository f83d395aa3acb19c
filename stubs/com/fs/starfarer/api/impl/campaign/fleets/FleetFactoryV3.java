// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.fleets;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import standin.Fleet;

import java.util.Random;

/** The stand-in engine makes empty fleets (no ships are picked from the points); only the commander is made of the officers. */
public class FleetFactoryV3 {
    public static final String SKILL_PREF_ANY = "any";
    private static int count;

    public static CampaignFleetAPI createFleet(FleetParamsV3 params) {
        return createEmptyFleet(params.factionId, params.fleetType, params.source);
    }

    public static CampaignFleetAPI createEmptyFleet(String factionId, String fleetType, MarketAPI market) {
        return new Fleet(fleetType + "_" + ++count, factionId);
    }

    /** The commander, a person of the fleet's faction, captains the flagship; no other officers are made. */
    public static void addCommanderAndOfficers(CampaignFleetAPI fleet, FleetParamsV3 params, Random random) {
        PersonAPI commander = fleet.getFaction().createRandomPerson();
        fleet.setCommander(commander);
        if (fleet.getFlagship() != null) fleet.getFlagship().setCaptain(commander);
    }

    public static void addCommanderSkills(PersonAPI commander, CampaignFleetAPI fleet, Random random) {
    }

    public static String getSkillPrefForShip(FleetMemberAPI member) {
        return SKILL_PREF_ANY;
    }
}
