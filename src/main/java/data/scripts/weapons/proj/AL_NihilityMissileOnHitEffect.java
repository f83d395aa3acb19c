/*
 * May force a ship's shield off when this missile strikes the shield while the ship is near its
 * hard flux cap. Hull hits and non-ship targets are ignored.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.utils.AL.MyMath;

import java.awt.Color;

import org.lazywizard.lazylib.CollisionUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_NihilityMissileOnHitEffect implements OnHitEffectPlugin {
    private static final Color COLOR1 = new Color(220, 220, 255, 255);
    private static final float PIERCE_SHILED_DAMAGE_FACTOR = 0.05f;
    private static final float SHUT_SHILED_DOWN_POSS = 0.1f;
    private static final float SHUT_SHILED_DOWN_FLUX_THRESHOLD = 0.9f;

    @Override
    public void onHit(
            DamagingProjectileAPI proj,
            CombatEntityAPI target,
            Vector2f impactPoint,
            boolean shieldHit,
            ApplyDamageResultAPI damageResult,
            CombatEngineAPI eng
    ) {
        if (shieldHit && target instanceof ShipAPI && proj != null && impactPoint != null) {
            ShipAPI ship = (ShipAPI) target;
            // The collision point is only checked for null. When the line from the projectile to
            // the target's centre finds no contact, nothing happens.
            Vector2f shieldHitPoint = CollisionUtils.getCollisionPoint(proj.getLocation(), target.getLocation(), target);

            if (shieldHitPoint != null) {
                // Both conditions must hold. For example, a roll of 0.07 with hard flux at 0.95
                // shuts the shield, while the same roll at 0.85 flux does not.
                if (MyMath.RANDOM.nextFloat() < SHUT_SHILED_DOWN_POSS && ship.getHardFluxLevel() >= SHUT_SHILED_DOWN_FLUX_THRESHOLD) {
                    target.getShield().toggleOff();
                }
            }
        }
    }
}
