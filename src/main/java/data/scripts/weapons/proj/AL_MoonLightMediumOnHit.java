/*
 * Gives a hull hit on a ship a one-in-ten chance of short fiery corrosion, with a fuel amount that
 * varies per hit.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.scripts.plugins.AL_FieryCorrosionPlugin;
import data.scripts.utils.AL.MyMath;

import org.lwjgl.util.vector.Vector2f;

public class AL_MoonLightMediumOnHit implements OnHitEffectPlugin {
    @Override
    public void onHit(DamagingProjectileAPI proj, CombatEntityAPI target, Vector2f impactPoint, boolean shieldHit,
                    ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {

        if (!shieldHit && target instanceof ShipAPI) {
            // MyMath.roll() chooses between 50 and 150 fuel, so repeated hits mix the two amounts
            // under the fixed 0.1 chance and duration 1.
            float fuel = MyMath.roll() ? 50f : 150f;
            AL_FieryCorrosionPlugin.addCorrosion(0.1f, proj.getSource(), (ShipAPI) target,
                    fuel, 1f, impactPoint, 30f);
        }
    }
}
