/*
 * Runs on one flagship fleet and spawns raids on the chaos crack until that fleet dies. Each time
 * the 15–30 day interval elapses, it spawns one to three pairs of fleets. In each pair, a
 * "bladeofconviction" fleet starts near the flagship, attacks and then orbits the crack, and
 * returns to the flagship to despawn. The other fleet of the pair is an "immortallight" defender
 * placed at the crack.
 */
package data.scripts.campaign.boc;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.campaign.AL_ChaosCrackFleetManager;
import data.scripts.campaign.AL_FleetFactory;
import data.scripts.campaign.il.IL_FleetFactory;
import data.scripts.utils.AL.ModConfig;
import data.scripts.world.systems.Agustin;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class BC_FleetManager implements EveryFrameScript {

	private IntervalUtil raiseCombatInterval = new IntervalUtil(
			15f,
			30f);

	private SectorEntityToken higgsFleet;

	public BC_FleetManager(SectorEntityToken fleet) {
		higgsFleet = fleet;
		// Forcing the interval elapsed makes the first batch spawn on the first advance.
		raiseCombatInterval.forceIntervalElapsed();
	}

	public boolean isDone() {
		return !higgsFleet.isAlive();
	}

	public boolean runWhilePaused() {
		return false;
	}

	public void advance(float amount) {

		float days = Global.getSector().getClock().convertToDays(amount);
		// Worked example: with an encounter rate of 2, days pass twice as fast for this timer, so
		// raids come about twice as often. A rate of 0 stops raids entirely.
		raiseCombatInterval.advance(days * ModConfig.getBOCEncounterRate());

		if (raiseCombatInterval.intervalElapsed()) {
			SectorEntityToken chaosCrack = Agustin.getChaosCrack();

			// The elapsed interval has already been used up, so with no crack the next attempt
			// waits a full interval.
			if (chaosCrack == null) return;

			int lightFleetNum = MathUtils.getRandomNumberInRange(1, 3);

			for (int i = 0; i < lightFleetNum; i++) {
				CampaignFleetAPI fleet = IL_FleetFactory.generateImmortalLightFleet("TEMP",
						"bladeofconviction", IL_FleetFactory.getILCurDifficulty(), 0.9f);
				AL_FleetFactory.addBladeOfConvictionConfig(fleet);
				fleet.setFaction("bladeofconviction", true);
				fleet.setName(fleet.getFaction().getFleetTypeName("patrolLarge"));
				// Orders run in sequence: 15 days attacking, 15 days orbiting, then the trip back
				// to the flagship to despawn.
				fleet.addAssignment(FleetAssignment.ATTACK_LOCATION, chaosCrack, 15f);
				fleet.addAssignment(FleetAssignment.ORBIT_AGGRESSIVE, chaosCrack, 15f);
				fleet.addAssignment(FleetAssignment.GO_TO_LOCATION_AND_DESPAWN, higgsFleet, 100000f);

				// Each fleet spawns at a random offset of up to 100 units from its anchor, so the
				// fleets in a batch do not stack on one point.
				Vector2f spawnLoc = MathUtils.getRandomPointInCircle(null, 100f);
				higgsFleet.getContainingLocation().spawnFleet(higgsFleet, spawnLoc.x, spawnLoc.y, fleet);

				// Immortal Light fleet defending the chaos crack
				fleet = IL_FleetFactory.generateImmortalLightFleet(AL_ChaosCrackFleetManager.getRandomILFleetName(), 1f);
				fleet.setFaction("immortallight", true);
				fleet.addAssignment(FleetAssignment.DEFEND_LOCATION, chaosCrack, 15f);
				fleet.addAssignment(FleetAssignment.GO_TO_LOCATION_AND_DESPAWN, chaosCrack, 100000f);

				spawnLoc = MathUtils.getRandomPointInCircle(null, 100f);
				chaosCrack.getContainingLocation().spawnFleet(chaosCrack, spawnLoc.x, spawnLoc.y, fleet);
			}

		}
	}
}
