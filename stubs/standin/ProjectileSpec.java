// Stand-in for the game engine's projectile/missile spec: data/weapons/proj/<id>.proj with its effects, created once per spec.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ProximityExplosionEffect;
import com.fs.starfarer.api.loading.MissileSpecAPI;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import org.json.JSONObject;

public class ProjectileSpec implements ProjectileSpecAPI, MissileSpecAPI {
    public final String id, specClass;
    public final JSONObject json;
    public final OnHitEffectPlugin onHit;
    public final ProximityExplosionEffect onExplosion;
    /** The onFireEffect of the proj file, else of the weapon that fires it. */
    public OnFireEffectPlugin onFire;
    public float length = 10f, width = 5f, emp;

    public ProjectileSpec(String id) {
        this.id = id;
        try {
            json = Global.getSettings().loadJSON("data/weapons/proj/" + id + ".proj");
        } catch (Exception e) {
            throw new RuntimeException("No projectile " + id, e);
        }
        specClass = json.optString("specClass", "projectile");
        onHit = (OnHitEffectPlugin) ShipSystem.create(json.optString("onHitEffect", null));
        JSONObject behavior = json.optJSONObject("behaviorSpec");
        onExplosion = behavior == null ? null : (ProximityExplosionEffect) ShipSystem.create(behavior.optString("onExplosionEffect", null));
        onFire = (OnFireEffectPlugin) ShipSystem.create(json.optString("onFireEffect", null));
        length = (float) json.optDouble("length", length);
        width = (float) json.optDouble("width", width);
        emp = (float) json.optDouble("emp", 0);
    }

    public boolean isMissile() {
        return "missile".equals(specClass);
    }

    @Override public float getLength() { return length; }
    @Override public float getWidth() { return width; }
    @Override public OnFireEffectPlugin getOnFireEffect() { return onFire; }
}
