/*
 * Adds a chance of fiery corrosion when a shot hits a ship's hull, and draws a pink flash,
 * explosion and swirling nebula at the impact point. The corrosion call and its sound run only for
 * hull hits on ships. The visuals run for any hit that reports an impact point.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.plugins.AL_FieryCorrosionPlugin;
import data.scripts.utils.AL.Constants;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_FireFlushPulseOnHit implements OnHitEffectPlugin {
    /**
     * Shared by the hit particle and the explosion in onHit.
     */
    public static final Color BRIGHTER_EXPLOSION_COLOR = new Color(255, 156, 220);

    @Override
    public void onHit(DamagingProjectileAPI proj,
                      CombatEntityAPI target,
                      Vector2f impactPoint,
                      boolean shieldHit,
                      ApplyDamageResultAPI damageResult,
                      CombatEngineAPI engine
    ) {

        if (!shieldHit && target instanceof ShipAPI) {
            float duration = 2;
            // A random level between 0.2 and 0.4, scaled by 300 below, so a level of 0.3 passes 90
            // to the corrosion call.
            float effectLevel = MathUtils.getRandomNumberInRange(0.2f, 0.4f);

            if (AL_FieryCorrosionPlugin.addCorrosion(0.25f, proj.getSource(), (ShipAPI) target,
                    300f, effectLevel * 300f, duration, impactPoint, 50f)) {
                // Plays only when addCorrosion returns true, so an impact where it returns false
                // stays silent.
                Global.getSoundPlayer().playSound("AL_fireflushpulse_impact", 1f, 0.5f, impactPoint, Misc.ZERO);
            }
        }

        if (impactPoint != null) {
            engine.addHitParticle(impactPoint, Misc.ZERO, MathUtils.getRandomNumberInRange(140f, 180f), 1f, 0.1f, 0.3f, BRIGHTER_EXPLOSION_COLOR);
            engine.spawnExplosion(impactPoint, Misc.ZERO, BRIGHTER_EXPLOSION_COLOR, MathUtils.getRandomNumberInRange(60f, 100f), MathUtils.getRandomNumberInRange(0.6f, 0.8f));
            engine.addSwirlyNebulaParticle(impactPoint, Misc.ZERO, 60f, 1 + MathUtils.getRandomNumberInRange(0.5f, 0.75f), 0.25f, 0f, 0.8f, Constants.SOLID_DARK_PINK_0, false);
        }
    }
}
