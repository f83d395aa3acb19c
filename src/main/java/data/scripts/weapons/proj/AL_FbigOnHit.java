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
    public void onHit(DamagingProjectileAPI proj, CombatEntityAPI point, Vector2f velocity, boolean shieldHit, ApplyDamageResultAPI enemy, CombatEngineAPI engine) {
        // Null guards; as in the interface order, "point" is the target and "velocity" is the hit
        // location.
        if ((point != null) && (velocity != null) && (proj != null)) {
            if (!shieldHit && (point instanceof ShipAPI)) {
                    // Weaker corrosion parameters than the other fiery weapons, applied only on
                    // non-shield hits on ships.
                    AL_FieryCorrosionPlugin.addCorrosion(0.1f, (proj).getSource(), (ShipAPI)point, 75f, 2f, velocity, 25f);
            }
        }
    }

}
