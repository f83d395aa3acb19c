/*
 * Each frame, while the system is idle, off cooldown and has charges, checks the ship that
 * AL_FluxTransferArrayStats reports as the current target. It compares own transferable flux and
 * the fleetmate's flux and dissipation against the fleetmate's capacity, and fires the system when
 * any one check passes.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.FluxTrackerAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;

import data.shipsystems.scripts.AL_FluxTransferArrayStats;

import org.lwjgl.util.vector.Vector2f;

public class AL_FluxTransferArrayAI implements ShipSystemAIScript{
    private ShipAPI ship;
    private ShipwideAIFlags flags;
    private CombatEngineAPI engine;
    private ShipSystemAPI system;
    
    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.flags = flags;
        this.engine = engine;
        this.system = system;
    }

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        if(system.isCoolingDown() || system.isActive() || system.getAmmo() == 0){
            return;
        }
        ShipAPI fleetmate = AL_FluxTransferArrayStats.getCurrentTarget(ship);
        if(fleetmate != null){
            FluxTrackerAPI self = ship.getFluxTracker();
            FluxTrackerAPI theirs = fleetmate.getFluxTracker();
            // Effective dissipation is multiplied by 1 - shield upkeep multiplier while the
            // fleetmate's shield is on. An upkeep multiplier of 1 makes it zero.
            float dissipation = fleetmate.getMutableStats().getFluxDissipation().getModifiedValue();
            if(fleetmate.getShield() != null && fleetmate.getShield().isOn()){
                dissipation *= 1-fleetmate.getMutableStats().getShieldUpkeepMult().getModifiedValue();
            }
            // Capped at 67% of own max flux. For example, 8000 current flux against a 10000
            // maximum gives 6700.
            float flux2TransferMax = Math.min(self.getCurrFlux(), self.getMaxFlux()*0.01f*67f);
            // Fires if that amount plus the fleetmate's flux, less half its dissipation, would
            // exceed the fleetmate's maximum.
            if(flux2TransferMax + theirs.getCurrFlux() - dissipation*.5f > theirs.getMaxFlux()){
                ship.useSystem();
            }
            // With more than two charges, own flux above 20% is enough to fire.
            if(system.getAmmo() > 2 && self.getCurrFlux() > self.getMaxFlux()*0.2f){
                ship.useSystem();
            }
            if(system.getAmmo() > 1){
                // With two or more charges, fires if twice the transferable amount plus the
                // fleetmate's flux and 1.5 × dissipation exceeds its maximum. Failing that, it
                // fires when own flux is at least 75%.
                if(flux2TransferMax*2 + theirs.getCurrFlux() + dissipation*1.5f > theirs.getMaxFlux()){
                    ship.useSystem();
                }else if(self.getFluxLevel() >= .75f){
                    ship.useSystem();
                }
            }
        }
    }
}
