/*
 * Every 0.75–1.5 s, scores whether the system should be running, starting from 10 and adjusting by
 * AI flags. useSystem is called to turn the system on when the score is above 4 and an enemy is
 * near, or off when the score is 4 or less and the system is active.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.util.IntervalUtil;

import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_BattleModeAI implements ShipSystemAIScript {
    private final IntervalUtil tracker = new IntervalUtil(.75f, 1.5f);
    private CombatEngineAPI engine;
    private ShipwideAIFlags flags;
    private ShipAPI ship;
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
        if(engine.isPaused()){
            return;
        }
        tracker.advance(amount);
        if(!tracker.intervalElapsed()){
            return;
        }
        if (!AIUtils.canUseSystemThisFrame(ship)){
            return;
        }
        float use = 10;
        // Near means any enemy within eight collision radii.
        boolean nearby = !AIUtils.getNearbyEnemies(ship, ship.getCollisionRadius()*8).isEmpty();
        if(flags.hasFlag(ShipwideAIFlags.AIFlags.RUN_QUICKLY)){
            use-=3;
        }else if(flags.hasFlag(ShipwideAIFlags.AIFlags.PURSUING)){
            use+=6;
        }
        if(flags.hasFlag(ShipwideAIFlags.AIFlags.NEEDS_HELP)){
            use-=3;
        }
        if(flags.hasFlag(ShipwideAIFlags.AIFlags.BACK_OFF)){
            // Worked scores: base 10 with back-off gives 5, which turns the system on. Run-quickly
            // plus needs-help gives 4, which turns it off. Pursuing plus back-off gives 8.
            use*=.5f;
        }
        if(use>4){
            if(!system.isActive() && nearby){
                ship.useSystem();
            }
        }else if(system.isActive()){
            ship.useSystem();
        }
    }
}
