/*
 * Polls the owning ship on every unpaused frame rather than waiting for an event. The weapon
 * animation therefore turns invisible on the first frame the ship reports hulk or piece status,
 * unless the engine is missing or the stop flag is set.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

/**
 * Hides the weapon's animation once its ship becomes a hulk or a piece.
 */
public class AL_isHulkCheck implements EveryFrameWeaponEffectPlugin {
    boolean stop;

    public AL_isHulkCheck(){
        stop=false;
    }
    
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null || engine.isPaused() || stop) {
            return;
        }
        
        ShipAPI s = weapon.getShip();
        if (s != null){
            if (s.isHulk() || s.isPiece()) {
                weapon.getAnimation().setAlphaMult(0f);
            }
        }
    }
}
