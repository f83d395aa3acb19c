// Stand-in for the game engine's damaging projectile: moves each frame; its damage and spec come from the weapon that fired it.
package standin;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import org.lwjgl.util.vector.Vector2f;

public class Projectile extends CombatEntity implements DamagingProjectileAPI {
    /** How long a projectile with no range (no weapon) flies, in seconds. */
    public static final float MAX_LIFE = 10f;
    /** How long a spent projectile fades before it goes, in seconds. */
    public static final float FADE_TIME = 0.25f;

    public ShipAPI source;
    public WeaponAPI weapon;
    public ProjectileSpec spec;
    public Damage damage;
    public CombatEntityAPI damageTarget;
    public boolean didDamage, fading;
    public float elapsed, brightness = 1f, range, fadeElapsed;
    public Vector2f spawnLocation = new Vector2f();

    /** A projectile of the spec (may be null) at the point, with the weapon's damage as modified by its ship's stats (or none). */
    public Projectile(ShipAPI source, WeaponAPI weapon, ProjectileSpec spec, Vector2f point, float angle) {
        this.source = source;
        this.weapon = weapon;
        this.spec = spec;
        location = new Vector2f(point);
        spawnLocation = new Vector2f(point);
        facing = angle;
        if (source != null) owner = source.getOwner();
        damage = new Damage(weapon == null ? DamageType.ENERGY : weapon.getDamage().getType(),
                weapon instanceof Weapon ? ((Weapon) weapon).getShotDamage() : 0f);
        damage.stats = source == null ? null : source.getMutableStats();
        range = weapon == null ? 0f : weapon.getRange();
        collisionRadius = 5f;
    }

    /** Spent (to fade, then expire) past its weapon's range (or after MAX_LIFE with none). */
    public boolean isSpent() {
        return range > 0 ? Vector2f.sub(location, spawnLocation, null).length() > range : elapsed > MAX_LIFE;
    }

    @Override public ShipAPI getSource() { return source; }
    @Override public void setSource(ShipAPI source) { this.source = source; }
    @Override public void setOwner(int owner) { this.owner = owner; }
    @Override public WeaponAPI getWeapon() { return weapon; }
    @Override public String getProjectileSpecId() { return spec == null ? null : spec.id; }
    @Override public ProjectileSpecAPI getProjectileSpec() { return spec; }
    @Override public DamageAPI getDamage() { return damage; }
    @Override public float getDamageAmount() { return damage.getDamage(); }
    @Override public float getBaseDamageAmount() { return damage.getBaseDamage(); }
    @Override public DamageType getDamageType() { return damage.getType(); }
    @Override public CombatEntityAPI getDamageTarget() { return damageTarget; }
    @Override public boolean didDamage() { return didDamage; }
    @Override public boolean isFading() { return fading; }
    @Override public float getBrightness() { return brightness; }
    @Override public float getElapsed() { return elapsed; }
    @Override public float getMoveSpeed() { return velocity.length(); }
    @Override public Vector2f getSpawnLocation() { return spawnLocation; }
}
