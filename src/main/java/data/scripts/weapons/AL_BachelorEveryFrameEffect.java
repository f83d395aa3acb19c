/*
 * Each frame, fades the weapon's animation with its ship system's effect level; when the ship is
 * missing or dead it hides the animation, rewinds it to frame 0, pauses it and sets stop.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

public class AL_BachelorEveryFrameEffect implements EveryFrameWeaponEffectPlugin {
    /**
     * Set once the ship is gone; the early return needs it together with a null engine.
     */
    boolean stop = false;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine == null && stop) {
            return;
        }

        ShipAPI s = weapon.getShip();

        if (s == null || !s.isAlive()) {
            AnimationAPI a = weapon.getAnimation();
            a.setAlphaMult(0);
            a.setFrame(0);
            a.pause();
            stop = true;
            return;
        }

        AnimationAPI a = weapon.getAnimation();

        // With two or fewer frames, frame 1 is held.
        if (a.getNumFrames() <= 2) {
            a.setFrame(1);
        }

        // Effect level 0 makes the animation invisible and 1 shows it fully.
        a.setAlphaMult(s.getSystem().getEffectLevel());
    }
}
