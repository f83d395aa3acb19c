/*
 * Helpers that decide whether a faction counts as allied with or commissioning the player, read a
 * ship's fleet point cost, read the player level, mark a bar event as interacted, grant elite
 * combat skills and create officers for a fleet member. The methods share no state; each reads
 * what it needs from Global on each call.
 */
package data.scripts.utils.AL;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.characters.SkillSpecAPI;
import com.fs.starfarer.api.combat.DeployedFleetMemberAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.events.OfficerManagerEvent;
import com.fs.starfarer.api.impl.campaign.fleets.FleetFactoryV3;
import com.fs.starfarer.api.impl.campaign.intel.bar.PortsideBarEvent;
import com.fs.starfarer.api.impl.campaign.intel.bar.events.BarEventManager;

import exerelin.campaign.AllianceManager;
import exerelin.campaign.PlayerFactionStore;
import exerelin.utilities.NexUtilsFaction;

import java.util.Random;

public class CampaignUtils {
    
    /**
     * 判断阵营`faction`是否为联盟或授勋.
     * <p> 若未安装nexerelin则无法检测联盟，只检测授勋.
     * @param faction 要检查的阵营Id.
     * @return factionId是授勋或联盟返回true，否则返回false.
     */
    public static boolean isAllianceOrCommission(String faction) {
        // Read on every call but used only in the branch where ModConfig reports the optional mod
        // absent; there it is the only source of the commission check.
        String fcmFaction = (String) Global.getSector().getCharacterData().getMemoryWithoutUpdate().get("$fcm_faction");
        boolean res = false;
        // With the mod present, AllianceManager decides: first against the commission faction,
        // then, if there is none or it is not allied, against the player's own faction.
        if (ModConfig.isNexerelinExists()) {
            String factionId = NexUtilsFaction.getCommissionFactionId();
            if (factionId != null && AllianceManager.areFactionsAllied(factionId, faction)) {
                res = true;
            } else {
                if (AllianceManager.areFactionsAllied(PlayerFactionStore.getPlayerFactionId(), faction)) {
                    res = true;
                }
            }
        } else {
            // Prefix match: a stored value such as "abc_x" counts for faction "abc", and a null
            // entry gives false.
            if (fcmFaction != null && fcmFaction.startsWith(faction)) {
                res = true;
            }
        }
        return res;
    }
    
    /**
     * 获取`ship`的fp值.
     * <p> `ship`的owner无所谓.
     * @param ship 
     * @return 0~, if failed then return 0.0f.
     */
    public static float getFP(final ShipAPI ship) {
        // The fleet member's cost is used when present; otherwise the ship is looked up among the
        // combat engine's deployed members for its owner side, and 0 is returned if that finds no
        // member either.
        if (ship.getFleetMember() != null) {
            return ship.getFleetMember().getFleetPointCost();
        } else {
            DeployedFleetMemberAPI member = Global.getCombatEngine()
                    .getFleetManager(ship.getOwner()).getDeployedFleetMember(ship);
            return (member != null && member.getMember() != null) ? member.getMember().getFleetPointCost() : 0f;
        }
    }
    
    /**
     * @return 返回玩家等级, 无法获得数据则返回1.
     */
    public static int getPlayerLevel() {
        SectorAPI sector = Global.getSector();
        // Falls back to 1 whenever the sector or the player fleet is null.
        return (sector != null && sector.getPlayerFleet() != null) ?
                sector.getPlayerFleet().getCommanderStats().getLevel() : 1;
    }
    
    /**
     * 标记`event`为交互过的.
     */
    @SuppressWarnings("deprecation")
    public static void notifyBarEventInteracted(final PortsideBarEvent event) {
        BarEventManager.getInstance().notifyWasInteractedWith(event);
    }
    
    /**
     * 为`person`添加所有 战斗相关技能 且等级为elite.
     */
    public static void gainAllCombatSkills(PersonAPI person) {
        for (String key : Global.getSettings().getSortedSkillIds()) {
            SkillSpecAPI spec = Global.getSettings().getSkillSpec(key);
            // Grants only officer or admiral skills; ids without a spec and specs tagged
            // player_only, deprecated or npc_only are skipped.
            if (null != spec && (spec.isCombatOfficerSkill() || spec.isAdmiralSkill())
                    && !spec.hasTag("player_only") && !spec.hasTag("deprecated") && !spec.hasTag("npc_only")) {
                // Level 2 is the elite level named in the Javadoc.
                person.getStats().setSkillLevel(key, 2.0f);
            }
        }
        // Refresh is re-enabled and forced so the new skill levels show in the character stats at
        // once.
        person.getStats().setSkipRefresh(false);
        person.getStats().refreshCharacterStatsEffects();
    }
    
    /**
     * 为`fleet`生成一个`level`等级的针对`member`的军官.
     */
    public static PersonAPI genOfficerForMember(final CampaignFleetAPI fleet, int level, final FleetMemberAPI member) {
        // The member's skill preference is passed to officer creation, and a fresh unseeded Random
        // makes each call give a different officer.
        String prefer = FleetFactoryV3.getSkillPrefForShip(member);
        PersonAPI p = OfficerManagerEvent.createOfficer(fleet.getFaction(), level, prefer, new Random());
        p.setFleet(fleet);
        return p;
    }
}
