/*
 * Creates buffs of one kind; its buff id keys them per ship.
 */
package data.scripts.buff;

import com.fs.starfarer.api.combat.ShipAPI;

/**
 * Makes the buffs of one kind. A ship carries at most one buff per buff id.
 */
public interface AL_ICombatBuffFactory {

    /**
     * A new buff on target, applied by source (source may be null).
     */
    AL_ICombatBuff create(ShipAPI source, ShipAPI target);

    /**
     * Key in the per-ship buff map.
     */
    String getBuffId();
}
