/*
 * Ship system that, on reaching full effect, restores hull and armor from a per-ship snapshot.
 * ParsecData, fetched from DataUtils with CREATOR, keeps a rolling list of snapshots that its
 * advance method records every 0.1 s, holding at most 10. recover reads the oldest kept snapshot,
 * which with a full list is about 1 s old. recover does nothing until advance has stored a
 * snapshot.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.AL.DataUtils;

import java.util.LinkedList;

public class AL_ParsecDisplacerStats extends BaseShipSystemScript {
	/**
	 * Limits recovery to once per activation and is reset in unapply.
	 */
	private boolean isDone = false;

	@Override
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
		ShipAPI ship = (ShipAPI) stats.getEntity();
		if (ship != null) {
			// Recovery needs effectLevel to be exactly 1.
			if (effectLevel == 1 && !isDone) {
				isDone = true;
				ParsecData data = DataUtils.getData(ParsecData.CREATOR, ship);
				data.recover(ship);
			}
		}
	}

	@Override
	public void unapply(MutableShipStatsAPI stats, String id) {
		isDone = false;
		ShipAPI ship = (ShipAPI) stats.getEntity();
		if (ship != null) {
			ParsecData data = DataUtils.getData(ParsecData.CREATOR, ship);
		}
	}

	public static class ParsecData {
		public static final DataUtils.CustomDataCreator<ParsecData> CREATOR = new DataUtils.BaseCustomDataCreator<>() {
			@Override
			public ParsecData create(ShipAPI ship) {
				return new ParsecData();
			}
		};
		/**
		 * A 0.1 s interval with 10 kept snapshots spans about 10 × 0.1 = 1 s.
		 */
		private IntervalUtil recordInterval = new IntervalUtil(0.1f, 0.1f);
		private LinkedList<HealthData> healthRecorder = new LinkedList<>();

		public ParsecData() {

		}

		public void advance(ShipAPI ship, float amount) {
			recordInterval.advance(amount);

			if (recordInterval.intervalElapsed()) {
				float[][] grid = ship.getArmorGrid().getGrid();
				// The grid is copied row by row, so the snapshot holds its own arrays rather than
				// the ship's current ones.
				float[][] grid2 = new float[grid.length][];

				HealthData data = new HealthData();
				data.hp = ship.getHitpoints();
				for (int i = 0; i < grid.length; i++) {
					grid2[i] = new float[grid[i].length];
					System.arraycopy(grid[i], 0, grid2[i], 0, grid[i].length);
				}
				data.armorGrid = grid2;
				// offer appends the newest snapshot at the tail, and pop drops the head, which is
				// the oldest.
				healthRecorder.offer(data);
			}

			// Keep only the last 10 snapshots.
			if (healthRecorder.size() > 10) healthRecorder.pop();
		}

		// Restores hull and armor from the oldest kept snapshot, never lowering them.
		public void recover(ShipAPI ship) {
			// peek returns the oldest snapshot, and its armor grid is indexed with the current
			// grid's dimensions.
			HealthData data = healthRecorder.peek();
			if (data != null) {
				if (ship.getHitpoints() < data.hp)
					ship.setHitpoints(data.hp);
				float[][] grid = ship.getArmorGrid().getGrid();
				for (int i = 0; i < grid.length; i++)
					for (int j = 0; j < grid[i].length; j++)
						if (grid[i][j] <= data.armorGrid[i][j])
							ship.getArmorGrid().setArmorValue(i, j, data.armorGrid[i][j]);
				// The ship is resynced after direct armor edits so its state and weapon decals
				// match the new grid.
				ship.syncWithArmorGridState();
				ship.syncWeaponDecalsWithArmorDamage();
			}
		}

		private static class HealthData {
			private float hp;
			private float[][] armorGrid;
		}
	}
}
