// Stand-in for the game engine's damage result: what one hit did to shields, armor and hull.
package standin;

import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

public class DamageResult implements ApplyDamageResultAPI {
    public float damageToHull, damageToShields, totalDamageToArmor, emp;
    /** Whether the hit landed on the raised shield. */
    public boolean shieldHit;

    @Override public float getDamageToHull() { return damageToHull; }
    @Override public float getDamageToShields() { return damageToShields; }
    @Override public float getTotalDamageToArmor() { return totalDamageToArmor; }
}
