package data.scripts.utils.AL.structure.everyframe;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;

/**
 * Hooks for one combat frame in three stages around the per-ship pass. Work that needs every ship
 * already advanced this frame belongs in advanceAfterThroughoutShips.
 */
public interface RunScriptInCombatPlugin{
	/**
	 * Called once to initialise the plugin.
	 * @param engine the combat engine API
	 */
	void init(CombatEngineAPI engine);

	/**
	 * Called before advancing any ship
	 * @param engine the combat engine API
	 * @param amount the time elapsed since last frame
	 */
	void advanceBeforeThroughoutShips(CombatEngineAPI engine, float amount);

	/**
	 * Called when advancing each ship
	 * @param engine the combat engine API
	 * @param ship the ship being advanced
	 * @param amount the time elapsed since last frame
	 */
	void advanceThroughoutShips(CombatEngineAPI engine, ShipAPI ship, float amount);

	/**
	 * Called after advancing every ship
	 * @param engine the combat engine API
	 * @param amount the time elapsed since last frame
	 */
	void advanceAfterThroughoutShips(CombatEngineAPI engine, float amount);
}
