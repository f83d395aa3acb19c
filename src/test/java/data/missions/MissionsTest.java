/*
 * Runs each mission through the host's defineMission and checks what its definition recorded:
 * fleet settings for both sides, the ships in order, briefing lines, loss conditions, the map,
 * objectives, nebulae, planets and asteroid fields. The ships and items helpers turn recorded
 * entries into strings, so expected values can be written as plain text. The last test first adds
 * variant ids and hull sizes to the host's settings, and the dev mission's fleets are checked
 * against them.
 */
package data.missions;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.mission.FleetSide;
import data.scripts.TestSupport;
import org.junit.Test;
import standin.Host;
import standin.MissionDefinition;

import java.util.List;

import static org.junit.Assert.*;

/** The missions of data/missions/mission_list.csv, defined as the host does through its MissionDefinitionAPI. */
public class MissionsTest {

    /**
     * The stream keeps the members' list order, so index 0 is the first ship the mission placed,
     * which here is the flagship.
     */
    private static List<String> ships(MissionDefinition mission, FleetSide side) {
        return mission.fleets.get(side).members.stream().map(Object::toString).toList();
    }

    private static List<String> items(List<MissionDefinition.MapItem> items) {
        return items.stream().map(Object::toString).toList();
    }

    @Test
    public void decapitationStrikeFightsForTheNamedFlagship() throws Exception {
        MissionDefinition mission = TestSupport.host().defineMission("ALm_decapitationstrike");
        MissionDefinition.Side player = mission.fleets.get(FleetSide.PLAYER);
        assertEquals("ISS", player.shipNamePrefix);
        assertEquals(8, player.commandRating);
        assertFalse(player.useDefaultAI);
        assertEquals(FleetGoal.ATTACK, player.goal);
        assertTrue(mission.fleets.get(FleetSide.ENEMY).useDefaultAI);
        // The string joins variant id, quoted ship name and a flagship marker, so a change to any
        // one of them fails this check.
        assertEquals("harbinger_Strike \"King of Queen\" (flagship)", ships(mission, FleetSide.PLAYER).get(0));
        assertEquals(6, ships(mission, FleetSide.PLAYER).size());
        assertEquals(9, ships(mission, FleetSide.ENEMY).size());
        assertEquals(List.of("Defeat all enemy forces", "The King of Queen must survive"), mission.briefing);
        // The named ship is the one whose loss ends the mission, matching the second briefing
        // line.
        assertEquals(List.of("King of Queen"), mission.defeatOnShipLoss);
        // A delta of 0 means the four map values must match exactly.
        assertArrayEquals(new float[]{-6000f, 6000f, -10000f, 10000f}, mission.map, 0f);
        assertEquals(List.of("objective nav_buoy 80 -4000", "objective sensor_array -1000 -2000"), items(mission.objectives));
        assertEquals(7, mission.nebulae.size());
        assertEquals(List.of("planet water 500 500 256 250"), items(mission.planets));
    }

    @Test
    public void timeTransmutationPitsTheBrainFleetAgainstTheScatterFleet() throws Exception {
        MissionDefinition mission = TestSupport.host().defineMission("ALm_timetransmutation");
        assertEquals("AL_brain_attack_Superme \"AL Beyong the Deity\" (flagship)", ships(mission, FleetSide.PLAYER).get(0));
        assertEquals(7, ships(mission, FleetSide.PLAYER).size());
        assertEquals("AL_repairfactory_Standard \"AL Originem Scatter\"", ships(mission, FleetSide.ENEMY).get(0));
        assertEquals(9, ships(mission, FleetSide.ENEMY).size());
        assertEquals(List.of("Defeat all enemy forces"), mission.briefing);
        assertEquals(List.of("objective nav_buoy -900 -1500", "objective sensor_array 1250 -4500"), items(mission.objectives));
        assertEquals(List.of("asteroid field -7500 -7500 30 600 20 40 150"), items(mission.asteroidFields));
        assertEquals(6, mission.nebulae.size());
    }

    @Test
    public void approLight04HasNoShipsOrMapOnlyItsBriefing() throws Exception {
        MissionDefinition mission = TestSupport.host().defineMission("ApproLight04");
        assertTrue(ships(mission, FleetSide.PLAYER).isEmpty());
        assertTrue(ships(mission, FleetSide.ENEMY).isEmpty());
        assertEquals(4, mission.fleets.get(FleetSide.PLAYER).commandRating);
        assertEquals("KR", mission.fleets.get(FleetSide.ENEMY).shipNamePrefix);
        assertEquals(2, mission.briefing.size());
        // This mission never sets a map, so the field stays null.
        assertNull(mission.map);
    }

    @Test
    public void devMissionGivesBothSidesEachModHullOnceBySizeThenName() throws Exception {
        Host host = TestSupport.host();
        host.settings.variantIds.addAll(List.of("AL_keter_Elite", "harbinger_Strike", "AL_keter_Assault", "AL_boss_higgs_Standard",
                "IL_fury_Standard", "AL_drone_wing", "AL_alpha_Standard", "AL_beta_Standard"));
        host.settings.hullSizes.put("AL_keter", ShipAPI.HullSize.CAPITAL_SHIP);
        host.settings.hullSizes.put("IL_fury", ShipAPI.HullSize.DESTROYER);
        host.settings.hullSizes.put("AL_alpha", ShipAPI.HullSize.FRIGATE);
        host.settings.hullSizes.put("AL_beta", ShipAPI.HullSize.FRIGATE);
        MissionDefinition mission = host.defineMission("ApproLightDev");
        // Not the other mod's hull, not a wing, not a boss outside dev mode; one entry per hull.
        List<String> expected = List.of("AL_keter_Hull", "IL_fury_Hull", "AL_alpha_Hull", "AL_beta_Hull");
        // The order is capitals, then destroyers, then frigates, with the two frigates sorted by
        // name: AL_keter, IL_fury, AL_alpha, AL_beta.
        assertEquals(expected, ships(mission, FleetSide.PLAYER));
        assertEquals(expected, ships(mission, FleetSide.ENEMY));
        // The dev mission places three objectives.
        assertEquals(3, mission.objectives.size());
    }
}
