/*
 * Gives a hull hit on a ship a small chance of fiery corrosion, and does nothing on shield hits or
 * against other targets.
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

public class AL_MoonLightASOnHit implements OnHitEffectPlugin {
    @Override
    public void onHit(DamagingProjectileAPI proj,
                      CombatEntityAPI target,
                      Vector2f impactPoint,
                      boolean shieldHit,
                      ApplyDamageResultAPI damageResult,
                      CombatEngineAPI engine
    ) {
        if (!shieldHit && target instanceof ShipAPI) {
            float duration = 2.5f;

            // Chance 0.15 with 80 fuel over duration 2.5 are smaller values than the large
            // variant's 0.2, 400 and 3. The result is ignored.
            AL_FieryCorrosionPlugin.addCorrosion(0.15f, proj.getSource(), (ShipAPI) target,
                    80f, duration, impactPoint, 30f);
        }
    }
}
