package data.missions.ALm_timetransmutation;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.mission.MissionDefinitionAPI;
import com.fs.starfarer.api.mission.MissionDefinitionPlugin;

import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.string.I18nUtils;

public class MissionDefinition implements MissionDefinitionPlugin {
    private static final I18nUtils.I18nSection i18n = new I18nUtils.I18nSection("Missions", "ttm", true);

    public void defineMission(MissionDefinitionAPI api) {

        // Set up the fleets so we can add ships and fighter wings to them.
        // In this scenario, the fleets are attacking each other.
        api.initFleet(FleetSide.PLAYER, "AL", FleetGoal.ATTACK, false, 8);
        api.initFleet(FleetSide.ENEMY, "AL", FleetGoal.ATTACK, true);

        // Set a blurb for each fleet
        api.setFleetTagline(FleetSide.PLAYER, i18n.format("player"));
        api.setFleetTagline(FleetSide.ENEMY, i18n.format("enemy"));

        // Mission objectives
        api.addBriefingItem(i18n.format("task0"));

        // Set up the player's fleet
        api.addToFleet(FleetSide.PLAYER, "AL_brain_attack_Superme", FleetMemberType.SHIP, "AL Beyong the Deity", true);

        api.addToFleet(FleetSide.PLAYER, "AL_brain_attack_Warrior", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "AL_frozenyard_Attack", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "AL_phasingchimera_Elite", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "AL_brain_Support", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "AL_brain_Support", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "AL_brain_Support", FleetMemberType.SHIP, false);

        // Set up the enemy's fleet
        api.addToFleet(FleetSide.ENEMY, "AL_repairfactory_Standard", FleetMemberType.SHIP, "AL Originem Scatter", false);

        api.addToFleet(FleetSide.ENEMY, "AL_euclid_Artillery", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "AL_frozenyard_Balanced", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "AL_keter_Elite", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "AL_keter_Elite", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "AL_emptiness_Elite", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "AL_boson_Standard", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "AL_jadewat_Attack", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "AL_mumber_Strike", FleetMemberType.SHIP, false);

        // Set up the map.
        float width = 15000f;
        float height = 15000f;
        // The map is square, with x and y both running from -7500 to 7500.
        api.initMap(-width / 2f, width / 2f, -height / 2f, height / 2f);

        // These match the lower bounds given to initMap, so minX + f * width places a point at
        // fraction f across the map; the big cloud lands at (-3750, 0) with radius 3000.
        float minX = -width / 2;
        float minY = -height / 2;

        // All the addXXX methods take a pair of coordinates followed by data for
        // whatever object is being added.

        // Add a big nebula cloud
        api.addNebula(minX + width * 0.25f, minY + height * 0.5f, 3000);

        // And a few random ones to spice up the playing field.
        for (int i = 0; i < 5; i++) {
            // Centres fall anywhere inside the map; the radius runs from 100 up to just under 900.
            api.addNebula(MyMath.RANDOM.nextFloat() * width - width / 2, MyMath.RANDOM.nextFloat() * height - height / 2, 100 + MyMath.RANDOM.nextFloat() * 800);
        }

        // Add objectives
        api.addObjective(minX + width * 0.34f + 1500f, minY + height * 0.40f, "nav_buoy");
        // The buoy above resolves to (-900, -1500) and this array to (1250, -4500).
        api.addObjective(minX + width * 0.75f - 2500f, minY + height * 0.20f, "sensor_array");

        // Both centre coordinates are minY, which here equals minX, so the field sits at the
        // corner (-7500, -7500).
        api.addAsteroidField(minY, minY, 30f, 600f, 20f, 40f, 150);
        // This places the planet at roughly the map centre, with radius 256.
        api.addPlanet(-0.5f, 0.5f, 256f, "gas_giant", 250f, true);
    }

}
