/*
 * Autoresolves battles that do not involve the player. If either side includes a fleet flagged as
 * the Higgs fleet, that side wins outright; otherwise the default resolver runs. The losing
 * fleet's ships are all disabled at full damage. The result is then passed through the encounter
 * context for recovery, per-fleet outcome data and, if the winner is not AI-controlled, loot.
 */
package data.scripts.campaign.boc;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.BattleAutoresolverPluginImpl;
import com.fs.starfarer.api.impl.campaign.FleetEncounterContext;

import java.util.List;

public class BC_HiggsBattleAutoResolverPlugin extends BattleAutoresolverPluginImpl {

	public BC_HiggsBattleAutoResolverPlugin(BattleAPI battle) {
		super(battle);
	}

	@Override
	protected void resolveEngagement(FleetEncounterContext context, boolean genLoot, boolean triggerReadyToLeave) {
		
		if (battle.isPlayerInvolved()) {
			super.resolveEngagement(context, genLoot, triggerReadyToLeave);
			return;
		}

		// the side with the Higgs fleet always wins outright
		CampaignFleetAPI winner = null;
		CampaignFleetAPI loser = null;
		// one and two are the resolver's two fleets. The check looks at every fleet on each one's
		// side, so allies of the flagship fleet also win.
		if (isHiggsFleet(one)) {
			winner = one;
			loser = two;
		} else if (isHiggsFleet(two)) {
			winner = two;
			loser = one;
		} else {
			super.resolveEngagement(context, genLoot, triggerReadyToLeave);
			return;
		}

		result = new EngagementResultImpl(context.getBattle(),
				context.getBattle().getCombinedFor(winner),
				context.getBattle().getCombinedFor(loser));

		// Damage is reset and then full damage is applied to each member, so every ship of the
		// loser fleet ends up disabled. The listed ships come from the loser fleet alone, although
		// the result is built from both combined sides.
		for (FleetMemberAPI member : loser.getFleetData().getMembersListCopy()) {
			member.getStatus().resetDamageTaken();
			applyDamageToFleetMember(member, 1f);
			result.getLoserResult().getDisabled().add(member);
		}

		result.getWinnerResult().setGoal(FleetGoal.ATTACK);
		((BattleAutoresolverPluginImpl.EngagementResultForFleetImpl) result.getWinnerResult()).setWinner(true);

		result.getLoserResult().setGoal(FleetGoal.ESCAPE);
		((BattleAutoresolverPluginImpl.EngagementResultForFleetImpl) result.getLoserResult()).setWinner(false);

		// Results must be processed before post-victory recovery, which uses them. The per-fleet
		// data set after that records the final outcome.
		context.processEngagementResults(result);
		context.performPostVictoryRecovery(result);

		context.getDataFor(winner).setDisengaged(false);
		context.getDataFor(winner).setWonLastEngagement(true);
		context.getDataFor(winner).setLastGoal(FleetGoal.ATTACK);

		context.getDataFor(loser).setDisengaged(true);
		context.getDataFor(loser).setWonLastEngagement(false);
		context.getDataFor(loser).setLastGoal(FleetGoal.ESCAPE);


		// Loot and crew recovery happen only when the winner is not AI-controlled.
		if (!winner.isAIMode()) {
			context.generateLoot(null, true);
			context.autoLoot();
			context.recoverCrew(winner);
		}

		context.applyAfterBattleEffectsIfThereWasABattle();
	}
	
	
	protected boolean isHiggsFleet(CampaignFleetAPI fleet) {
		List<CampaignFleetAPI> side = battle.getSideFor(fleet);
		// A fleet with no side, or an empty side, never counts as the Higgs side.
		if (side == null || side.isEmpty()) return false;
		
		for (CampaignFleetAPI f : side) {
			if (BC_FactionManager.isHiggsFleet(f)) return true;
		}
		return false;
	}
}
