/*
 * Keeps one flagship fleet for the "bladeofconviction" faction in play, led by a fixed person,
 * keel, who is created once and reused. Each time the 15–30 day spawn interval elapses, a lost
 * fleet is replaced by a new one at findBestPlace, and a living one has its escorts regenerated. A
 * separate 1–2 day check watches for the fleet's loss; it then sends 2 or 3 fleets out from the
 * chaos crack, once per loss. A memory flag on the crack limits that wave, and generateKeelFleet
 * clears the flag again. The fields keel, keelFleet and spawnTimes carry this state between ticks.
 */
package data.scripts.campaign.boc;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.ids.Ranks;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.thoughtworks.xstream.XStream;

import data.scripts.campaign.AL_ChaosCrackFleetManager;
import data.scripts.campaign.AL_FleetFactory;
import data.scripts.campaign.il.IL_FleetFactory;
import data.scripts.utils.AL.CampaignUtils;
import data.scripts.utils.AL.visual.SpriteUtils;
import data.scripts.world.systems.Agustin;

import java.util.List;

import org.lazywizard.lazylib.MathUtils;

public class BC_FactionManager implements EveryFrameScript {
	
	public static final String KEEL_ID = "BC_ip_keel";
	
	private PersonAPI keel;
	
	private CampaignFleetAPI keelFleet;
	/**
	 * Counts fleets generated so far. Only the first spawn (0) adds the dedicated boss hull; later
	 * spawns put keel in command of whatever flagship the generator produced.
	 */
	private int spawnTimes = 0;

	
	/**
	 * The constructor forces this elapsed, so the first advance runs a spawn check at once instead
	 * of waiting 15–30 days.
	 */
	private IntervalUtil spawnChecker = new IntervalUtil(
			15f,
			30f);

	/**
	 * This field is transient, so it is not saved. Field initializers do not run when XStream
	 * restores the object, so readResolve rebuilds the field after loading. The null check in
	 * advance covers the case where it is still missing.
	 */
	private transient IntervalUtil keelDieChecker = new IntervalUtil(1f, 2f);
	Object readResolve() {
		keelDieChecker = new IntervalUtil(1f, 2f);
		return this;
	}

	public static final String MEM_IL_ATTACK_AL_FLAG = "$IL_attackAL";
	public static final String MEM_IS_HIGGS_FLEET = "$isHiggsFleet";
	
	public BC_FactionManager() {
		spawnChecker.forceIntervalElapsed();
	}
	
	private void resetKeelCharacter() {
		// The person is built and registered only once. Faction and the "$isKeel" flag are set
		// again on every call, so a reused person still has them.
		if (keel == null) {
			keel = Global.getFactory().createPerson();
			keel.setId(KEEL_ID);
			keel.getStats().setLevel(10);
			keel.setRankId(null);
			keel.setPostId(Ranks.POST_FACTION_LEADER);
			keel.setPersonality("steady");
			keel.setName(new FullName("Keel", "", FullName.Gender.FEMALE));
			String portraitId = "portraits_Keel";
			keel.setPortraitSprite(SpriteUtils.getSpriteName("portraits", portraitId));

			CampaignUtils.gainAllCombatSkills(keel);

			keel.getStats().setSkillLevel("AL_convictionfirewall", 2f);
			keel.getStats().setSkipRefresh(false);
			keel.getStats().refreshCharacterStatsEffects();
			Global.getSector().getImportantPeople().addPerson(keel);

		}
		keel.setFaction("bladeofconviction");
		keel.getMemoryWithoutUpdate().set("$isKeel", true);
	}
	
	public boolean isDone() {
		return false;
	}

	public boolean runWhilePaused() {
		return false;
	}

	public void advance(float amount) {
		
		// Intervals count campaign days, not real seconds. Because runWhilePaused is false, paused
		// time never counts.
		float days = Global.getSector().getClock().convertToDays(amount);
		spawnChecker.advance(days);

		if (spawnChecker.intervalElapsed()) {
			
			if (isKeelFleetExpired()) {
				resetKeelCharacter();
				
				SectorEntityToken bestPlace = findBestPlace();
				// If no place is found, keelFleet keeps its old value and stays expired, so the
				// next interval tries again.
				if (bestPlace != null)
					keelFleet = generateKeelFleet(bestPlace);
			}
			else {
				updateKeelFleet();
			}
		}

		if (keelDieChecker != null) {
			keelDieChecker.advance(days);
			// Fires only while no living fleet exists. The flag on the crack stops a second wave
			// until a new fleet spawns and clears it.
			if (keelDieChecker.intervalElapsed() && isKeelFleetExpired()) {

				SectorEntityToken chaosCrack = Agustin.getChaosCrack();
				if (chaosCrack != null && !chaosCrack.getMemoryWithoutUpdate().contains(MEM_IL_ATTACK_AL_FLAG)) {
					chaosCrack.getMemoryWithoutUpdate().set(MEM_IL_ATTACK_AL_FLAG, true);
					spawnILAttackFleet(chaosCrack);
				}
			}
		}
	}

	private CampaignFleetAPI generateKeelFleet(SectorEntityToken spawnLocation) {
		// "TEMP" is only a placeholder name; the name is replaced just below by the boss hull's
		// name, or by "Higgs".
		CampaignFleetAPI fleet = IL_FleetFactory.generateImmortalLightFleet
				("TEMP", "bladeofconviction", 40, 2f);
		AL_FleetFactory.addBladeOfConvictionConfig(fleet);
		
		ShipHullSpecAPI flagshipSpec = Global.getSettings().getHullSpec("AL_boss_higgs");
		if (flagshipSpec != null) fleet.setName(flagshipSpec.getHullName());
		else fleet.setName("Higgs"); 

		if (spawnTimes == 0) {
			FleetMemberAPI higgs = Global.getFactory().createFleetMember
					(FleetMemberType.SHIP, "AL_boss_higgs_Standard");
			higgs.setShipName("Keel");
			higgs.getRepairTracker().setCR(1f);
			higgs.setCaptain(keel);
			fleet.setCommander(keel);
			fleet.getFleetData().addFleetMember(higgs);
			fleet.getFleetData().setFlagship(higgs);
		} else {
			fleet.setCommander(keel);
			if (fleet.getFlagship() != null)
				fleet.getFlagship().setCaptain(keel);
		}

		fleet.getFleetData().sort();
		fleet.forceSync();
		
		fleet.getMemoryWithoutUpdate().set(MEM_IS_HIGGS_FLEET, true);
		// Removing this key lets the fleet's AI make jumps.
		fleet.getMemoryWithoutUpdate().unset("$cfai_noJump");
		
		spawnLocation.getContainingLocation().spawnFleet(spawnLocation,
				100f, 100f, fleet);
		// At 10,000,000 days the orbit order does not run out during play, so the fleet stays at
		// its spawn point.
		fleet.addAssignment(FleetAssignment.ORBIT_PASSIVE, spawnLocation, 10000000f);
		fleet.setFaction("bladeofconviction", true);
		fleet.setTransponderOn(false);
		// The attached BC_FleetManager spawns the periodic raids on the crack for as long as this
		// fleet lives.
		fleet.addScript(new BC_FleetManager(fleet));


		SectorEntityToken chaosCrack = Agustin.getChaosCrack();
		if (chaosCrack != null) {
			// Clears the wave flag so that the next loss of this fleet can trigger another attack
			// wave.
			chaosCrack.getMemoryWithoutUpdate().unset(MEM_IL_ATTACK_AL_FLAG);
		}
		

		spawnTimes++;

		return fleet;
	}
	
	public void updateKeelFleet() {
		// Members are never swapped during a battle. The refresh waits for the next interval
		// instead.
		if (keelFleet.getBattle() != null)
			return;

		CampaignFleetAPI fleetCopy = IL_FleetFactory.generateImmortalLightFleet
				("TEMP", "bladeofconviction", 40, 2f);

		// clear everything except the Higgs flagship
		for (FleetMemberAPI member : keelFleet.getFleetData().getMembersListCopy()) {
			// Keeps the flagship and any hull whose ID starts with the Higgs prefix. All other
			// ships are dropped, and the new members are added with their flagship flag cleared,
			// so the old flagship keeps its role.
			if (member.isFlagship() || member.getHullSpec().getHullId().startsWith("AL_boss_higgs"))
				continue;

			keelFleet.getFleetData().removeFleetMember(member);
		}
		for (FleetMemberAPI member : fleetCopy.getFleetData().getMembersListCopy()) {
			member.setFlagship(false);
			keelFleet.getFleetData().addFleetMember(member);
		}
		
		keelFleet.forceSync();
	}

	private void spawnILAttackFleet(SectorEntityToken spawnLocation) {
		
		// Picks a fleet count of 2 or 3.
		int lightFleetNum = MathUtils.getRandomNumberInRange(2, 3);
		WeightedRandomPicker<SectorEntityToken> randomPicker = new WeightedRandomPicker<>();
		for (SectorEntityToken entity : spawnLocation.getContainingLocation().getAllEntities()) {
			MarketAPI market = entity.getMarket();
			// Targets are visible, real markets owned by "approlight" in the crack's location.
			// pick does not remove an entry, so several fleets can head for the same market.
			if (market != null && !market.isHidden() && !market.isPlanetConditionMarketOnly() && market.getFactionId().contentEquals("approlight"))
				randomPicker.add(entity);
		}

		for (int i = 0; i < lightFleetNum; i++) {
			CampaignFleetAPI fleet = IL_FleetFactory.generateImmortalLightFleet
					(AL_ChaosCrackFleetManager.getRandomILFleetName(), 10f);
			spawnLocation.getContainingLocation().spawnFleet
					(spawnLocation, 0, 0, fleet);

			// If there are no such markets, the fleet orbits the crack aggressively instead.
			if (randomPicker.isEmpty()) 
				fleet.addAssignment(FleetAssignment.ORBIT_AGGRESSIVE, spawnLocation, 10000f);
			else {
				SectorEntityToken dest = randomPicker.pick();
				fleet.addAssignment(FleetAssignment.GO_TO_LOCATION, dest, 10000f);
			}
		}
	}
	
	public static boolean isHiggsFleet(CampaignFleetAPI fleet) {
		return fleet.getMemoryWithoutUpdate().is(MEM_IS_HIGGS_FLEET, true);
	}
	
	public boolean isKeelFleetExpired() {
		// Counts as expired when no fleet was ever spawned, when the fleet is empty, or when it is
		// no longer alive.
		return keelFleet == null || keelFleet.isEmpty() || !keelFleet.isAlive();
	}
	
	public SectorEntityToken findBestPlace() {

		StarSystemAPI agustin = Agustin.getALSystem();
		if (agustin != null) {
			// When the "seker" entity exists, it is always the spawn point, and the weighted
			// search below is skipped.
			SectorEntityToken seker = agustin.getEntityById("seker");
			if (seker != null) {
				return seker;
			}
		}
		
		WeightedRandomPicker<SectorEntityToken> candidates = new WeightedRandomPicker<>();
		
		for (StarSystemAPI system : Global.getSector().getStarSystems()) {
			if (system.hasTag("theme_core")) continue;
			if (system.isNebula()) continue;
			
			// systems closer to the sector center are preferred
			float weight = 30f - system.getLocation().length() / Misc.getUnitsPerLightYear();
			weight = Math.max(5f, weight);
			
			for (PlanetAPI planet : system.getPlanets()) {
				if (planet.isStar()) continue;
				
				candidates.add(planet, weight);
			}
		}
		
		// Returns null when no candidate planet was added.
		return candidates.pick();
	}

	public static void confirmXStream(XStream x) {
		// Registers a short alias, so the saved data uses "BC_FM" instead of the full class name.
		x.alias("BC_FM", BC_FactionManager.class);
	}

}
