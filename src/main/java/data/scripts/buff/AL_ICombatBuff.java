/*
 * Contract between a per-ship combat buff and the manager that refreshes, advances, renders and
 * removes it.
 */
package data.scripts.buff;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;

/**
 * A buff living on one ship during one combat, driven by AL_CombatBuffManager.
 */
public interface AL_ICombatBuff {

    /**
     * Called when source applies this buff again; refreshes that source's active time.
     */
    void refresh(ShipAPI source);

    /**
     * Called once per frame with the frame's seconds.
     */
    void advance(float amount);

    void render(CombatEngineLayers layer);

    /**
     * True once the buff has run down and its stat changes are removed.
     */
    boolean isExpired();
}
