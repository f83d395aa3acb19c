// Stand-in for the game engine's combat engine: lists of ships, projectiles, missiles, beams and plugins advanced frame by frame.
package standin;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.combat.AutofireAIPlugin;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CollisionGridAPI;
import com.fs.starfarer.api.combat.CombatDamageData;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.CombatFleetManagerAPI;
import com.fs.starfarer.api.combat.CombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.EmpArcEntityAPI;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier;
import com.fs.starfarer.api.combat.listeners.DamageListener;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Time runs in whatever amounts advance is given, and visual calls only count particles or keep
 * text, unlike the game, which draws them and plays their sounds.
 */
public class CombatEngine implements CombatEngineAPI {
    /** The frame length of {@link #advanceSeconds}. */
    public static final float FRAME = 1f / 60f;

    public final List<ShipAPI> ships = new ArrayList<>();
    public final List<DamagingProjectileAPI> projectiles = new ArrayList<>();
    public final List<MissileAPI> missiles = new ArrayList<>();
    public final List<BeamAPI> beams = new ArrayList<>();
    public final List<CombatEntityAPI> asteroids = new ArrayList<>();
    public final List<EmpArcEntityAPI> empArcs = new ArrayList<>();
    public final List<DamagingProjectileAPI> explosions = new ArrayList<>();
    public final List<EveryFrameCombatPlugin> plugins = new ArrayList<>();
    public final List<CombatLayeredRenderingPlugin> renderers = new ArrayList<>();
    public final List<String> floatingTexts = new ArrayList<>();
    public final Map<Object, String> statuses = new LinkedHashMap<>();
    public final Map<String, Object> customData = new HashMap<>();
    /** Each weapon's autofire AI, as the mod plugin picked it (null: none). */
    public final Map<WeaponAPI, AutofireAIPlugin> autofireAIs = new HashMap<>();
    /** Damaging explosions spawned this frame, delivered on the next pass. */
    private final List<Runnable> nextPass = new ArrayList<>();
    /** Hull damage dealt, by dealing member, then by target member. */
    public final Map<FleetMemberAPI, Map<FleetMemberAPI, Float>> hullDamageDealt = new HashMap<>();
    public final MutableStat timeMult = new MutableStat(1f);
    public final Viewport viewport = new Viewport();
    public final List<InputEventAPI> events = new ArrayList<>();
    public ShipAPI playerShip;
    public BaseModPlugin modPlugin;
    public boolean paused, uiAutopilotOn = true;
    public float elapsed, pausedElapsed, elapsedInLastFrame;
    public int particles;

    /** The engine Global holds. */
    public static CombatEngine current() {
        return (CombatEngine) Global.getCombatEngine();
    }

    /**
     * Into the battle; the AI of its systems is initialised, and a carrier launches its variant's wings: each a bay with its
     * wing's fighters, ships of the wing spec's variant at the carrier, on each of which every hull mod of the carrier applies
     * its effects to fighters before the fighter joins the battle.
     */
    public void addShip(Ship ship) {
        ships.add(ship);
        for (ShipSystem system : new ShipSystem[]{ship.system, ship.phaseCloak}) {
            if (system != null && system.ai != null) system.ai.init(ship, system, ship.aiFlags, this);
        }
        for (String wingId : ship.variant.wings) {
            Wing wing = new Wing((WingSpec) Global.getSettings().getFighterWingSpec(wingId), ship);
            ship.bays.add(wing);
            ship.wings.add(wing);
            // Every fighter of every wing appears at once at the carrier's location, unlike the
            // game, where fighters launch from the bays over time.
            for (int i = 0; i < wing.spec.numFighters; i++) {
                Ship fighter = new Ship(wing.spec.variant.variantId, ShipAPI.HullSize.FIGHTER, ship.owner);
                fighter.location.set(ship.location);
                fighter.facing = ship.facing;
                fighter.wing = wing;
                wing.members.add(fighter);
                fighter.wingLeader = wing.getLeader();
                for (String id : ship.variant.hullMods) {
                    BaseHullMod effect = Ship.effect(id);
                    if (effect != null) effect.applyEffectsToFighterSpawnedByShip(fighter, ship, id);
                }
                addShip(fighter);
            }
        }
    }

    /** Frames of FRAME seconds until the seconds have passed. */
    public void advanceSeconds(float seconds) {
        for (float t = 0f; t < seconds - 1e-4f; t += FRAME) advance(FRAME);
    }

    /**
     * One frame: last frame's damaging explosions, ships (with their weapons' autofire AIs), missiles' AI, projectiles (moving,
     * hitting, spent), beams, renderers, then the plugins' advance and render members (also while paused).
     */
    public void advance(float amount) {
        // The amount is used as given; timeMult is never applied, unlike the game, where it scales
        // combat time.
        elapsedInLastFrame = paused ? 0f : amount;
        if (paused) {
            pausedElapsed += amount;
        } else {
            elapsed += amount;
            List<Runnable> due = new ArrayList<>(nextPass);
            nextPass.clear();
            for (Runnable explosion : due) explosion.run();
            for (ShipAPI ship : new ArrayList<>(ships)) {
                if (!(ship instanceof Ship)) continue;
                autofire((Ship) ship, amount);
                ((Ship) ship).advance(amount);
            }
            for (DamagingProjectileAPI projectile : new ArrayList<>(projectiles)) {
                if (projectile instanceof Projectile && isEntityInPlay(projectile)) advance((Projectile) projectile, amount);
            }
            for (BeamAPI beam : new ArrayList<>(beams)) {
                if (beam instanceof Beam) advance((Beam) beam, amount);
            }
            for (CombatLayeredRenderingPlugin renderer : new ArrayList<>(renderers)) {
                renderer.advance(amount);
                if (renderer.isExpired()) renderers.remove(renderer);
            }
        }
        for (EveryFrameCombatPlugin plugin : new ArrayList<>(plugins)) plugin.advance(amount, events);
        for (EveryFrameCombatPlugin plugin : new ArrayList<>(plugins)) {
            plugin.renderInWorldCoords(viewport);
            plugin.renderInUICoords(viewport);
        }
    }

    /**
     * The autofire of a ship the AI flies (not the player's ship without autopilot): each weapon's AI, picked once by the mod
     * plugin, is advanced; the weapon fires while the AI says so (not disabled, off cooldown, its ship neither overloaded nor
     * venting), and a beam stops once it no longer does. Weapons with no picked AI are left alone.
     */
    private void autofire(Ship ship, float amount) {
        if (!ship.isAlive() || ship == playerShip && !uiAutopilotOn) return;
        for (WeaponAPI w : new ArrayList<>(ship.weapons)) {
            if (!(w instanceof Weapon weapon)) continue;
            if (!autofireAIs.containsKey(weapon)) {
                PluginPick<AutofireAIPlugin> pick = modPlugin == null ? null : modPlugin.pickWeaponAutofireAI(weapon);
                autofireAIs.put(weapon, pick == null ? null : pick.plugin);
            }
            AutofireAIPlugin ai = autofireAIs.get(weapon);
            // A weapon with no picked AI never autofires here, unlike the game, which falls back
            // to its own autofire AI.
            if (ai == null) continue;
            ai.advance(amount);
            boolean fire = ai.shouldFire() && !weapon.disabled && !ship.flux.isOverloadedOrVenting();
            if (!fire && weapon.beam != null) weapon.stopFiring();
            else if (fire && weapon.beam == null && weapon.cooldownRemaining <= 0f) weapon.fire();
        }
    }

    /**
     * A projectile that did damage goes; a spent one fades for FADE_TIME (hitting nothing, its brightness falling) and then
     * goes, but a spent missile whose spec has an explosion explodes at once.
     */
    private void advance(Projectile projectile, float amount) {
        if (projectile.didDamage || projectile.fading && projectile.fadeElapsed >= Projectile.FADE_TIME) {
            removeEntity(projectile);
            return;
        }
        if (projectile.fading) {
            projectile.fadeElapsed += amount;
            projectile.brightness = Math.max(0f, 1f - projectile.fadeElapsed / Projectile.FADE_TIME);
        }
        if (projectile instanceof Missile) ((Missile) projectile).advance(amount);
        projectile.elapsed += amount;
        projectile.move(amount);
        if (projectile.fading) return;
        if (projectile.collisionClass != CollisionClass.NONE) {
            // Projectiles collide only with ships here; asteroids and missiles are passed through,
            // unlike the game, where projectiles hit them too.
            for (ShipAPI ship : new ArrayList<>(ships)) {
                if (ship.getOwner() != projectile.owner && ship.isAlive() && !ship.isPhased()
                        && MathUtils.getDistance(ship.getLocation(), projectile.location) <= ship.getCollisionRadius()) {
                    hit(projectile, ship, new Vector2f(projectile.location));
                    return;
                }
            }
        }
        if (!projectile.isSpent()) return;
        if (projectile instanceof Missile && projectile.spec != null && projectile.spec.onExplosion != null) {
            explode(projectile, projectile.location);
            removeEntity(projectile);
        } else {
            projectile.fading = true;
        }
    }

    /** A beam's frame: aimed, its damage with its ship's current weapon-type bonus, delivered to its target, then its effect. */
    private void advance(Beam beam, float amount) {
        beam.aim();
        beam.damage.baseDamage = beam.weapon.getShotDamage();
        beam.didDamageThisFrame = beam.damageTarget != null;
        if (beam.damageTarget != null) {
            deliver(beam, beam.weapon.ship, beam.damageTarget, beam.damage, amount, beam.to, true);
        }
        if (beam.effect != null) beam.effect.advance(amount, this, beam);
    }

    /**
     * The host's hit of a projectile on a target: damage through the modifiers and listeners, then the projectile spec's
     * onHit; a missile with an onExplosion effect also spawns its explosion. The projectile stays in the lists (didDamage)
     * until the next frame's projectile pass removes it, so the plugins see it hit once.
     */
    public DamageResult hit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point) {
        DamageResult result = deliver(projectile, projectile.getSource(), target, projectile.getDamage(), 1f, point, false);
        ProjectileSpec spec = (ProjectileSpec) projectile.getProjectileSpec();
        if (projectile instanceof Projectile) {
            ((Projectile) projectile).didDamage = true;
            ((Projectile) projectile).damageTarget = target;
        }
        if (spec != null && spec.onHit != null) spec.onHit.onHit(projectile, target, point, result.shieldHit, result, this);
        if (spec != null && spec.onExplosion != null) explode(projectile, point);
        return result;
    }

    /** The projectile's explosion at the point, given to its spec's onExplosion effect. */
    private void explode(DamagingProjectileAPI projectile, Vector2f point) {
        ProjectileSpec spec = (ProjectileSpec) projectile.getProjectileSpec();
        Projectile explosion = new Projectile(projectile.getSource(), projectile.getWeapon(), spec, point, projectile.getFacing());
        explosions.add(explosion);
        spec.onExplosion.onExplosion(explosion, projectile);
    }

    /**
     * Damage of the param (projectile, beam, explosion) on the target: the target ship's DamageTakenModifiers and the source's
     * DamageDealtModifiers see it first, then it is applied (scaled, e.g. by the frame for beams), then both ships' DamageListeners.
     */
    public DamageResult deliver(Object param, ShipAPI source, CombatEntityAPI target, DamageAPI damage, float scale, Vector2f point,
                                boolean softFlux) {
        Ship ship = target instanceof Ship ? (Ship) target : null;
        boolean shieldHit = ship != null && ship.shield != null && ship.shield.on && ship.shield.isWithinArc(point);
        List<Object> listeners = new ArrayList<>();
        if (ship != null) listeners.addAll(ship.listeners);
        for (Object listener : listeners) {
            if (listener instanceof DamageTakenModifier) ((DamageTakenModifier) listener).modifyDamageTaken(param, target, damage, point, shieldHit);
        }
        List<Object> sourceListeners = source instanceof Ship ? new ArrayList<>(((Ship) source).listeners) : new ArrayList<>();
        for (Object listener : sourceListeners) {
            if (listener instanceof DamageDealtModifier) ((DamageDealtModifier) listener).modifyDamageDealt(param, target, damage, point, shieldHit);
        }
        DamageResult result = ship != null ? ship.damage(point, damage.getDamage() * scale, damage.getType(), damage.getFluxComponent() * scale,
                false, softFlux, source, param instanceof BeamAPI) : damage(target, point, damage.getDamage() * scale, damage.getType(), 0f, false, softFlux, source);
        result.shieldHit = shieldHit;
        listeners.addAll(sourceListeners);
        for (Object listener : listeners) {
            if (listener instanceof DamageListener) ((DamageListener) listener).reportDamageApplied(param, target, result);
        }
        if (source != null && ship != null && result.damageToHull > 0) {
            getDamageData().getDealtBy(source.getFleetMember()).addHullDamage(ship.getFleetMember(), result.damageToHull);
        }
        return result;
    }

    /** A ship takes it with the source's damage-to-size mult; another entity loses hitpoints and goes at none. */
    private DamageResult damage(CombatEntityAPI target, Vector2f point, float amount, DamageType type, float emp,
                                boolean bypassShields, boolean softFlux, ShipAPI source) {
        if (target instanceof Ship) return ((Ship) target).damage(point, amount, type, emp, bypassShields, softFlux, source, false);
        DamageResult result = new DamageResult();
        if (target instanceof CombatEntity) {
            CombatEntity entity = (CombatEntity) target;
            result.damageToHull = Math.min(entity.hitpoints, amount);
            entity.hitpoints -= result.damageToHull;
            if (entity.hitpoints <= 0 && !(target instanceof ShipAPI)) removeEntity(target);
        }
        return result;
    }

    @Override public Map<String, Object> getCustomData() { return customData; }
    @Override public ShipAPI getPlayerShip() { return playerShip; }
    @Override public boolean isPaused() { return paused; }
    @Override public boolean isUIAutopilotOn() { return uiAutopilotOn; }

    @Override
    public CombatDamageData getDamageData() {
        return member -> (target, damage) -> hullDamageDealt.computeIfAbsent(member, k -> new HashMap<>()).merge(target, damage, Float::sum);
    }

    @Override public float getElapsedInLastFrame() { return elapsedInLastFrame; }
    @Override public float getTotalElapsedTime(boolean includePaused) { return includePaused ? elapsed + pausedElapsed : elapsed; }
    @Override public MutableStat getTimeMult() { return timeMult; }
    @Override public ViewportAPI getViewport() { return viewport; }

    /** Each ship's deployed member is its fleet member. */
    @Override
    public CombatFleetManagerAPI getFleetManager(int owner) {
        return ship -> ship == null ? null : ship::getFleetMember;
    }

    /** Copies, so the mod can remove or spawn entities while it walks them. */
    @Override public List<ShipAPI> getShips() { return new ArrayList<>(ships); }
    @Override public List<DamagingProjectileAPI> getProjectiles() { return new ArrayList<>(projectiles); }
    @Override public List<MissileAPI> getMissiles() { return new ArrayList<>(missiles); }
    @Override public List<CombatEntityAPI> getAsteroids() { return new ArrayList<>(asteroids); }
    @Override public List<BeamAPI> getBeams() { return new ArrayList<>(beams); }

    /** Ships, projectiles and asteroids whose location is inside the box centred on loc. */
    @Override
    public CollisionGridAPI getAllObjectGrid() {
        return (loc, width, height) -> {
            List<Object> found = new ArrayList<>();
            List<CombatEntityAPI> all = new ArrayList<>(ships);
            all.addAll(projectiles);
            all.addAll(asteroids);
            for (CombatEntityAPI entity : all) {
                if (Math.abs(entity.getLocation().x - loc.x) <= width / 2f && Math.abs(entity.getLocation().y - loc.y) <= height / 2f) found.add(entity);
            }
            return found.iterator();
        };
    }

    @Override
    public boolean isEntityInPlay(CombatEntityAPI entity) {
        return ships.contains(entity) || projectiles.contains(entity) || asteroids.contains(entity) || empArcs.contains(entity);
    }

    @Override
    public void removeEntity(CombatEntityAPI entity) {
        ships.remove(entity);
        projectiles.remove(entity);
        missiles.remove(entity);
        asteroids.remove(entity);
        empArcs.remove(entity);
        if (entity instanceof CombatEntity) ((CombatEntity) entity).expired = true;
    }

    /** Into the list, and init(this) at once (the mod's plugins rely on it). */
    @Override
    public void addPlugin(EveryFrameCombatPlugin plugin) {
        plugins.add(plugin);
        plugin.init(this);
    }

    @Override public void removePlugin(EveryFrameCombatPlugin plugin) { plugins.remove(plugin); }

    /** Held and advanced each frame until it expires; init gets a plain entity at the origin. Never drawn. */
    @Override
    public void addLayeredRenderingPlugin(CombatLayeredRenderingPlugin plugin) {
        renderers.add(plugin);
        plugin.init(new CombatEntity() {
        });
    }

    @Override
    public void maintainStatusForPlayerShip(Object key, String spriteName, String title, String data, boolean isDebuff) {
        // Kept as text only and never shown, unlike the game, which shows the status on the
        // player's HUD.
        statuses.put(key, title + ": " + data);
    }

    /**
     * A projectile (or a missile, also put in missiles) of the weapon id's projectile spec: speed along the angle plus the ship's
     * velocity, the spec's damage times its ship's damage mult and its EMP, the spec's range. A missile gets the mod plugin's picked AI.
     */
    @Override
    public CombatEntityAPI spawnProjectile(ShipAPI ship, WeaponAPI weapon, String weaponId, Vector2f point, float angle, Vector2f shipVelocity) {
        WeaponSpec spec = (WeaponSpec) Global.getSettings().getWeaponSpec(weaponId);
        boolean missile = spec.projectileSpec != null ? spec.projectileSpec.isMissile() : "missile".equals(spec.specClass);
        Projectile projectile = missile ? new Missile(ship, weapon, spec.projectileSpec, point, angle) : new Projectile(ship, weapon, spec.projectileSpec, point, angle);
        float mult = ship == null ? 1f : damageMult(ship.getMutableStats(), spec.type).getModifiedValue();
        projectile.damage = new Damage(spec.damageType, spec.damage * mult);
        projectile.damage.fluxComponent = spec.emp;
        projectile.damage.stats = ship == null ? null : ship.getMutableStats();
        projectile.range = weapon != null && weapon.getSpec() == spec ? weapon.getRange() : spec.range;
        double rad = Math.toRadians(angle);
        projectile.velocity = new Vector2f((float) Math.cos(rad) * spec.speed, (float) Math.sin(rad) * spec.speed);
        if (shipVelocity != null) Vector2f.add(projectile.velocity, shipVelocity, projectile.velocity);
        projectiles.add(projectile);
        if (missile) {
            Missile m = (Missile) projectile;
            missiles.add(m);
            m.weaponSpecId = weaponId;
            PluginPick<MissileAIPlugin> pick = modPlugin == null ? null : modPlugin.pickMissileAI(m, ship);
            // A missile with no picked AI keeps none here, unlike the game, which gives it the
            // default missile AI.
            if (pick != null) m.ai = pick.plugin;
        }
        return projectile;
    }

    @Override
    public DamagingProjectileAPI spawnDamagingExplosion(DamagingExplosionSpec spec, ShipAPI source, Vector2f location) {
        return spawnDamagingExplosion(spec, source, location, false);
    }

    /**
     * Into explosions at once; on the engine's next pass every ship whose collision circle is within the radius (not the source
     * unless allowed; none with collision class NONE, none of the source's side with PROJECTILE_NO_FF) takes maxDamage, then the
     * spec's onHit.
     */
    @Override
    public DamagingProjectileAPI spawnDamagingExplosion(DamagingExplosionSpec spec, ShipAPI source, Vector2f location, boolean canDamageSource) {
        Projectile explosion = new Projectile(source, null, null, location, 0f);
        explosion.damage = new Damage(spec.getDamageType(), spec.getMaxDamage());
        explosion.collisionRadius = spec.getRadius();
        explosion.collisionClass = spec.getCollisionClass();
        explosions.add(explosion);
        nextPass.add(() -> {
            Vector2f at = explosion.location;
            for (ShipAPI ship : new ArrayList<>(ships)) {
                if (ship == source && !canDamageSource || !ship.isAlive() || explosion.collisionClass == CollisionClass.NONE) continue;
                boolean sameSide = source != null && ship.getOwner() == source.getOwner();
                if (sameSide && explosion.collisionClass == CollisionClass.PROJECTILE_NO_FF) continue;
                if (MathUtils.getDistance(ship.getLocation(), at) > spec.getRadius() + ship.getCollisionRadius()) continue;
                // Every ship in reach takes the full maxDamage whatever its distance, unlike the
                // game, where damage falls toward minDamage between the core radius and the outer
                // radius.
                DamageResult result = deliver(explosion, source, ship, explosion.damage, 1f, at, false);
                if (spec.getEffect() != null) spec.getEffect().onHit(explosion, ship, at, result.shieldHit, result, this);
            }
        });
        return explosion;
    }

    /** The target takes the damage and EMP as applyDamage gives them (a ship: with the source's damage-to-size mult). */
    @Override
    public void applyDamage(CombatEntityAPI target, Vector2f point, float damageAmount, DamageType damageType, float empAmount,
                            boolean bypassShields, boolean dealsSoftFlux, ShipAPI source) {
        lastDamageResult = damage(target, point, damageAmount, damageType, empAmount, bypassShields, dealsSoftFlux, source);
    }

    /** What the last applyDamage did. */
    public DamageResult lastDamageResult;

    @Override
    public void applyDamage(CombatEntityAPI target, Vector2f point, float damageAmount, DamageType damageType, float empAmount,
                            boolean bypassShields, boolean dealsSoftFlux, ShipAPI source, boolean playSound) {
        // playSound is dropped; nothing is heard either way, unlike the game, which can play the
        // hit sound.
        applyDamage(target, point, damageAmount, damageType, empAmount, bypassShields, dealsSoftFlux, source);
    }

    /** Scales the damage by the source's damage mult for the weapon type. */
    @Override
    public void applyDamageModifiersToSpawnedProjectileWithNullWeapon(ShipAPI source, WeaponAPI.WeaponType type, boolean beam, DamageAPI damage) {
        damage.getModifier().modifyMult("standin_null_weapon", damageMult(source.getMutableStats(), type).getModifiedValue());
    }

    /** The stats' weapon damage mult for the weapon type: ballistic, missile, else energy. */
    static MutableStat damageMult(MutableShipStatsAPI stats, WeaponAPI.WeaponType type) {
        return type == WeaponAPI.WeaponType.BALLISTIC ? stats.getBallisticWeaponDamageMult()
                : type == WeaponAPI.WeaponType.MISSILE ? stats.getMissileWeaponDamageMult() : stats.getEnergyWeaponDamageMult();
    }

    @Override
    public void headInDirectionWithoutTurning(MissileAPI missile, float facing, float desiredSpeed) {
        double rad = Math.toRadians(facing);
        missile.getVelocity().set((float) Math.cos(rad) * desiredSpeed, (float) Math.sin(rad) * desiredSpeed);
    }

    private EmpArc arc(ShipAPI source, Vector2f point, CombatEntityAPI target, DamageType type, float damage, float emp, boolean pierce) {
        EmpArc arc = new EmpArc(point, target, target.getLocation());
        if (source != null) arc.owner = source.getOwner();
        arc.damage = damage;
        arc.emp = emp;
        empArcs.add(arc);
        if (damage > 0 || emp > 0) applyDamage(target, target.getLocation(), damage, type, emp, pierce, false, source);
        return arc;
    }

    @Override
    public EmpArcEntityAPI spawnEmpArc(ShipAPI damageSource, Vector2f point, CombatEntityAPI pointAnchor, CombatEntityAPI empTarget,
                                       DamageType damageType, float damage, float empDamage, float maxRange, String impactSoundId,
                                       float thickness, Color fringe, Color core) {
        // Thickness, colours and the impact sound are ignored and nothing is drawn or heard,
        // unlike the game, which renders the arc and plays the sound.
        return arc(damageSource, point, empTarget, damageType, damage, empDamage, false);
    }

    @Override
    public EmpArcEntityAPI spawnEmpArcPierceShields(ShipAPI damageSource, Vector2f point, CombatEntityAPI pointAnchor, CombatEntityAPI empTarget,
                                                    DamageType damageType, float damage, float empDamage, float maxRange,
                                                    String impactSoundId, float thickness, Color fringe, Color core) {
        return arc(damageSource, point, empTarget, damageType, damage, empDamage, true);
    }

    @Override
    public EmpArcEntityAPI spawnEmpArcVisual(Vector2f from, CombatEntityAPI fromAnchor, Vector2f to, CombatEntityAPI toAnchor,
                                             float thickness, Color fringe, Color core) {
        EmpArc arc = new EmpArc(from, toAnchor, to);
        empArcs.add(arc);
        return arc;
    }

    /**
     * Only counted; nothing is drawn, unlike the game, which shows the explosion.
     */
    @Override public void spawnExplosion(Vector2f loc, Vector2f vel, Color color, float size, float duration) { particles++; }

    @Override
    public void addFloatingText(Vector2f loc, String text, float size, Color color, CombatEntityAPI attachedTo,
                                float flashFrequency, float flashDuration) {
        // Only the text is kept and nothing is drawn, unlike the game, which shows it floating at
        // the location.
        floatingTexts.add(text);
    }

    @Override
    public void addFloatingDamageText(Vector2f loc, float damage, Color color, CombatEntityAPI attachedTo, CombatEntityAPI damageSource) {
        floatingTexts.add(String.valueOf(damage));
    }

    @Override public void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) { particles++; }
    @Override public void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float rampUpFraction, float duration, Color color) { particles++; }
    @Override public void addSmoothParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) { particles++; }
    @Override public void addSmoothParticle(Vector2f loc, Vector2f vel, float size, float brightness, float rampUpFraction, float duration, Color color) { particles++; }
    @Override public void addSmokeParticle(Vector2f loc, Vector2f vel, float size, float opacity, float duration, Color color) { particles++; }

    @Override
    public void addNebulaParticle(Vector2f loc, Vector2f vel, float size, float endSizeMult, float rampUpFraction,
                                  float fullBrightnessFraction, float duration, Color color) {
        particles++;
    }

    @Override
    public void addNebulaSmokeParticle(Vector2f loc, Vector2f vel, float size, float endSizeMult, float rampUpFraction,
                                       float fullBrightnessFraction, float duration, Color color) {
        particles++;
    }

    @Override
    public void addNegativeNebulaParticle(Vector2f loc, Vector2f vel, float size, float endSizeMult, float rampUpFraction,
                                          float fullBrightnessFraction, float duration, Color color) {
        particles++;
    }

    @Override
    public void addSwirlyNebulaParticle(Vector2f loc, Vector2f vel, float size, float endSizeMult, float rampUpFraction,
                                        float fullBrightnessFraction, float duration, Color color, boolean expandAsSqrt) {
        particles++;
    }
}
