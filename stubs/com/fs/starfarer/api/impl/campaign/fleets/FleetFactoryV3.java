// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.fleets;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import standin.Fleet;
import standin.FleetMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The stand-in engine makes a fleet of as many ships as its combat points pay for (at least one), its faction's known hulls in turn; only the commander is made of the officers. */
public class FleetFactoryV3 {
    public static final String SKILL_PREF_ANY = "any";
    private static int count;

    /** A faction that knows no hulls gets an empty fleet. */
    public static CampaignFleetAPI createFleet(FleetParamsV3 params) {
        CampaignFleetAPI fleet = createEmptyFleet(params.factionId, params.fleetType, params.source);
        List<String> hulls = new ArrayList<>(fleet.getFaction().getKnownShips());
        // Only combatPts sets the ship count here, and known hulls are taken in turn; the real
        // factory picks hulls by doctrine and fleet-point cost and also uses the freighter, tanker
        // and other points.
        int ships = Math.max(1, (int) (params.combatPts / FleetMember.FLEET_POINTS));
        for (int i = 0; !hulls.isEmpty() && i < ships; i++) {
            fleet.getFleetData().addFleetMember(Global.getFactory().createFleetMember(FleetMemberType.SHIP, hulls.get(i % hulls.size()) + "_Hull"));
        }
        return fleet;
    }

    public static CampaignFleetAPI createEmptyFleet(String factionId, String fleetType, MarketAPI market) {
        return new Fleet(fleetType + "_" + ++count, factionId);
    }

    /** The commander, a person of the fleet's faction, captains the flagship, which is marked so; no other officers are made. */
    public static void addCommanderAndOfficers(CampaignFleetAPI fleet, FleetParamsV3 params, Random random) {
        PersonAPI commander = fleet.getFaction().createRandomPerson();
        fleet.setCommander(commander);
        FleetMemberAPI flagship = fleet.getFlagship();
        if (flagship == null) return;
        fleet.getFleetData().setFlagship(flagship);
        flagship.setCaptain(commander);
    }

    /**
     * Gives the commander no skills in this stub, unlike the real method.
     */
    public static void addCommanderSkills(PersonAPI commander, CampaignFleetAPI fleet, Random random) {
    }

    public static String getSkillPrefForShip(FleetMemberAPI member) {
        return SKILL_PREF_ANY;
    }
}
