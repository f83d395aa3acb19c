/*
 * Starts a mission by id straight away, skipping the offer dialog; unknown ids do nothing.
 */
package data.scripts.utils.AL;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.impl.campaign.missions.hub.HubMission;
import com.fs.starfarer.api.loading.PersonMissionSpec;
import com.fs.starfarer.api.util.Misc;

import java.util.Random;

public class HubMissionUtils {
    
    /**
     * 开始一个`missionId`任务.
     * <p> 使用该方法将不会出现任务选择页面, 而是直接开始任务.
     */
    public static void directlyBeginMission(String missionId) {
        final PersonMissionSpec missionSpec = Global.getSettings().getMissionSpec(missionId);
        if (missionSpec != null) {
            final HubMission mission = missionSpec.createMission();
            mission.setGenRandom(new Random(Misc.genRandomSeed()));
            // Creation may abort itself, so the mission is only accepted after checking it was not
            // aborted.
            mission.createAndAbortIfFailed(null, false);
            if (!mission.isMissionCreationAborted()) {
                mission.accept(null, null);
            }
        }
    }
}
