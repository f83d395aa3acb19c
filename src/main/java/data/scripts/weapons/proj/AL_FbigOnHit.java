/*
 * Applies fiery corrosion through AL_FieryCorrosionPlugin to a ship struck on its hull, using
 * smaller fixed values than the other corrosion weapons here.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.plugins.AL_FieryCorrosionPlugin;

import org.lwjgl.util.vector.Vector2f;

public class AL_FbigOnHit implements OnHitEffectPlugin {

    @Override
    public void onHit(DamagingProjectileAPI proj, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        // Null guards.
        if ((target != null) && (point != null) && (proj != null)) {
            if (!shieldHit && (target instanceof ShipAPI)) {
                    // The fourth argument is 2 here, against 1 for the FF cannon and 3 for
                    // FireBless; the remaining values are the lowest of the three.
                    AL_FieryCorrosionPlugin.addCorrosion(0.1f, (proj).getSource(), (ShipAPI)target, 75f, 2f, point, 25f);
            }
        }
    }

}
