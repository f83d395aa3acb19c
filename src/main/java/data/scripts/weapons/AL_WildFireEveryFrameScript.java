/*
 * Builds up a per-weapon progress value while the weapon fires or charges, and drains it when the
 * weapon sits idle. Progress shortens the refire delay and, through a range listener attached to
 * the ship, adds up to 100 flat base range. The listener reads progress back from each weapon's
 * own effect plugin.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.WeaponBaseRangeModifier;

import data.scripts.utils.AL.advanced.MyEveryFrameWeaponPlugin;

public class AL_WildFireEveryFrameScript extends MyEveryFrameWeaponPlugin{
    
    private float progress,bounceBackElapsed;
    
    public AL_WildFireEveryFrameScript(){
        progress=bounceBackElapsed=0f;
    }
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if(engine.isPaused())
            return;
        
        ShipAPI s=weapon.getShip();
        if(s==null)
            return;
        
        // The class check stops a ship with several of these weapons from collecting one listener
        // per weapon.
        if(!s.hasListenerOfClass(WildFireListener.class)){
            s.addListener(new WildFireListener());
        }
        
        if(weapon.isFiring() || weapon.getChargeLevel()>0){
            // At 0.25 per second, progress needs 4 s of firing to fill; after 0.5 s idle it drains
            // at 1 per second.
            progress+=0.25f*amount;
            bounceBackElapsed=0f;
        }else{
            bounceBackElapsed+=amount;
            if(bounceBackElapsed>0.5f)
                progress-=amount;
        }
        if(progress>1f){
            progress=1f;
        }else if(progress<0f){
            progress=0f;
        }
        // The refire delay is cooldown times (2 - progress): double at progress 0, 1.5 times at
        // 0.5, and plain cooldown at 1.
        final float leftProgress=1f-progress;
        if(leftProgress>0)
            weapon.setRefireDelay(weapon.getCooldown()*(1f+leftProgress));
        else
            weapon.setRefireDelay(weapon.getCooldown());
        
    }
    
    public float getProgress(){
        return progress;
    }
    
    private static class WildFireListener implements WeaponBaseRangeModifier{

        @Override
        public float getWeaponBaseRangePercentMod(ShipAPI ship, WeaponAPI weapon) {
            return 0f;
        }

        @Override
        public float getWeaponBaseRangeMultMod(ShipAPI ship, WeaponAPI weapon) {
            return 1f;
        }

        @Override
        public float getWeaponBaseRangeFlatMod(ShipAPI ship, WeaponAPI weapon) {
            if(weapon.getId().startsWith("AL_protoncollider") || weapon.getId().startsWith("AL_wildfire")){
                // Weapons matching these prefixes must use this plugin for the cast to succeed;
                // progress 0.5 adds 50 range.
                return ((AL_WildFireEveryFrameScript)weapon.getEffectPlugin()).getProgress()*100f;
            }
            return 0;
        }
        
    }
    
}
