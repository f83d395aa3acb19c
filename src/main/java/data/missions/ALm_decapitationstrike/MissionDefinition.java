package data.missions.ALm_decapitationstrike;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.mission.MissionDefinitionAPI;
import com.fs.starfarer.api.mission.MissionDefinitionPlugin;

import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.string.I18nUtils;

public class MissionDefinition implements MissionDefinitionPlugin {
    private static final I18nUtils.I18nSection i18n = new I18nUtils.I18nSection("Missions", "ds", true);

    public void defineMission(MissionDefinitionAPI api) {

        // Set up the fleets so we can add ships and fighter wings to them.
        // In this scenario, the fleets are attacking each other.
        api.initFleet(FleetSide.PLAYER, "ISS", FleetGoal.ATTACK, false, 8);
        api.initFleet(FleetSide.ENEMY, "AL", FleetGoal.ATTACK, true);

        // Set a blurb for each fleet
        api.setFleetTagline(FleetSide.PLAYER, i18n.format("player"));
        api.setFleetTagline(FleetSide.ENEMY, i18n.format("enemy"));

        // Mission objectives
        api.addBriefingItem(i18n.nm_format("task_defeatAll"));
        api.addBriefingItem(i18n.nm_format("task_mustAlive", "King of Queen"));

        // Set up the player's fleet; losing the flagship means defeat
        api.addToFleet(FleetSide.PLAYER, "harbinger_Strike", FleetMemberType.SHIP, "King of Queen", true);
        // The name must match the flagship's name and the briefing line above; otherwise the
        // defeat condition and the briefing point at a ship that isn't in the fleet.
        api.defeatOnShipLoss("King of Queen");

        api.addToFleet(FleetSide.PLAYER, "falcon_Attack", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "falcon_Attack", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "scarab_Experimental", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "afflictor_Strike", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.PLAYER, "afflictor_Strike", FleetMemberType.SHIP, false);

        // Set up the enemy's fleet
        api.addToFleet(FleetSide.ENEMY, "AL_scholar_s_Expansion", FleetMemberType.SHIP, "AL Originem Scatter", false);

        api.addToFleet(FleetSide.ENEMY, "AL_scholar_Mastery", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "AL_scholar_Mastery", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "AL_bachelor_Advanced", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "AL_emptiness_Elite", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "AL_emptiness_Elite", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "AL_mumber_Strike", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "AL_mumber_Strike", FleetMemberType.SHIP, false);
        api.addToFleet(FleetSide.ENEMY, "AL_assistance_Standard", FleetMemberType.SHIP, false);

        // Set up the map.
        float width = 12000f;
        float height = 20000f;
        // The map spans x from -6000 to 6000 and y from -10000 to 10000, centred on the origin.
        api.initMap(-width / 2f, width / 2f, -height / 2f, height / 2f);

        // These equal the lower bounds given to initMap, so minX + f * width lands at fraction f
        // across the map; 0.5 is the centre line.
        float minX = -width / 2;
        float minY = -height / 2;

        // All the addXXX methods take a pair of coordinates followed by data for
        // whatever object is being added.

        // Add two big nebula clouds
        api.addNebula(minX + width * 0.75f, minY + height * 0.5f, 2000);
        // The larger cloud above sits at (3000, 0) with radius 2000; this one sits at (-3000, 0)
        // with radius 1500.
        api.addNebula(minX + width * 0.25f, minY + height * 0.5f, 1500);

        // And a few random ones to spice up the playing field.
        for (int i = 0; i < 5; i++) {
            // Centres fall anywhere inside the map bounds; the radius runs from 100 up to just
            // under 800.
            api.addNebula(MyMath.RANDOM.nextFloat() * width - width / 2, MyMath.RANDOM.nextFloat() * height - height / 2, 100 + MyMath.RANDOM.nextFloat() * 700);
        }

        // Add objectives
        api.addObjective(minX + width * 0.34f + 2000f, minY + height * 0.30f, "nav_buoy");
        api.addObjective(minX + width * 0.75f - 4000f, minY + height * 0.40f, "sensor_array");

        api.addAsteroidField(minY, minY, 60f, 1250f, 20f, 70f, 100);
        api.addPlanet(500f, 500f, 256f, "water", 250f, true);
    }

}
