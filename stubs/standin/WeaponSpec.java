// Stand-in for the game engine's weapon spec: data/weapons/<id>.wpn read as JSON, with its projectile spec and onFire effect.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class WeaponSpec implements WeaponSpecAPI {
    public final String id, name, specClass, everyFrameEffect, onFireEffect, beamEffect;
    public final JSONObject json;
    public final WeaponAPI.WeaponType type;
    public final WeaponAPI.WeaponSize size;
    public final DamageType damageType;
    public final ProjectileSpec projectileSpec;
    public final OnFireEffectPlugin onFire;
    public float damage, emp, range, speed, fluxCost, cooldown;
    public final List<Vector2f> turretFireOffsets = new ArrayList<>();

    /** Keys missing from the file: emp the projectile spec's (else 0), type ENERGY, size SMALL, specClass projectile, damageType ENERGY, range 500, speed 1000, cooldown 1. */
    public WeaponSpec(String id) {
        this.id = id;
        try {
            json = Global.getSettings().loadJSON("data/weapons/" + id + ".wpn");
        } catch (Exception e) {
            throw new RuntimeException("No weapon " + id, e);
        }
        name = json.optString("name", id);
        type = WeaponAPI.WeaponType.valueOf(json.optString("type", "ENERGY"));
        size = WeaponAPI.WeaponSize.valueOf(json.optString("size", "SMALL"));
        specClass = json.optString("specClass", "projectile");
        damageType = DamageType.valueOf(json.optString("damageType", "ENERGY"));
        everyFrameEffect = json.optString("everyFrameEffect", null);
        onFireEffect = json.optString("onFireEffect", null);
        beamEffect = json.optString("beamEffect", null);
        damage = (float) json.optDouble("damage", 0);
        range = (float) json.optDouble("range", 500);
        speed = (float) json.optDouble("speed", 1000);
        fluxCost = (float) json.optDouble("fluxCost", 0);
        cooldown = (float) json.optDouble("cooldown", 1);
        onFire = (OnFireEffectPlugin) ShipSystem.create(onFireEffect);
        String projId = json.optString("projectileSpecId", null);
        projectileSpec = projId == null ? null : ((Settings) Global.getSettings()).getProjectileSpec(projId);
        if (projectileSpec != null && projectileSpec.onFire == null) projectileSpec.onFire = onFire;
        emp = (float) json.optDouble("emp", projectileSpec != null ? projectileSpec.emp : 0);
        org.json.JSONArray offsets = json.optJSONArray("turretOffsets");
        if (offsets == null) turretFireOffsets.add(new Vector2f());
        else for (int i = 0; i + 1 < offsets.length(); i += 2) turretFireOffsets.add(new Vector2f((float) offsets.optDouble(i), (float) offsets.optDouble(i + 1)));
    }

    public boolean isBeam() {
        return "beam".equals(specClass);
    }

    @Override public String getWeaponName() { return name; }
    @Override public WeaponAPI.WeaponType getType() { return type; }
    @Override public WeaponAPI.WeaponSize getSize() { return size; }
    @Override public float getMaxRange() { return range; }
    @Override public Object getProjectileSpec() { return projectileSpec; }
    @Override public List<Vector2f> getTurretFireOffsets() { return turretFireOffsets; }
    /**
     * A path built from the id in this stub, unlike the game, which takes the turret sprite named
     * in the weapon file.
     */
    @Override public String getTurretSpriteName() { return "graphics/weapons/" + id + "_turret.png"; }
}
