/*
 * On hull hits against ships, starts a fiery corrosion effect through AL_FieryCorrosionPlugin;
 * shield hits and non-ship targets do nothing.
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

public class AL_FFCannonOnHitEffect implements OnHitEffectPlugin {
    public void onHit(DamagingProjectileAPI proj, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        if (!shieldHit && (target instanceof ShipAPI)) {
            // MyMath.roll() chooses between 100 and 300 for this argument on each hit; the other
            // values are fixed.
            AL_FieryCorrosionPlugin.addCorrosion(0.25f, proj.getSource(), (ShipAPI)target, MyMath.roll() ? 100f : 300f, 1f, point, 30f);
        }
    }
}
