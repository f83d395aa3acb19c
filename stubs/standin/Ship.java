// Stand-in for the game engine's combat ship: stats, flux, shield, armor and hull, a ship system, weapons and hull mods.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ArmorGridAPI;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.FighterLaunchBayAPI;
import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.FluxTrackerAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Ship that callers build from a variant id and drive by hand. The constructor connects stats,
 * flux, shield, armor grid and fleet member. addHullMods runs the mods' creation hooks and
 * rebuilds hitpoints and armor between the two passes, so that step also repairs the ship. advance
 * runs one frame, and damage routes a hit through the shield or through armor and hull. Most
 * setters only record their values for callers to read.
 */
public class Ship extends CombatEntity implements ShipAPI {
    /** Hull and armor ratings before the ship's hull and armor bonuses. */
    public static final float BASE_HITPOINTS = 10000f, BASE_ARMOR = 1000f;

    public final Variant variant;
    public final HullSpec hullSpec;
    public final HullSize hullSize;
    public final ShipStats stats = new ShipStats();
    public final FluxTracker flux = new FluxTracker(this);
    public final EngineController engineController = new EngineController();
    public final ShipwideAIFlags aiFlags = new ShipwideAIFlags();
    public final List<WeaponAPI> weapons = new ArrayList<>();
    public final List<Object> listeners = new ArrayList<>();
    public final List<ShipCommand> commands = new ArrayList<>();
    public final List<ShipAPI> childModules = new ArrayList<>();
    public final List<FighterLaunchBayAPI> bays = new ArrayList<>();
    public final List<FighterWingAPI> wings = new ArrayList<>();
    public final FleetMember fleetMember;
    public ArmorGrid armorGrid;
    public Shield shield;
    public ShipSystem system, phaseCloak;
    public ShipAPI shipTarget, parentStation, wingLeader;
    public FighterWingAPI wing;
    public Vector2f mouseTarget = new Vector2f(), copyLocation;
    /** The mod set the copy location; else the ship system keeps it where the ship was when the system last switched on. */
    public boolean copyLocationSet;
    public int originalOwner, afterimages;
    public float currentCR = 0.7f, alphaMult = 1f, extraAlphaMult = 1f, jitterIntensity, weaponGlow;
    public boolean alive = true, hulk, piece, ally, phased, drone, station, stationModule, shuttlePod, systemDisabled,
            split, jitterShields, circularJitter, applyExtraAlphaToEngines;
    public Color jitterColor, ventFringeColor = Color.WHITE;
    public Sprite sprite;

    /**
     * A ship of the variant (hull id = the variant id without its last "_" part) for the owner, its shield present and off;
     * a null hull size keeps the hull spec's.
     */
    public Ship(String variantId, HullSize hullSize, int owner) {
        variant = new Variant(variantId);
        hullSpec = (HullSpec) variant.hullSpec;
        hullSpec.hullSize = this.hullSize = hullSize != null ? hullSize : hullSpec.hullSize;
        this.owner = originalOwner = owner;
        stats.entity = this;
        stats.getFluxCapacity().setBaseValue(hullSpec.fluxCapacity);
        stats.getFluxDissipation().setBaseValue(hullSpec.fluxDissipation);
        hullSize = this.hullSize;
        // Uses a fixed radius per hull size and a mass of 1000, where the game reads both from the
        // hull's data.
        collisionRadius = hullSize == HullSize.FIGHTER ? 20f : hullSize == HullSize.FRIGATE ? 50f
                : hullSize == HullSize.DESTROYER ? 80f : hullSize == HullSize.CRUISER ? 120f
                : hullSize == HullSize.CAPITAL_SHIP ? 200f : 100f;
        mass = 1000f;
        collisionClass = CollisionClass.SHIP;
        applyHullAndArmorBonus();
        shield = new Shield(this);
        shield.fluxPerDamage = hullSpec.fluxPerDamageAbsorbed;
        fleetMember = new FleetMember(variant);
        fleetMember.stats = stats;
        sprite = new Sprite(hullSpec.getSpriteName());
    }

    /** Hitpoints and armor from the base ratings with the ship's hull and armor bonuses; the ship is whole again. */
    private void applyHullAndArmorBonus() {
        // Starts from fixed base ratings, where the game uses the hull spec's hitpoints and armor.
        maxHitpoints = hitpoints = stats.getHullBonus().computeEffective(BASE_HITPOINTS);
        armorGrid = new ArmorGrid(stats.getArmorBonus().computeEffective(BASE_ARMOR), this);
    }

    public void addHullMod(String id) {
        addHullMods(id);
    }

    /** As the host creates a ship with the mods: every mod's before creation on the stats, then every mod's after creation on the ship. */
    public void addHullMods(String... ids) {
        variant.hullMods.addAll(List.of(ids));
        for (String id : ids) {
            BaseHullMod effect = effect(id);
            if (effect != null) effect.applyEffectsBeforeShipCreation(hullSize, stats, id);
        }
        applyHullAndArmorBonus();
        for (String id : ids) {
            BaseHullMod effect = effect(id);
            if (effect != null) effect.applyEffectsAfterShipCreation(this, id);
        }
    }

    static BaseHullMod effect(String id) {
        HullModSpecAPI spec = Global.getSettings().getHullModSpec(id);
        return spec instanceof HullModSpec ? ((HullModSpec) spec).getEffect() : null;
    }

    public Weapon addWeapon(String weaponId) {
        Weapon weapon = new Weapon(this, weaponId);
        weapons.add(weapon);
        variant.weaponIds.put("WS" + weapons.size(), weaponId);
        variant.slots.put("WS" + weapons.size(), weapon.slot);
        return weapon;
    }

    public ShipSystem setSystem(String systemId) {
        return system = new ShipSystem(this, systemId);
    }

    public ShipSystem setPhaseCloak(String systemId) {
        return phaseCloak = new ShipSystem(this, systemId);
    }

    /** One frame: flux, AI flags' durations, the systems (AI first), weapons, hull mods' advanceInCombat, advanceable listeners, then movement. */
    public void advance(float amount) {
        flux.advance(amount);
        aiFlags.advance(amount);
        for (ShipSystem s : new ShipSystem[]{system, phaseCloak}) {
            if (s == null) continue;
            if (s.ai != null && s.aiEnabled && alive) s.ai.advance(amount, null, null, shipTarget);
            s.advance(amount);
        }
        for (WeaponAPI weapon : new ArrayList<>(weapons)) {
            if (weapon instanceof Weapon) ((Weapon) weapon).advance(amount);
        }
        for (String id : new ArrayList<>(variant.hullMods)) {
            BaseHullMod effect = effect(id);
            if (effect != null) effect.advanceInCombat(this, amount);
        }
        for (Object listener : new ArrayList<>(listeners)) {
            if (listener instanceof AdvanceableListener) ((AdvanceableListener) listener).advance(amount);
        }
        move(amount);
        engineController.endFrame();
    }

    /**
     * What applyDamage does to this ship: the source's damage-to-size mult for this ship's size and, for a beam, the beam
     * damage-taken mult scale the amount; a hit on the raised shield within its arc becomes flux (times the shield and the
     * type's shield damage-taken mults; hard unless softFlux; past capacity the ship overloads); else armor takes it first
     * (all cells alike) and the rest goes to the hull, both times the type's damage-taken mult.
     */
    public DamageResult damage(Vector2f point, float amount, DamageType type, float emp, boolean bypassShields, boolean softFlux,
                               ShipAPI source, boolean beam) {
        DamageResult result = new DamageResult();
        if (phased || !alive) return result;
        result.emp = emp * stats.getEmpDamageTakenMult().getModifiedValue();
        if (source != null) {
            MutableShipStatsAPI by = source.getMutableStats();
            amount *= (hullSize == HullSize.FIGHTER ? by.getDamageToFighters() : hullSize == HullSize.FRIGATE ? by.getDamageToFrigates()
                    : hullSize == HullSize.DESTROYER ? by.getDamageToDestroyers() : hullSize == HullSize.CRUISER ? by.getDamageToCruisers()
                    : by.getDamageToCapital()).getModifiedValue();
        }
        if (beam) amount *= stats.getBeamDamageTakenMult().getModifiedValue();
        if (!bypassShields && shield != null && shield.on && shield.isWithinArc(point)) {
            float fluxDamage = amount * type.getShieldMult() * stats.getShieldDamageTakenMult().getModifiedValue()
                    * stats.damageTakenMult(type, true).getModifiedValue()
                    * stats.getShieldAbsorptionMult().getModifiedValue() * shield.fluxPerDamage;
            flux.takeShieldFlux(fluxDamage, !softFlux);
            result.damageToShields = fluxDamage;
            return result;
        }
        amount *= stats.damageTakenMult(type, false).getModifiedValue();
        // Armor soaks damage point for point, with no reduction by hit strength. In the game, a
        // hit on armor is scaled down by the armor against the hit's strength, up to the max armor
        // damage reduction.
        float toArmor = amount * type.getArmorMult() * stats.getArmorDamageTakenMult().getModifiedValue();
        float absorbed = Math.min(toArmor, armorGrid.getArmorValue());
        armorGrid.reduce(absorbed);
        result.totalDamageToArmor = absorbed;
        float rest = toArmor <= 0 ? 0f : amount * (1f - absorbed / toArmor);
        float toHull = Math.min(hitpoints, rest * type.getHullMult() * stats.getHullDamageTakenMult().getModifiedValue());
        hitpoints -= toHull;
        result.damageToHull = toHull;
        if (hitpoints <= 0f) {
            alive = false;
            hulk = true;
        }
        return result;
    }

    @Override public ShieldAPI getShield() { return shield; }
    @Override public String getId() { return variant.variantId + "_" + System.identityHashCode(this); }
    @Override public String getName() { return fleetMember.shipName; }
    @Override public HullSize getHullSize() { return hullSize; }
    @Override public ShipHullSpecAPI getHullSpec() { return hullSpec; }
    @Override public ShipVariantAPI getVariant() { return variant; }
    @Override public MutableShipStatsAPI getMutableStats() { return stats; }
    @Override public FleetMemberAPI getFleetMember() { return fleetMember; }
    @Override public String getFleetMemberId() { return getId(); }
    /** The fleet member's captain (a default one unless assigned). */
    @Override public PersonAPI getCaptain() { return fleetMember.getCaptain(); }
    @Override public int getOriginalOwner() { return originalOwner; }
    @Override public boolean isAlly() { return ally; }
    @Override public boolean isAlive() { return alive; }
    @Override public boolean isHulk() { return hulk; }
    @Override public boolean isPiece() { return piece; }
    @Override public boolean isFighter() { return hullSize == HullSize.FIGHTER; }
    @Override public boolean isDrone() { return drone; }
    @Override public boolean isShuttlePod() { return shuttlePod; }
    @Override public boolean isStation() { return station; }
    @Override public boolean isStationModule() { return stationModule; }
    @Override public boolean isShipWithModules() { return !childModules.isEmpty(); }
    @Override public ShipAPI getParentStation() { return parentStation; }
    @Override public List<ShipAPI> getChildModulesCopy() { return new ArrayList<>(childModules); }
    /**
     * Only sets the flag, where the game breaks the ship apart.
     */
    @Override public void splitShip() { split = true; }
    @Override public void setHitpoints(float hitpoints) { this.hitpoints = hitpoints; }
    @Override public float getCurrentCR() { return currentCR; }
    @Override public ArmorGridAPI getArmorGrid() { return armorGrid; }
    /**
     * Does nothing here, where the game updates the ship to match changes made to its armor grid.
     */
    @Override public void syncWithArmorGridState() { }
    @Override public void syncWeaponDecalsWithArmorDamage() { }
    @Override public FluxTrackerAPI getFluxTracker() { return flux; }
    @Override public float getFluxLevel() { return flux.getFluxLevel(); }
    @Override public float getHardFluxLevel() { return flux.getMaxFlux() <= 0 ? 0f : flux.hardFlux / flux.getMaxFlux(); }
    @Override public float getCurrFlux() { return flux.currFlux; }
    @Override public float getMaxFlux() { return flux.getMaxFlux(); }
    @Override public Vector2f getShieldCenterEvenIfNoShield() { return location; }
    @Override public float getShieldRadiusEvenIfNoShield() { return shield != null ? shield.radius : collisionRadius; }
    @Override public ShipSystemAPI getSystem() { return system; }
    @Override public ShipSystemAPI getPhaseCloak() { return phaseCloak; }
    @Override public void useSystem() { if (system != null && !systemDisabled) system.activate(); }
    @Override public void setShipSystemDisabled(boolean disabled) { systemDisabled = disabled; }
    @Override public boolean isPhased() { return phased; }
    @Override public void setPhased(boolean phased) { this.phased = phased; }
    @Override public ShipEngineControllerAPI getEngineController() { return engineController; }
    @Override public ShipwideAIFlags getAIFlags() { return aiFlags; }
    @Override public ShipAPI getShipTarget() { return shipTarget; }
    @Override public Vector2f getMouseTarget() { return mouseTarget; }

    /** Recorded; the system, shield (or phase cloak) and vent commands act at once, movement ones show in the engine controller. */
    @Override
    public void giveCommand(ShipCommand command, Object param, int groupNumber) {
        // Ignores param and groupNumber, where the game uses them for commands that need a target
        // or a weapon group.
        commands.add(command);
        if (command == ShipCommand.USE_SYSTEM) {
            useSystem();
        } else if (command == ShipCommand.VENT_FLUX) {
            flux.ventFlux();
        } else if (command == ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK) {
            if (phaseCloak != null) phaseCloak.activate();
            else if (shield != null && shield.on) shield.toggleOff();
            else if (shield != null) shield.toggleOn();
        } else {
            engineController.commands.add(command);
        }
    }

    /**
     * Does nothing, so the command still goes through, where the game drops it for one frame.
     */
    @Override public void blockCommandForOneFrame(ShipCommand command) { }
    @Override public List<WeaponAPI> getAllWeapons() { return weapons; }
    /**
     * Keeps only the glow level, where the game also tints weapons of the given types with the
     * colour.
     */
    @Override public void setWeaponGlow(float glow, Color color, EnumSet<WeaponAPI.WeaponType> types) { weaponGlow = glow; }
    @Override public int getNumFighterBays() { return bays.size(); }
    @Override public List<FighterLaunchBayAPI> getLaunchBaysCopy() { return new ArrayList<>(bays); }
    @Override public List<FighterWingAPI> getAllWings() { return wings; }
    @Override public FighterWingAPI getWing() { return wing; }
    @Override public ShipAPI getWingLeader() { return wingLeader; }
    @Override public void setCollisionClass(CollisionClass collisionClass) { this.collisionClass = collisionClass; }
    @Override public void addListener(Object listener) { listeners.add(listener); }
    @Override public void removeListener(Object listener) { listeners.remove(listener); }
    @Override public boolean hasListenerOfClass(Class<?> c) { return listeners.stream().anyMatch(c::isInstance); }
    @Override public void removeListenerOfClass(Class<?> c) { listeners.removeIf(c::isInstance); }
    @Override public SpriteAPI getSpriteAPI() { return sprite; }
    @Override public void setSprite(String category, String key) { sprite = new Sprite(category + "/" + key); }
    @Override public float getCombinedAlphaMult() { return alphaMult * extraAlphaMult; }
    @Override public void setExtraAlphaMult(float alphaMult) { extraAlphaMult = alphaMult; }
    @Override public void setApplyExtraAlphaToEngines(boolean apply) { applyExtraAlphaToEngines = apply; }
    @Override public Vector2f getCopyLocation() { return copyLocation; }
    /**
     * Keeps only the location, where the game also draws a copy of the ship there with the given
     * alpha and facing.
     */
    @Override public void setCopyLocation(Vector2f location, float alphaMult, float facing) { copyLocation = location; copyLocationSet = true; }
    /**
     * All four jitter setters keep only the colour and intensity, where the game draws the given
     * number of jittered copies within the range.
     */
    @Override public void setJitter(Object source, Color color, float intensity, int copies, float range) { jitter(color, intensity); }
    @Override public void setJitter(Object source, Color color, float intensity, int copies, float minRange, float range) { jitter(color, intensity); }
    @Override public void setJitterUnder(Object source, Color color, float intensity, int copies, float range) { jitter(color, intensity); }
    @Override public void setJitterUnder(Object source, Color color, float intensity, int copies, float minRange, float range) { jitter(color, intensity); }

    private void jitter(Color color, float intensity) {
        jitterColor = color;
        jitterIntensity = intensity;
    }

    @Override public void setJitterShields(boolean jitterShields) { this.jitterShields = jitterShields; }
    @Override public void setCircularJitter(boolean circular) { circularJitter = circular; }
    @Override public Color getVentFringeColor() { return ventFringeColor; }
    @Override public void setVentFringeColor(Color color) { ventFringeColor = color; }

    @Override
    public void addAfterimage(Color color, float locX, float locY, float velX, float velY, float maxJitter,
                              float in, float dur, float out, boolean additive, boolean combineWithSpriteColor, boolean aboveShip) {
        // Only counts the call, where the game draws a fading copy of the ship.
        afterimages++;
    }
}
