// Stand-in for the game engine's beam: from its weapon along the weapon's angle to the first enemy ship in range, or the range end.
package standin;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

public class Beam implements BeamAPI {
    public final Weapon weapon;
    public final BeamEffectPlugin effect;
    public final Damage damage;
    public Vector2f from = new Vector2f(), to = new Vector2f(), rayEndPrevFrame = new Vector2f();
    public CombatEntityAPI damageTarget;
    public boolean didDamageThisFrame;
    /**
     * Brightness stays at 1 for the beam's whole life here, unlike the game, where it ramps up as
     * the beam charges and down as it fades.
     */
    public float brightness = 1f, width = 10f;
    public Color coreColor = Color.WHITE, fringeColor = Color.WHITE;

    /** The weapon's beam, with its own effect from the spec's beamEffect; damage per second and EMP are the weapon's. */
    public Beam(Weapon weapon) {
        this.weapon = weapon;
        effect = (BeamEffectPlugin) ShipSystem.create(weapon.spec.beamEffect);
        damage = new Damage(weapon.damage.type, weapon.getShotDamage());
        damage.fluxComponent = weapon.damage.fluxComponent;
        damage.dps = true;
        damage.stats = weapon.ship.stats;
        aim();
    }

    /** Sets from, to and the damage target for this frame. */
    public void aim() {
        rayEndPrevFrame = new Vector2f(to);
        from = new Vector2f(weapon.location);
        double rad = Math.toRadians(weapon.currAngle);
        Vector2f dir = new Vector2f((float) Math.cos(rad), (float) Math.sin(rad));
        float range = weapon.getRange();
        damageTarget = null;
        float best = range;
        for (ShipAPI ship : standin.CombatEngine.current().ships) {
            // Only live, unphased enemy ships stop the ray here; missiles and asteroids never do,
            // unlike the game, where beams hit them too.
            if (ship.getOwner() == weapon.ship.owner || !ship.isAlive() || ship.isPhased()) continue;
            Vector2f rel = Vector2f.sub(ship.getLocation(), from, null);
            float along = Vector2f.dot(rel, dir);
            float across = Math.abs(rel.x * dir.y - rel.y * dir.x);
            if (along >= 0 && along <= best && across <= ship.getCollisionRadius()) {
                best = along;
                damageTarget = ship;
            }
        }
        // The ray ends level with the target's centre, not at its hull edge as in the game.
        to = new Vector2f(from.x + dir.x * best, from.y + dir.y * best);
    }

    @Override public ShipAPI getSource() { return weapon.ship; }
    @Override public WeaponAPI getWeapon() { return weapon; }
    @Override public DamageAPI getDamage() { return damage; }
    @Override public CombatEntityAPI getDamageTarget() { return damageTarget; }
    @Override public boolean didDamageThisFrame() { return didDamageThisFrame; }
    @Override public Vector2f getFrom() { return from; }
    @Override public Vector2f getTo() { return to; }
    @Override public Vector2f getRayEndPrevFrame() { return rayEndPrevFrame; }
    @Override public float getBrightness() { return brightness; }
    @Override public float getWidth() { return width; }
    @Override public void setWidth(float width) { this.width = width; }
    @Override public Color getCoreColor() { return coreColor; }
    @Override public void setCoreColor(Color color) { coreColor = color; }
    @Override public Color getFringeColor() { return fringeColor; }
    @Override public void setFringeColor(Color color) { fringeColor = color; }
}
