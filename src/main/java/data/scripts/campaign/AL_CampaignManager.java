/*
 * Reacts to campaign battles, engagements and market visits for the mod's factions and items, and
 * also runs as a per-frame script. After player battles it turns enemy hull losses into fuel loot
 * when the winning fleet carries refinery hullmods, and marks the ghost pioneer fleet as destroyed
 * once it has lost its scholar hulls. It also adds killed deployment points against the
 * immortallight faction to a running total in persistent sector data. Market hooks keep one
 * lockbox special item in a flagged market until the player buys it. Every three in-game days,
 * advance checks for prime commodities to start a mission and re-applies immortallight's intel
 * visibility and hostile relationships.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BaseCampaignEventListener;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.EngagementResultForFleetAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.campaign.PlayerMarketTransaction;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import data.hullmods.AL_AmRefiningFactory;
import data.scripts.campaign.ration.AL_RationCenterManager;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.HubMissionUtils;
import data.scripts.utils.AL.MyMath;

import org.apache.log4j.Logger;

public class AL_CampaignManager extends BaseCampaignEventListener implements EveryFrameScript {
    private static final Logger log = Global.getLogger(AL_CampaignManager.class);

    /**
     * Fixed period of 3 days.
     */
    private final IntervalUtil intervalUtil = new IntervalUtil(3, 3);

    public AL_CampaignManager() {
        // Passing true has the base class register this listener with the sector when it is
        // constructed.
        super(true);
    }

    // 根据击溃舰队造成的损伤给予氘气（AL炼油厂存在时）
    @Override
    public void reportEncounterLootGenerated(FleetEncounterContextPlugin plugin, CargoAPI loot) {
        // Only encounters that involve the player and produced a loser are processed.
        if (plugin.getLoser() == null || !plugin.getBattle().isPlayerInvolved())
            return;

        // 胜利方舰队
        CampaignFleetAPI fleet = plugin.getWinner();

        // 检查胜利方舰队是否有炼油厂
        int refineryCount = 0;
        // Each member with the refinery hullmod counts once, and the count multiplies the fuel
        // below, so two refineries double the reward.
        for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
            if (member.getVariant().hasHullMod("AL_amrefiningfactory")) refineryCount++;
        }
        if (refineryCount == 0) return;

        // 累计敌方舰队的损失价值
        float value = 0f;
        // Casualties whose status is neither destroyed nor disabled add nothing.
        for (FleetEncounterContextPlugin.FleetMemberData data : plugin.getLoserData().getOwnCasualties()) {
            // 该舰被摧毁，或被攻击到无法起飞
            if (data.getStatus() != FleetEncounterContextPlugin.Status.DESTROYED
                    && data.getStatus() != FleetEncounterContextPlugin.Status.DISABLED)
                continue;
            FleetMemberAPI member = data.getMember();
            if (member.isFighterWing())
                continue;   // 不统计战机
            // The fuel value comes from the per-hull-size map; if it gave 10 and 30 for two lost
            // hulls and the fleet had two refineries, the loot would get (10 + 30) * 2 = 80 fuel.
            value += AL_AmRefiningFactory.HULL_SIZE_FUEL_MAP.get(member.getHullSpec().getHullSize());
        }

        value *= refineryCount; // 存在多个炼油厂时成比例增加

        // The int cast only affects the message text; the loot receives the unrounded float.
        String fuel = String.valueOf((int) value);

        loot.addFuel(value);
        Global.getSector().getCampaignUI().getMessageDisplay().addMessage(
                Constants.fleet_i18n.format("refinemessage", fuel), Misc.getButtonTextColor(), fuel,
                Misc.getPositiveHighlightColor());
    }

    @Override
    public void reportBattleFinished(CampaignFleetAPI primaryWinner, BattleAPI battle) {
        if (battle == null || !battle.isPlayerInvolved() || battle.getNonPlayerSide() == null)
            return;
        // Once noMoreALSI reports true, no ghost pioneer fleet is checked again.
        if (AL_FleetManager.GhostPioneerFleetData.getInstance().noMoreALSI())
            return;
        for (CampaignFleetAPI fleet : battle.getNonPlayerSide()) {
            if (battle.isOnPlayerSide(fleet))
                continue;
            if (!AL_FleetManager.GhostPioneerFleetData.isGhostPioneer(fleet))
                continue;
            // An enemy ghost pioneer fleet left with no members counts as destroyed by the player.
            if (fleet.getFleetData().getMembersListCopy().isEmpty()) {
                AL_FleetManager.GhostPioneerFleetData.getInstance().setDestroyedByPlayer();
                continue;
            }
            // 舰队中已没有 scholar 时视为被玩家消灭
            boolean hasScholar = false;
            for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
                // Any surviving hull whose id starts with the scholar prefix keeps the fleet from
                // counting as destroyed.
                if (!member.getHullId().startsWith("AL_scholar_i")) continue;
                hasScholar = true;
                break;
            }
            if (!hasScholar) AL_FleetManager.GhostPioneerFleetData.getInstance().setDestroyedByPlayer();
        }
    }

    @Override
    public void reportPlayerEngagement(EngagementResultAPI result) {
        if (!result.didPlayerWin())
            return;

        EngagementResultForFleetAPI loserResult = result.getLoserResult();
        // Because the player won, the loser is the enemy, and only losses of the immortallight
        // faction are tallied.
        if (!loserResult.getFleet().getFaction().getId().contentEquals("immortallight"))
            return;

        //客观分累计测算
        Integer killDP = DataUtils.getPersistentSectorData("IL_killedTotalDP");
        // A missing key starts the total at zero.
        if (killDP == null) killDP = 0;
        for (FleetMemberAPI member : loserResult.getDisabled()) //击溃舰船
            killDP += (int) MyMath.clamp(5f, 50, member.getDeploymentPointsCost());
        for (FleetMemberAPI member : loserResult.getDestroyed()) //摧毁舰船
            killDP += (int) MyMath.clamp(5f, 50, member.getDeploymentPointsCost());

        // Writing the total back lets it keep growing across engagements and saves.
        DataUtils.savePersistentSectorData("IL_killedTotalDP", killDP);
    }

    @Override
    public void reportPlayerMarketTransaction(PlayerMarketTransaction transaction) {
        MarketAPI market = transaction.getMarket();
        // The flag marks a market that offers the lockbox; buying one unsets it, so
        // reportPlayerOpenedMarket stops restocking that market.
        if (market.getMemoryWithoutUpdate().contains("$AL_lbmarket")) {
            for (CargoStackAPI c : transaction.getBought().getStacksCopy()) {
                if (c.isSpecialStack() && c.getSpecialItemSpecIfSpecial().getId().equals("AL_lockboxpw")) {
                    market.getMemoryWithoutUpdate().unset("$AL_lbmarket");
                    break;
                }
            }
        }
    }

    @Override
    public void reportPlayerOpenedMarket(MarketAPI market) {
        // The ration center is added when the market opens and removed again in
        // reportPlayerClosedMarket.
        AL_RationCenterManager.tryAddRationCenterToMarket(market);
        if (market.getMemoryWithoutUpdate().contains("$AL_lbmarket")) {
            String sId = null;
            // The first submarket found is used, in the order black market, open market, storage.
            if (market.hasSubmarket("black_market"))
                sId = "black_market";
            else if (market.hasSubmarket("open_market"))
                sId = "open_market";
            else if (market.hasSubmarket("storage"))
                sId = "storage";

            if (sId != null) {
                CargoAPI cargo = market.getSubmarket(sId).getCargo();
                boolean hasLockbox = false;
                // One lockbox is added only if none is present, so reopening the market does not
                // stack duplicates.
                for (CargoStackAPI c : cargo.getStacksCopy()) {
                    if (c.isSpecialStack() && c.getSpecialItemSpecIfSpecial().getId().equals("AL_lockboxpw")) {
                        hasLockbox = true;
                        break;
                    }
                }
                if (!hasLockbox)
                    cargo.addSpecial(new SpecialItemData("AL_lockboxpw", null), 1);
            } else {
                // If the market has none of the three submarkets, the player sees an error and a
                // warning is logged.
                Global.getSector().getCampaignUI().addMessage("[Error]There is no room in this market!",
                        Misc.getNegativeHighlightColor());
                log.warn("Error loading submarket.");
            }
        }
    }

    private void checkPrimeAndAddInvitationFromSeeker() {
        // Once the mission-completed flag is in sector memory, the cargo is no longer scanned.
        if (Global.getSector().getMemoryWithoutUpdate().contains("$AL_mission_ifsCompleted"))
            return;

        CargoAPI cargo = Global.getSector().getPlayerFleet().getCargo();
        if (cargo != null) {
            for (CargoStackAPI stack : cargo.getStacksCopy()) {
                // The first commodity stack whose id starts with AL_prime begins the mission, and
                // the break limits this to one start per call.
                if (stack.isCommodityStack() && stack.getCommodityId().startsWith("AL_prime")) {
                    HubMissionUtils.directlyBeginMission("AL_mission_ifs");
                    break;
                }
            }
        }
    }

    @Override
    public void reportPlayerClosedMarket(MarketAPI market) {
        AL_RationCenterManager.removeRationCenterFromMarket(market);

        // Prime cargo is checked here when a market closes, and also on the three-day timer in
        // advance.
        checkPrimeAndAddInvitationFromSeeker();
    }

    @Override
    public void reportFleetSpawned(CampaignFleetAPI fleet) {
        // Only fleets carrying the mission memory flag get these random drops.
        if (fleet.getMemoryWithoutUpdate().contains("$AL_mission_ifs_fleet")) {
            SalvageEntityGenDataSpec.DropData data = new SalvageEntityGenDataSpec.DropData();
            data.addCommodity("AL_primecore", 0.5f);
            data.addCommodity("AL_primematerial", 0.75f);
            data.addCommodity("AL_primeperipheral", 0.75f);
            // The commodity weights add up to 0.5 + 0.75 + 0.75 = 2, the same as the weight given
            // to nothing.
            data.addNothing(2f);
            data.chances = 12;
            fleet.addDropRandom(data);
        }
    }

    @Override
    public void reportFleetDespawned(CampaignFleetAPI fleet, CampaignEventListener.FleetDespawnReason reason, Object param) {
    }

    @Override
    public boolean isDone() {
        // The script never finishes.
        return false;
    }

    @Override
    public boolean runWhilePaused() {
        // The script does not run while paused, so the interval only counts unpaused game time.
        return false;
    }

    @Override
    public void advance(float amount) {
        // The frame amount is converted to days, so the three-day interval is measured in game
        // time.
        intervalUtil.advance(Global.getSector().getClock().convertToDays(amount));
        if (intervalUtil.intervalElapsed()) {
            checkPrimeAndAddInvitationFromSeeker();

            FactionAPI player = Global.getSector().getPlayerFaction();
            FactionAPI approlight = Global.getSector().getFaction("approlight");
            FactionAPI immortallight = Global.getSector().getFaction("immortallight");

            // IL is shown in the intel tab only while the player is at least favorable with ApproLight
            if (player.isAtWorst(approlight, RepLevel.FAVORABLE)) {
                // Visibility is only set when it is not already on.
                if (!immortallight.isShowInIntelTab())
                    immortallight.setShowInIntelTab(true);
            } else {
                immortallight.setShowInIntelTab(false);
            }

            // Keep IL hostile toward these factions
            immortallight.setRelationship("player", RepLevel.VENGEFUL);
            immortallight.setRelationship("pirates", RepLevel.HOSTILE);
            immortallight.setRelationship("independent", RepLevel.HOSTILE);
            immortallight.setRelationship("bladeofconviction", RepLevel.VENGEFUL);
        }
    }

}
