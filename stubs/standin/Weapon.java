// Stand-in for the game engine's weapon: fires its spec's projectile, missile or beam; cooldown and every-frame effect advanced each frame.
package standin;

import com.fs.starfarer.api.AnimationAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.WeaponBaseRangeModifier;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

import java.util.EnumSet;

public class Weapon implements WeaponAPI {
    public final Ship ship;
    public WeaponSpec spec;
    public final WeaponSlot slot = new WeaponSlot();
    public final Damage damage;
    public final EveryFrameWeaponEffectPlugin effect;
    public final Animation animation = new Animation();
    public final Sprite sprite, barrelSprite, underSprite;
    public final EnumSet<AIHints> aiHints = EnumSet.noneOf(AIHints.class);
    public Vector2f location;
    public float currAngle, cooldown, cooldownRemaining, chargeLevel, fluxCost, refireDelay, currSpread;
    public boolean firing, disabled, permanentlyDisabled, decorative, renderBarrelBelow, clonedSpec;
    public Beam beam;

    /** The weapon of the spec on the ship, at the ship's centre facing the ship's way; its every-frame effect created for it. */
    public Weapon(Ship ship, String weaponId) {
        this.ship = ship;
        spec = (WeaponSpec) com.fs.starfarer.api.Global.getSettings().getWeaponSpec(weaponId);
        damage = new Damage(spec.damageType, spec.damage);
        damage.stats = ship.stats;
        damage.fluxComponent = spec.emp;
        effect = (EveryFrameWeaponEffectPlugin) ShipSystem.create(spec.everyFrameEffect);
        location = new Vector2f(ship.location);
        currAngle = ship.facing;
        cooldown = spec.cooldown;
        fluxCost = spec.fluxCost;
        sprite = new Sprite(spec.getTurretSpriteName());
        barrelSprite = new Sprite(spec.id + "_barrel");
        underSprite = new Sprite(spec.id + "_under");
    }

    /** The spec's damage times the ship's damage mult for the weapon's type. */
    public float getShotDamage() {
        return damage.getDamage() * CombatEngine.damageMult(ship.stats, spec.type).getModifiedValue();
    }

    /** Fires once: a projectile or missile through the engine and the onFire effect, or starts the beam (then returns null). */
    public DamagingProjectileAPI fire() {
        CombatEngine engine = CombatEngine.current();
        firing = true;
        chargeLevel = 1f;
        cooldownRemaining = cooldown;
        ship.flux.increaseFlux(fluxCost, false);
        if (spec.isBeam()) {
            if (beam == null) {
                beam = new Beam(this);
                engine.beams.add(beam);
            }
            return null;
        }
        DamagingProjectileAPI projectile = (DamagingProjectileAPI) engine.spawnProjectile(ship, this, spec.id, new Vector2f(location), currAngle, ship.velocity);
        if (spec.onFire != null) spec.onFire.onFire(projectile, this, engine);
        return projectile;
    }

    /** Stops firing; a beam leaves the engine. */
    public void stopFiring() {
        firing = false;
        chargeLevel = 0f;
        if (beam != null) CombatEngine.current().beams.remove(beam);
        beam = null;
    }

    /** One frame: follows the ship, counts the cooldown down, then the every-frame effect. */
    public void advance(float amount) {
        location = slot.computePosition(ship);
        cooldownRemaining = Math.max(0f, cooldownRemaining - amount);
        if (effect != null) effect.advance(amount, CombatEngine.current(), this);
        if (beam == null && cooldownRemaining <= 0) {
            firing = false;
            chargeLevel = 0f;
        }
    }

    @Override public String getId() { return spec.id; }
    @Override public WeaponType getType() { return spec.type; }
    @Override public WeaponSpecAPI getSpec() { return spec; }
    /**
     * Only a flag here and the spec stays shared, unlike the game, which gives the weapon its own
     * copy of the spec so changes touch no other weapon.
     */
    @Override public void ensureClonedSpec() { clonedSpec = true; }
    @Override public WeaponSlotAPI getSlot() { return slot; }
    @Override public ShipAPI getShip() { return ship; }
    @Override public Vector2f getLocation() { return location; }
    @Override public float getCurrAngle() { return currAngle; }
    @Override public void setCurrAngle(float angle) { currAngle = angle; }
    @Override public float getArcFacing() { return slot.angle; }

    /** 0 inside the slot's arc, else the degrees past its edge. */
    @Override
    public float distanceFromArc(Vector2f point) {
        float off = Math.abs(MathUtils.getShortestRotation(slot.computeMidArcAngle(ship), VectorUtils.getAngle(location, point)));
        return Math.max(0f, off - slot.arc / 2f);
    }

    /**
     * Every barrel fires from the weapon's location in this stub, unlike the game, which places
     * each barrel at its offset from the spec, turned by the weapon's angle.
     */
    @Override public Vector2f getFirePoint(int barrel) { return new Vector2f(location); }

    /** The spec's range with the ship's base range modifiers (percent, flat, mult) and its range bonus for the weapon's type. */
    @Override
    public float getRange() {
        float percent = 0f, flat = 0f, mult = 1f;
        for (Object listener : ship.listeners) {
            if (!(listener instanceof WeaponBaseRangeModifier)) continue;
            WeaponBaseRangeModifier modifier = (WeaponBaseRangeModifier) listener;
            percent += modifier.getWeaponBaseRangePercentMod(ship, this);
            flat += modifier.getWeaponBaseRangeFlatMod(ship, this);
            mult *= modifier.getWeaponBaseRangeMultMod(ship, this);
        }
        float base = (spec.range * (1f + percent / 100f) + flat) * mult;
        StatBonus bonus = spec.type == WeaponType.BALLISTIC ? ship.stats.getBallisticWeaponRangeBonus()
                : spec.type == WeaponType.ENERGY ? ship.stats.getEnergyWeaponRangeBonus() : null;
        return bonus == null ? base : bonus.computeEffective(base);
    }

    @Override public float getProjectileSpeed() { return spec.speed; }
    @Override public float getCurrSpread() { return currSpread; }
    @Override public float getFluxCostToFire() { return fluxCost; }
    @Override public DamageAPI getDamage() { return damage; }

    @Override
    public DerivedWeaponStatsAPI getDerivedStats() {
        return new DerivedWeaponStatsAPI() {
            @Override public float getBurstDamage() { return getShotDamage(); }
            @Override public float getDamagePerShot() { return getShotDamage(); }
            @Override public float getFluxPerDam() { return getShotDamage() <= 0 ? 0f : fluxCost / getShotDamage(); }
        };
    }

    @Override public boolean hasAIHint(AIHints hint) { return aiHints.contains(hint); }
    @Override public boolean isDecorative() { return decorative; }
    @Override public boolean isFiring() { return firing; }
    @Override public float getChargeLevel() { return chargeLevel; }
    @Override public float getCooldown() { return cooldown; }
    @Override public float getCooldownRemaining() { return cooldownRemaining; }
    @Override public void setRemainingCooldownTo(float cooldown) { cooldownRemaining = cooldown; }
    @Override public void setRefireDelay(float delay) { refireDelay = delay; }
    @Override public boolean isDisabled() { return disabled; }
    @Override public void disable() { disabled = true; }
    @Override public void disable(boolean permanent) { disabled = true; permanentlyDisabled = permanent; }
    @Override public void repair() { disabled = permanentlyDisabled = false; }
    @Override public EveryFrameWeaponEffectPlugin getEffectPlugin() { return effect; }
    @Override public AnimationAPI getAnimation() { return animation; }
    @Override public SpriteAPI getSprite() { return sprite; }
    @Override public SpriteAPI getBarrelSpriteAPI() { return barrelSprite; }
    @Override public SpriteAPI getUnderSpriteAPI() { return underSprite; }
    @Override public boolean isRenderBarrelBelow() { return renderBarrelBelow; }
}
