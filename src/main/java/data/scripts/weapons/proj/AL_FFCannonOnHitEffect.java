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
    /**
     * By the interface's parameter order, "point" is the hit target and "velocity" is the hit
     * location.
     */
    public void onHit(DamagingProjectileAPI proj, CombatEntityAPI point, Vector2f velocity, boolean shieldHit, ApplyDamageResultAPI enemy, CombatEngineAPI engine) {
        if (!shieldHit && (point instanceof ShipAPI)) {
            // MyMath.roll() chooses between 100 and 300 for this argument; only non-shield hits on
            // ships apply corrosion.
            AL_FieryCorrosionPlugin.addCorrosion(0.25f, proj.getSource(), (ShipAPI)point, MyMath.roll() ? 100f : 300f, 1f, velocity, 30f);
        }
    }
}
