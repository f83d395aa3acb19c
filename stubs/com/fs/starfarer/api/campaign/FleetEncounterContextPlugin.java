// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.ArrayList;
import java.util.List;

public interface FleetEncounterContextPlugin {
    enum Status {
        NORMAL, DISABLED, DESTROYED, REPAIRED, CAPTURED
    }

    class FleetMemberData {
        private final FleetMemberAPI member;
        private Status status;

        public FleetMemberData(FleetMemberAPI member, Status status) {
            this.member = member;
            this.status = status;
        }

        public FleetMemberAPI getMember() {
            return member;
        }

        public Status getStatus() {
            return status;
        }
    }

    class DataForEncounterSide {
        private final List<FleetMemberData> ownCasualties = new ArrayList<>();
        private boolean disengaged;
        private boolean wonLastEngagement;
        private FleetGoal lastGoal;

        public List<FleetMemberData> getOwnCasualties() {
            return ownCasualties;
        }

        public void setDisengaged(boolean disengaged) {
            this.disengaged = disengaged;
        }

        public void setWonLastEngagement(boolean wonLastEngagement) {
            this.wonLastEngagement = wonLastEngagement;
        }

        public void setLastGoal(FleetGoal lastGoal) {
            this.lastGoal = lastGoal;
        }
    }

    BattleAPI getBattle();

    CampaignFleetAPI getWinner();

    CampaignFleetAPI getLoser();

    DataForEncounterSide getLoserData();
}
