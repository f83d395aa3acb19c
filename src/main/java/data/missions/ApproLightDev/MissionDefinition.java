/*
 * Builds a test battle in which both sides get the same ship list. The list holds one entry per
 * hull taken from every loaded variant id that starts with AL or IL. The loop over all variant ids
 * sorts hull ids into four size lists. Those lists are sorted and added to both fleets in order
 * from largest to smallest. The map, the random nebulae and three objectives are then placed on a
 * 24000 by 18000 area centred on the origin.
 */
package data.missions.ApproLightDev;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.mission.MissionDefinitionAPI;
import com.fs.starfarer.api.mission.MissionDefinitionPlugin;

import data.scripts.utils.AL.MyMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MissionDefinition implements MissionDefinitionPlugin
{
    @Override
    public void defineMission(MissionDefinitionAPI api)
    {
        // Set up the fleets
        api.initFleet(FleetSide.PLAYER, "AL", FleetGoal.ATTACK, false);
        api.initFleet(FleetSide.ENEMY, "AL", FleetGoal.ATTACK, true);

        // Set a small blurb for each fleet that shows up on the mission detail and mission results screens to
        // identify each side.
        api.setFleetTagline(FleetSide.PLAYER, "Testing Fleet");
        api.setFleetTagline(FleetSide.ENEMY, "DEEPDARKFANTASY");


        api.addBriefingItem("好麻烦啊……");


        // alIds records each hull already handled, so that several variants of one hull add that
        // hull only once; the four size lists hold the same ids split by size.
        List<String> alIds = new ArrayList<>();
        List<String> capitalShipIds = new ArrayList<>();
        List<String> cruiserIds = new ArrayList<>();
        List<String> destroyerIds = new ArrayList<>();
        List<String> frigateIds = new ArrayList<>();

        boolean isDev = Global.getSettings().isDevMode();

        for (String variantId : Global.getSettings().getAllVariantIds())
        {
            // Ids ending in _wing are skipped before the prefix check, so they never reach
            // createFleetMember.
            if (variantId.endsWith("_wing")) continue;

            if (variantId.startsWith("AL") || variantId.startsWith("IL"))
            {
                // boss hulls are only listed in dev mode
                if (!variantId.contains("boss") || isDev)
                {
                    FleetMemberAPI member =
                            Global.getFactory().createFleetMember(FleetMemberType.SHIP, variantId);
                    // A fleet member is built only to read its hull id and hull size. The suffixed
                    // id is the key for duplicate checks and is what addToFleet receives later.
                    String hullId = member.getHullId() + "_Hull";
                    if (!alIds.contains(hullId))
                    {
                        alIds.add(hullId);
                        switch (member.getHullSpec().getHullSize())
                        {
                            case CAPITAL_SHIP:
                                capitalShipIds.add(hullId);
                                break;
                            case CRUISER:
                                cruiserIds.add(hullId);
                                break;
                            case DESTROYER:
                                destroyerIds.add(hullId);
                                break;
                            case FRIGATE:
                                frigateIds.add(hullId);
                                break;
                            // Any other hull size is still marked as seen in alIds but goes into
                            // no list, so that hull never appears in either fleet.
                            default:
                                break;
                        }
                    }
                }
            }
        }

        // Sorting puts ids in alphabetical order within each size, so fleet order does not depend
        // on the order of getAllVariantIds.
        Collections.sort(capitalShipIds);
        Collections.sort(cruiserIds);
        Collections.sort(destroyerIds);
        Collections.sort(frigateIds);

        // Every hull is added once to each side, which gives the two fleets identical
        // compositions: capitals first, then cruisers, destroyers and frigates.
        for (String l : capitalShipIds)
        {
            api.addToFleet(FleetSide.PLAYER, l, FleetMemberType.SHIP, false);
            api.addToFleet(FleetSide.ENEMY, l, FleetMemberType.SHIP, false);
        }


        for (String l : cruiserIds)
        {
            api.addToFleet(FleetSide.PLAYER, l, FleetMemberType.SHIP, false);
            api.addToFleet(FleetSide.ENEMY, l, FleetMemberType.SHIP, false);
        }

        for (String l : destroyerIds)
        {
            api.addToFleet(FleetSide.PLAYER, l, FleetMemberType.SHIP, false);
            api.addToFleet(FleetSide.ENEMY, l, FleetMemberType.SHIP, false);
        }

        for (String l : frigateIds)
        {
            api.addToFleet(FleetSide.PLAYER, l, FleetMemberType.SHIP, false);
            api.addToFleet(FleetSide.ENEMY, l, FleetMemberType.SHIP, false);
        }

        float width = 24000f;
        float height = 18000f;
        // The map spans x from -12000 to 12000 and y from -9000 to 9000.
        api.initMap(-width / 2f, width / 2f, -height / 2f, height / 2f);

        float minX = -width / 2;
        float minY = -height / 2;

        for (int i = 0; i < 7; i++)
        {
            float x = MyMath.RANDOM.nextFloat() * width - width / 2;
            float y = MyMath.RANDOM.nextFloat() * height - height / 2;
            // The radius ranges from 100 up to, but not including, 900. Positions are uniform over
            // the whole map, so a nebula may extend past its edge.
            float radius = 100f + MyMath.RANDOM.nextFloat() * 800f;
            api.addNebula(x, y, radius);
        }

        // With minX -12000 and minY -9000, this sensor array sits at (4800, -4500). The nav buoys
        // below sit at (7200, 4500) and (-7200, -4500).
        api.addObjective(minX + width * 0.7f, minY + height * 0.25f, "sensor_array");
        api.addObjective(minX + width * 0.8f, minY + height * 0.75f, "nav_buoy");
        api.addObjective(minX + width * 0.2f, minY + height * 0.25f, "nav_buoy");
    }

}
