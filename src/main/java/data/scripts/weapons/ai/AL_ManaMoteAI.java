/*
 * Steers a missile into a circling path around the ship that launched it. Each frame, unless the
 * missile is fizzling, it sets the velocity 80 degrees off the bearing to the source. It then
 * turns the facing toward that heading and keeps the engine glow shown and fading to fadeToColor,
 * with a contrail at 20% brightness.
 */
package data.scripts.weapons.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;

public class AL_ManaMoteAI implements MissileAIPlugin
{

    public static final String MANA_COLOR_KEY = "AL_mana_mote_color";
	protected MissileAPI missile;
	protected Color fadeToColor,contrailColor;

	public AL_ManaMoteAI(MissileAPI missile, Color fadeToColor)
	{
		this.missile = missile;
		this.fadeToColor = fadeToColor;
		// The contrail is the same hue with its color channels scaled to 20%.
		this.contrailColor = Misc.scaleColorOnly(fadeToColor, 0.2f);
	}
	@Override
	public void advance(float amount)
	{
		if (missile.isFizzling())
		{
			return;
		}
		ShipAPI sourceShip = missile.getSource();
		// Without a source ship there is nothing to orbit, so the missile gets no commands.
		if(sourceShip!=null){
			float currentFacing = missile.getFacing();
			// Adding 80 degrees to the bearing toward the source gives a heading that is nearly
			// tangent to it with a small inward part, so the missile circles the ship.
			float dir=MathUtils.clampAngle(VectorUtils.getAngle(missile.getLocation(), sourceShip.getLocation())+80f);  
			Global.getCombatEngine().headInDirectionWithoutTurning(missile,dir,10000f);
			float turnAngle = MathUtils.getShortestRotation(currentFacing, dir);  
			
			// A 5-degree dead zone stops the missile from swinging left and right once it is lined
			// up.
			if (Math.abs(turnAngle) > 5f) {  
				if (turnAngle > 0) {  
					missile.giveCommand(ShipCommand.TURN_LEFT);  
				} else {  
					missile.giveCommand(ShipCommand.TURN_RIGHT);  
				}  
			} 

			ShipEngineControllerAPI controller = missile.getEngineController();
			controller.forceShowAccelerating();
			controller.fadeToOtherColor(MANA_COLOR_KEY, fadeToColor, contrailColor, 1f, 1f);
		}
	}
}
