/*
 * Runs every unpaused campaign frame to drive three player-fleet effects and a recurring hostile
 * fleet. Each frame it advances a one-day timer and the persistent GhostPioneerFleetData timer,
 * then handles a fuel discount, nanoforge item production and officer removal, in that order.
 * Production steps only on the frame where the one-day timer elapses, so it advances once per
 * in-game day. GhostPioneerFleetData lives in sector persistent data, so its live fleet, counters
 * and player-kill flag carry across saves. A new ghost fleet spawns only when its own 5 to 15 day
 * timer elapses and no live fleet exists.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.comm.CommMessageAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.OfficerDataAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.fleet.MutableFleetStatsAPI;
import com.fs.starfarer.api.impl.campaign.fleets.FleetFactoryV3;
import com.fs.starfarer.api.impl.campaign.fleets.FleetParamsV3;
import com.fs.starfarer.api.impl.campaign.ids.Abilities;
import com.fs.starfarer.api.impl.campaign.ids.FleetTypes;
import com.fs.starfarer.api.impl.campaign.ids.Personalities;
import com.fs.starfarer.api.impl.campaign.ids.Skills;
import com.fs.starfarer.api.impl.campaign.ids.Stats;
import com.fs.starfarer.api.impl.campaign.intel.MessageIntel;
import com.fs.starfarer.api.plugins.OfficerLevelupPlugin;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import data.scripts.campaign.items.AL_BMNanoforgeItemPlugin;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.ModConfig;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.util.List;

import org.lazywizard.lazylib.MathUtils;

public class AL_FleetManager implements EveryFrameScript {

	/**
	 * Fixed one-day interval. advance() advances it every frame, and processSpecialItem reads
	 * intervalElapsed(), which is true only on the frame that crosses a day boundary.
	 */
	private IntervalUtil daysIntervalUtil = new IntervalUtil(1, 1);

	@Override
	public boolean isDone() {
		// Never finishes, so the script stays registered for the whole campaign.
		return false;
	}

	@Override
	public boolean runWhilePaused() {
		return false;
	}

	@Override
	public void advance(float amount) {
		SectorAPI sector = Global.getSector();
		// Frame time is turned into in-game days so both timers count game days, not real seconds.
		float days = sector.getClock().convertToDays(amount);
		daysIntervalUtil.advance(days);

		GhostPioneerFleetData ghostPioneerFleetData = GhostPioneerFleetData.getInstance();
		boolean spawn = ghostPioneerFleetData.advance(days);
		// An elapsed interval is ignored while the previous fleet is still alive; the check waits
		// for a later elapse.
		if (spawn && ghostPioneerFleetData.isRenewable()) {
			ghostPioneerFleetData.generateFleet();
		}

		CampaignFleetAPI playerFleet = sector.getPlayerFleet();
		processAmRefiningFactory(playerFleet);
		processSpecialItem(playerFleet);
		// All three run every frame, so the fuel modifier is rebuilt and stale officers are
		// removed continuously, not only once per day.
		processCheckOfficer(playerFleet);
	}

	private void processSpecialItem(CampaignFleetAPI playerFleet){
		CargoAPI playerCargo = playerFleet.getCargo();
		// Iterating a copy of the stacks keeps the loop valid while cargo is added to or removed
		// inside it.
		List<CargoStackAPI> stacksCopy = playerCargo.getStacksCopy();
		for (CargoStackAPI stack : stacksCopy) {
			if (!stack.isSpecialStack()) continue;

			SpecialItemData specialItemData = stack.getSpecialDataIfSpecial();
			String id = specialItemData.getId();

			if (id.equals("AL_bm_nanoforge")) {
				// Because the elapsed flag is the same for the whole frame, every nanoforge stack
				// in the cargo produces on the same day.
				if (daysIntervalUtil.intervalElapsed()) {
					AL_BMNanoforgeItemPlugin.BMData data = new AL_BMNanoforgeItemPlugin.BMData(specialItemData);

					// toggle is the per-item on/off switch; a stopped item is skipped until
					// something turns it on again.
					if (data.toggle) {
						boolean canProduct = true;
						boolean isBegin = true;
						// Volatiles and fuel are the daily upkeep and are required every day of a
						// batch.
						if (playerCargo.getCommodityQuantity("volatiles") < AL_BMNanoforgeItemPlugin.VOL_REQUIRED_DAY || playerCargo.getCommodityQuantity("fuel") < AL_BMNanoforgeItemPlugin.FUEL_REQUIRED_DAY) {
							canProduct = false;
						}
						// Metals and heavy machinery are only needed when a new batch begins
						// (progress 0). If these are missing isBegin becomes false, and that
						// choice wins even if the daily upkeep is also short.
						if (data.progress == 0 && (playerCargo.getCommodityQuantity("metals") < AL_BMNanoforgeItemPlugin.METAL_REQUIRED || playerCargo.getCommodityQuantity("heavy_machinery") < AL_BMNanoforgeItemPlugin.HEAVY_REQUIRED)) {
							canProduct = false;
							isBegin = false;
						}

						// On shortage production switches itself off and says why: bm_produceStop0
						// for missing daily upkeep, bm_produceStop1 for missing start materials.
						if (!canProduct) {
							data.toggle = false;
							data.save();

							MessageIntel intel = new MessageIntel(stack.getDisplayName(), Misc.getBasePlayerColor());
							intel.setIcon(stack.getSpecialItemSpecIfSpecial().getIconName());
							intel.addLine(Constants.item_i18n.get(isBegin ? "bm_produceStop0" : "bm_produceStop1"));
							intel.setSound("AL_bm_stop");
							Global.getSector().getCampaignUI().addMessage(intel);
							// Skips consumption. The toggle change was already saved just above.
							continue;
						}

						// Upkeep is removed only after both checks pass, so a failed day costs
						// nothing.
						playerCargo.removeCommodity("volatiles", AL_BMNanoforgeItemPlugin.VOL_REQUIRED_DAY);
						playerCargo.removeCommodity("fuel", AL_BMNanoforgeItemPlugin.FUEL_REQUIRED_DAY);

						// Start materials are taken once per batch, on the first day, together
						// with a start message.
						if (data.progress == 0) {
							playerCargo.removeCommodity("metals", AL_BMNanoforgeItemPlugin.METAL_REQUIRED);
							playerCargo.removeCommodity("heavy_machinery", AL_BMNanoforgeItemPlugin.HEAVY_REQUIRED);

							MessageIntel intel = new MessageIntel(stack.getDisplayName(), Misc.getBasePlayerColor());
							intel.setIcon(stack.getSpecialItemSpecIfSpecial().getIconName());
							intel.addLine(Constants.item_i18n.get("bm_produceStart"));
							intel.setSound("AL_bm_start");
							Global.getSector().getCampaignUI().addMessage(intel);
						}
						// Progress counts completed days of the current batch.
						data.progress++;

						// When the day count reaches CONSUME_DAY the batch ends. progress returns
						// to 0, so the next day needs start materials again, one AL_bm_bomb is
						// added and productCount grows.
						if (data.progress >= AL_BMNanoforgeItemPlugin.CONSUME_DAY) {
							data.progress = 0;
							data.productCount++;
							playerCargo.addSpecial(new SpecialItemData("AL_bm_bomb", ""), 1);

							MessageIntel intel = new MessageIntel(stack.getDisplayName(), Misc.getBasePlayerColor());
							intel.setIcon(stack.getSpecialItemSpecIfSpecial().getIconName());
							intel.addLine(Constants.item_i18n.get("bm_produced"));
							intel.setSound("AL_bm_complete");
							Global.getSector().getCampaignUI().addMessage(intel);
						}

						// Changes made on the loop's data object are written back through save()
						// after every productive day.
						data.save();
					}
				}

			}

		}
	}

	private void processAmRefiningFactory(CampaignFleetAPI playerFleet){
		float fuelSaveBonus = 0;
		boolean isBurn;
		// Without the sustained-burn ability the fleet is treated as not burning, and no discount
		// applies.
		if (playerFleet.hasAbility(Abilities.SUSTAINED_BURN)) {
			AbilityPlugin ability = playerFleet.getAbility(Abilities.SUSTAINED_BURN);
			isBurn = ability.isActive();
		} else {
			isBurn = false;
		}
		for (FleetMemberAPI fleetMember : playerFleet.getFleetData().getMembersListCopy()) {
			if (isBurn && fleetMember.getVariant().hasHullMod("AL_amrefiningfactory")) {
				// Each ship fitted with the hull mod gives 5% while sustained burn is active; for
				// example, three such ships give 0.15, so fuel use is multiplied by 0.85.
				fuelSaveBonus += 0.05f;
			}
		}
		MutableFleetStatsAPI stats = playerFleet.getStats();
		if (fuelSaveBonus > 0) {
			// The discount is capped at 20%, so four or more fitted ships all give a 0.8
			// multiplier.
			fuelSaveBonus = Math.min(fuelSaveBonus, 0.2f);
			stats.getFuelUseHyperMult().modifyMult("AL_amrefiningfactory", 1f - fuelSaveBonus);
			stats.getFuelUseNormalMult().modifyMult("AL_amrefiningfactory", 1f - fuelSaveBonus);
		} else {
			// Removing the modifier when burn stops, or no fitted ship remains, stops a stale
			// discount from staying on the fleet stats.
			stats.getFuelUseHyperMult().unmodify("AL_amrefiningfactory");
			stats.getFuelUseNormalMult().unmodify("AL_amrefiningfactory");
		}
	}

	private void processCheckOfficer(CampaignFleetAPI playerFleet){
		FleetDataAPI fleetData = playerFleet.getFleetData();
		if (fleetData != null){
			// Iterates a copy because officers are removed from the fleet inside the loop.
			List<OfficerDataAPI> officersCopy = fleetData.getOfficersCopy();
			for (OfficerDataAPI data : officersCopy) {
				PersonAPI officer = data.getPerson();
				// Officers match either by this fixed person id or by carrying the $isKeel memory
				// flag; each match gets its own warning before removal.
				if (officer.getId().equals("BC_ip_keel") || officer.getMemoryWithoutUpdate().contains("$isKeel")){
					MessageIntel intel = new MessageIntel("WARNING - AI DETACHED -", Misc.getNegativeHighlightColor());
					intel.setIcon(officer.getPortraitSprite());
					Global.getSector().getCampaignUI().addMessage(intel, CommMessageAPI.MessageClickAction.FLEET_TAB);
					fleetData.removeOfficer(officer);
				}
			}
		}
	}

	/**
	 * 幽灵拓荒队舰队数据
	 */
	public static class GhostPioneerFleetData{
		/**
		 * Key under which the single shared instance is stored in sector persistent data.
		 */
		private static final String INSTANCE_KEY = "AL_GPF";
		private static final String MEM_GHOST_KEY = "$isGhostPioneerFleet";
		private static final String MEM_TENSHI_KEY = "$isTenshiFleet";

		/**
		 * The fleet from the last successful spawn; isRenewable() uses it to block a second fleet
		 * while this one lives.
		 */
		private CampaignFleetAPI currentFleet;
		private boolean isDestroyedByPlayer = false;
		/**
		 * Counts successful spawns and feeds the name suffix; failed spawns with no market leave
		 * it unchanged.
		 */
		private int regenerateCount;

		/**
		 * Randomised interval of 5 to 15 days between spawn chances.
		 */
		private IntervalUtil regenerateInterval = new IntervalUtil(5, 15);

		public boolean advance(float days) {
			regenerateInterval.advance(days);
			return regenerateInterval.intervalElapsed();
		}

		public boolean isRenewable() {
			// True when nothing has spawned yet or the last fleet is dead.
			return currentFleet == null || !currentFleet.isAlive();
		}

		public void setDestroyedByPlayer(){
			isDestroyedByPlayer = true;
		}

		/**
		 * Reports the player-kill flag; once set, later fleets are built without the special
		 * commander and flagship.
		 */
		public boolean noMoreALSI(){
			return isDestroyedByPlayer;
		}

		public CampaignFleetAPI generateFleet(){
			// Cleared first so a failed spawn leaves the data renewable.
			currentFleet = null;

			MarketAPI marketAPI = findMarket();
			// No approlight market with positive stability means no fleet; the caller ignores the
			// null.
			if (marketAPI == null) return null;

			int minFP = 10;
			int maxFP = 16;
			float marketMod = marketAPI.getStats().getDynamic().getMod(Stats.COMBAT_FLEET_SIZE_MULT).computeEffective(0f);
			// Base points are a random value from 10 to 16, times 8, times the square root of the
			// market's combat fleet-size value. For example, 12 with a value of 1.44 gives 12 * 8
			// * 1.2 = 115.2, which the cast truncates to 115.
			int fp = (int) (MathUtils.getRandomNumberInRange(minFP, maxFP) * 8 * Math.sqrt(marketMod));

			FleetParamsV3 params = new FleetParamsV3(
					marketAPI,
					FleetTypes.PATROL_LARGE,
					fp,
					0f,
					0f,
					0f,
					0f,
					0f,
					0.5f
			);
			params.officerLevelBonus = 3;
			params.officerNumberBonus = 4;
			params.officerNumberMult = 1.5f;
			// The market's fleet-size effect is already applied through the square root above, so
			// the factory is told not to apply it again.
			params.ignoreMarketFleetSizeMult = true;
			params.averageSMods = 3;

			CampaignFleetAPI fleet = FleetFactoryV3.createFleet(params);

			// The custom commander, flagship and extra officer are added only until the player has
			// destroyed this fleet.
			if (!isDestroyedByPlayer) {
				OfficerLevelupPlugin plugin = (OfficerLevelupPlugin) Global.getSettings().getPlugin("officerLevelUp");

				String postId = fleet.getCommander().getPostId();
				String rankId = fleet.getCommander().getRankId();
				PersonAPI Tenshi = Global.getFactory().createPerson();
				Tenshi.setFaction("approlight");
				Tenshi.setPostId(postId);
				Tenshi.setRankId(rankId);
				Tenshi.setPersonality(Personalities.AGGRESSIVE);
				Tenshi.setName(new FullName("Tenshi", "", FullName.Gender.FEMALE));
				Tenshi.setPortraitSprite(SpriteUtils.getSpriteName("portraits", "portraits_Tenshi"));
				Tenshi.setGender(FullName.Gender.FEMALE);
				// Sets XP to what the plugin reports as the max level for this person; the skill
				// levels below are then set explicitly.
				Tenshi.getStats().addXP(plugin.getXPForLevel(plugin.getMaxLevel(Tenshi)));
				Tenshi.getStats().setSkillLevel(Skills.HELMSMANSHIP, 2);
				Tenshi.getStats().setSkillLevel(Skills.TARGET_ANALYSIS, 2);
				Tenshi.getStats().setSkillLevel(Skills.IMPACT_MITIGATION, 2);
				Tenshi.getStats().setSkillLevel(Skills.GUNNERY_IMPLANTS, 2);
				Tenshi.getStats().setSkillLevel(Skills.DAMAGE_CONTROL, 2);
				Tenshi.getStats().setSkillLevel(Skills.POINT_DEFENSE, 2);
				Tenshi.getStats().setSkillLevel(Skills.ENERGY_WEAPON_MASTERY, 2);
				Tenshi.getStats().setSkipRefresh(false);
				// Skip-refresh is cleared and effects refreshed so the new skills take effect on
				// the person.
				Tenshi.getStats().refreshCharacterStatsEffects();
				// Marks the commander as already checked, so AL_OriginemCloneManager's fleet-spawn
				// roll never turns it into a clone.
				AL_OriginemCloneManager.tagIrreplaceable(Tenshi);

				// The generated commander's post and rank were copied above before being replaced
				// here.
				fleet.setCommander(Tenshi);
				FleetMemberAPI scortFlagship = Global.getFactory().createFleetMember(FleetMemberType.SHIP, "AL_scholar_i_Tenshi");
				scortFlagship.getRepairTracker().setCR(1);
				scortFlagship.setCaptain(Tenshi);
				scortFlagship.setShipName("Cruise Chaser");
				fleet.getFleetData().addFleetMember(scortFlagship);
				// Full combat readiness, and made flagship so the custom commander leads from this
				// ship.
				fleet.getFleetData().setFlagship(scortFlagship);

				// The second officer and ship are only added when ModConfig reports the optional
				// content present.
				if (ModConfig.isPlusExists()) {
					PersonAPI Red = Global.getFactory().createPerson();
					Red.setFaction("approlight");
					Red.getName().setFirst("Red");
					Red.getName().setLast("");
					Red.getName().setGender(FullName.Gender.FEMALE);
					Red.setPortraitSprite("graphics/portraits/special/portraits_Red.png");
					Red.setPersonality(Personalities.AGGRESSIVE);
					Red.getStats().addXP(plugin.getXPForLevel(plugin.getMaxLevel(Tenshi)));
					Red.getStats().setSkillLevel(Skills.HELMSMANSHIP, 2);
					Red.getStats().setSkillLevel(Skills.TARGET_ANALYSIS, 2);
					Red.getStats().setSkillLevel(Skills.IMPACT_MITIGATION, 2);
					Red.getStats().setSkillLevel(Skills.GUNNERY_IMPLANTS, 1);
					Red.getStats().setSkillLevel(Skills.DAMAGE_CONTROL, 1);
					Red.getStats().setSkillLevel(Skills.ENERGY_WEAPON_MASTERY, 1);
					Red.getStats().setSkipRefresh(false);
					Red.getStats().refreshCharacterStatsEffects();
					// Also excluded from clone replacement.
					AL_OriginemCloneManager.tagIrreplaceable(Red);

					FleetMemberAPI RedShip = Global.getFactory().createFleetMember(FleetMemberType.SHIP, "AL_yingloong_Red");
					RedShip.getRepairTracker().setCR(1);
					RedShip.setCaptain(Red);
					RedShip.setShipName("Brute Justice");
					fleet.getFleetData().addFleetMember(RedShip);
					fleet.getFleetData().addOfficer(Red);
				}

				// Commander skills are rolled with the params' random source after the commander
				// swap, so they belong to the new commander.
				FleetFactoryV3.addCommanderSkills(Tenshi, fleet, params.random);
				fleet.getFleetData().sort();
				// Sorting and syncing make the hand-added ships and officers show in the fleet
				// before it spawns.
				fleet.forceSync();

				fleet.getMemoryWithoutUpdate().set(MEM_TENSHI_KEY, true);
				// These memory flags mark the fleet; MEM_TENSHI_KEY is set only on fleets that
				// carry the custom commander.
				fleet.getMemoryWithoutUpdate().set("$nex_noKeepSMods", true);
			}

			String number;
			// Counts from 1 to 3999 are shown as Roman numerals and all others as digits. The
			// first spawn, at count 0, is named "... Re.0" and the next "... Re.I".
			if (regenerateCount < 1 || regenerateCount > 3999) {
				number = String.valueOf(regenerateCount);
			}else {
				number = Global.getSettings().getRoman(regenerateCount);
			}
			String name = Constants.fleet_i18n.get("ghostPioneer") + " Re." + number;
			// Set on every spawned fleet, whether or not it has the custom commander;
			// isGhostPioneer() tests it.
			fleet.getMemoryWithoutUpdate().set(MEM_GHOST_KEY, true);
			fleet.setName(name);

			marketAPI.getContainingLocation().spawnFleet(marketAPI.getPrimaryEntity(), 0, 0, fleet);
			// Patrols the market's system for 10000 days, long enough to last until destroyed in
			// ordinary play.
			fleet.addAssignment(FleetAssignment.PATROL_SYSTEM, marketAPI.getPrimaryEntity(), 10000f);

			// Stored before the counter rises, so the name used this spawn's number.
			currentFleet = fleet;
			regenerateCount++;

			return currentFleet;
		}

		private MarketAPI findMarket() {
			WeightedRandomPicker<MarketAPI> picker = new WeightedRandomPicker<>();
			for (MarketAPI market : Global.getSector().getEconomy().getMarketsCopy()) {
				if (market.getFactionId().equals("approlight")) {
					// Weighting by stability makes stable markets likelier hosts; a market with
					// zero stability gets zero weight.
					picker.add(market, market.getStabilityValue());
				}
			}
			// Returns null when no approlight market was added.
			return picker.pick();
		}

		public static boolean isGhostPioneer(CampaignFleetAPI fleet){
			return fleet.getMemoryWithoutUpdate().contains(MEM_GHOST_KEY);
		}

		public static GhostPioneerFleetData getInstance(){
			// Lazily creates the shared instance and stores it, so all callers and later saves see
			// the same object.
			GhostPioneerFleetData fleetData = (GhostPioneerFleetData) Global.getSector().getPersistentData().get(INSTANCE_KEY);
			if (fleetData == null) {
				fleetData = new GhostPioneerFleetData();
				Global.getSector().getPersistentData().put(INSTANCE_KEY, fleetData);
			}
			return fleetData;
		}
	}

}
