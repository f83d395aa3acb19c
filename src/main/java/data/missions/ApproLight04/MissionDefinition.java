package data.missions.ApproLight04;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.mission.MissionDefinitionAPI;
import com.fs.starfarer.api.mission.MissionDefinitionPlugin;

public class MissionDefinition implements MissionDefinitionPlugin
{
    @Override
    public void defineMission(MissionDefinitionAPI api)
    {
        // Set up the fleets
        api.initFleet(FleetSide.PLAYER,"AL", FleetGoal.ATTACK, false, 4);
        // No ships or map are set up in this mission; the two briefing lines are all it shows, and
        // they say it cannot be played yet.
        api.initFleet(FleetSide.ENEMY,"KR", FleetGoal.ATTACK, true,1);

            // Set a small blurb for each fleet that shows up on the mission detail and mission results screens to
            // identify each side.
        api.setFleetTagline(FleetSide.PLAYER, "趋光总部防御舰队");
        api.setFleetTagline(FleetSide.ENEMY, "脑子发热的骑士团圣徒");


        api.addBriefingItem("本战役暂时无法使用");
        api.addBriefingItem("下载新骑士团（KnightArbiters3.3005及以上）来完成此任务！");
    }


}
