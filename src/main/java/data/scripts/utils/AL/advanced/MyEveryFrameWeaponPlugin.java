/*
 * A weapon effect plugin whose two per-frame hooks, advance and advanceAfter, are both empty, so
 * subclasses override only the one they need.
 */
package data.scripts.utils.AL.advanced;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPluginWithAdvanceAfter;
import com.fs.starfarer.api.combat.WeaponAPI;

public class MyEveryFrameWeaponPlugin implements EveryFrameWeaponEffectPluginWithAdvanceAfter {

    public void advanceAfter(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
    }

    @Override
    public void advance(float amount, CombatEngineAPI combatEngineAPI, WeaponAPI weaponAPI) {

    }
}
