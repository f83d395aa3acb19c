/*
 * Runs each ship system script through the engine's system cycle: a ship gets the system by id,
 * useSystem starts it, and advance or advanceSeconds move it through IN, ACTIVE and OUT into
 * COOLDOWN or IDLE, with apply called each frame and unapply at the end. Assertions read stat
 * modifiers by the system's id through mult, flat and percent, and clean checks that unapply left
 * no modifier at all. setUp builds a new engine and seeds MyMath.RANDOM for every test; tests that
 * need damage, explosions or weapons replace it with TestSupport.battle before building ships.
 * Many tests also measure what happens to other ships, projectiles, EMP arcs and engine plugins,
 * which checks targeting by owner, range and arc.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier;
import com.fs.starfarer.api.loading.WingRole;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.State;
import data.scripts.TestSupport;
import data.scripts.buff.AL_CombatBuffManager;
import data.scripts.plugins.AL_CombatPlugins;
import data.scripts.plugins.AL_DataContainer;
import data.scripts.utils.AL.MyMath;
import data.scripts.weapons.proj.AL_AtomScratchExplosion;
import data.shipsystems.scripts.AL_PurplePrincipleStats.PrincipleMode;
import org.junit.Before;
import org.junit.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.Damage;
import standin.Missile;
import standin.Projectile;
import standin.Ship;
import standin.ShipSystem;
import standin.Weapon;
import standin.WeaponSlot;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The ship system scripts, AL_ApproLightFlux to AL_TornLightStats, entered as the host does: the .system file names the
 * script, the stand-in system runs apply through IN/ACTIVE/OUT and unapply at the end, in the stand-in battle.
 */
public class ShipSystemsTest {
    /**
     * Tolerance for comparing modified stat values and positions.
     */
    private static final float EPS = 1e-3f;
    private CombatEngine engine;

    @Before
    public void setUp() {
        engine = TestSupport.engine();
        // Seeded so counts and angles drawn from MyMath.RANDOM repeat on every run.
        MyMath.RANDOM.setSeed(7);
    }

    /** A cruiser (collision radius 120) of the owner at the point, with the system if one is named, put in the battle. */
    private Ship ship(String systemId, int owner, float x, float y) {
        Ship ship = new Ship("AL_test_hull", ShipAPI.HullSize.CRUISER, owner);
        if (systemId != null) ship.setSystem(systemId);
        ship.location.set(x, y);
        // Base max speed and acceleration of 100, so readings such as 115, 400 or 650 show the
        // bonus against a known base.
        ship.getMutableStats().getMaxSpeed().setBaseValue(100f);
        ship.getMutableStats().getAcceleration().setBaseValue(100f);
        engine.addShip(ship);
        return ship;
    }

    private static ShipSystem system(Ship ship) {
        return (ShipSystem) ship.getSystem();
    }

    private static long arcsAt(CombatEngine engine, ShipAPI target) {
        // Counts the EMP arcs in the battle whose target is the given ship.
        return engine.empArcs.stream().filter(a -> ((standin.EmpArc) a).target == target).count();
    }

    /** A cruiser at (x, y) with the system (its AI off), in the battle. */
    private Ship shipWithAiOff(String systemId, int owner, float x, float y) {
        Ship s = new Ship("AL_test_Hull", HullSize.CRUISER, owner);
        // The AI flag is set on the system returned by setSystem, so only useSystem starts it;
        // with no system id the ship has none and nothing is set.
        if (systemId != null) s.setSystem(systemId).aiEnabled = false;
        s.location.set(x, y);
        engine.addShip(s);
        return s;
    }

    /**
     * A fighter of the carrier's side whose wing is a recorder answering getSourceShip, getRole,
     * getLeader and isReturning with the given values; a leader is its own wing leader, otherwise
     * the wing has none.
     */
    private Ship fighter(Ship carrier, WingRole role, boolean leader, boolean returning) {
        Ship f = new Ship("AL_test_wing", HullSize.FIGHTER, carrier.getOwner());
        f.wing = TestSupport.recorder(FighterWingAPI.class, new ArrayList<>(), "getSourceShip", carrier, "getRole", role,
                "getLeader", leader ? f : null, "isReturning", returning);
        f.wingLeader = leader ? f : null;
        engine.addShip(f);
        return f;
    }

    private void combatPlugins() {
        engine.addPlugin(new AL_CombatPlugins());
    }

    /**
     * The multiplier the given id left on the stat, or 1 when it left none.
     */
    private static float mult(MutableStat stat, String id) {
        MutableStat.StatMod mod = stat.getMultMods().get(id);
        return mod == null ? 1f : mod.value;
    }

    /**
     * The flat bonus the given id left on the stat, or 0 when it left none.
     */
    private static float flat(MutableStat stat, String id) {
        MutableStat.StatMod mod = stat.getFlatMods().get(id);
        return mod == null ? 0f : mod.value;
    }

    /**
     * The percent bonus the given id left on the stat, or 0 when it left none.
     */
    private static float percent(MutableStat stat, String id) {
        MutableStat.StatMod mod = stat.getPercentMods().get(id);
        return mod == null ? 0f : mod.value;
    }

    /**
     * True only if no stat holds any flat, percent or mult modifier from any source, so a modifier
     * left after unapply fails it.
     */
    private static boolean clean(MutableStat... stats) {
        for (MutableStat stat : stats) {
            if (!stat.getFlatMods().isEmpty() || !stat.getPercentMods().isEmpty() || !stat.getMultMods().isEmpty()) return false;
        }
        return true;
    }

    /**
     * Adds a kinetic projectile of the given damage from the given ship to the engine's list, at
     * (x, y), moving at (vx, vy) and facing along that velocity.
     */
    private Projectile enemyShot(Ship from, float x, float y, float vx, float vy, float damage) {
        Projectile p = new Projectile(from, null, null, new Vector2f(x, y), VectorUtils.getFacing(new Vector2f(vx, vy)));
        p.velocity = new Vector2f(vx, vy);
        p.damage = new Damage(DamageType.KINETIC, damage);
        engine.projectiles.add(p);
        return p;
    }

    @Test
    public void approLightFluxTurnsPushesAheadAndSpraysOnlyFromSlotsFacingAway() {
        Ship ship = ship("AL_approlightflux", 0, 0, 0);
        // AI off on the system, so it only fires when the test calls useSystem.
        system(ship).aiEnabled = false;
        ship.getMutableStats().getMaxTurnRate().setBaseValue(30f);
        WeaponSlot ahead = new WeaponSlot();
        ahead.systemSlot = true;
        // One system slot at angle 0, pointing along the ship's facing and the push.
        ship.hullSpec.slots.add(ahead);

        ship.useSystem();
        engine.advanceSeconds(0.5f);
        // Turn rate 30 becomes 90 while active, three times the base; the push gives speed along
        // +x only.
        assertEquals(90f, ship.getMutableStats().getMaxTurnRate().getModifiedValue(), EPS);
        assertTrue(ship.velocity.x > 30f);
        assertEquals(0f, ship.velocity.y, EPS);
        // The only slot points along the push, at any facing: no thruster particles.
        assertEquals(0, engine.particles);

        WeaponSlot behind = new WeaponSlot();
        behind.systemSlot = true;
        // A second slot at 180 points away from the push, so thruster particles appear within one
        // frame.
        behind.angle = 180f;
        ship.hullSpec.slots.add(behind);
        engine.advance(CombatEngine.FRAME);
        assertTrue(engine.particles > 0);

        // After two seconds in all the system has ended: the turn rate is back to 30 and ammo
        // reads 2.
        engine.advanceSeconds(1.5f);
        assertEquals(30f, ship.getMutableStats().getMaxTurnRate().getModifiedValue(), EPS);
        assertEquals(2, system(ship).ammo);
    }

    @Test
    public void arcLightAddsSpeedAndEnergyImmunityUntilUnapply() throws Exception {
        // The battle engine is needed here for applyDamage and afterimages.
        engine = TestSupport.battle();
        Ship ship = ship("al_arclightstats", 0, 0, 0);
        ship.useSystem();
        engine.advanceSeconds(0.5f);
        MutableShipStatsAPI stats = ship.getMutableStats();
        // Max speed of 650 against the base of 100.
        assertEquals(650f, stats.getMaxSpeed().getModifiedValue(), EPS);
        // 3000 energy damage at the ship's centre must take neither hull nor armor.
        engine.applyDamage(ship, ship.location, 3000f, DamageType.ENERGY, 0f, false, false, null);
        assertEquals(ship.maxHitpoints, ship.hitpoints, 0f);
        assertEquals(Ship.BASE_ARMOR, ship.armorGrid.getArmorValue(), EPS);
        assertTrue(ship.afterimages > 0);

        engine.advanceSeconds(2.5f);
        assertEquals(100f, stats.getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(1f, stats.getEnergyDamageTakenMult().getModifiedValue(), EPS);
        // Turn rate was never given a base, so 0 there shows no turn bonus is left.
        assertEquals(0f, stats.getMaxTurnRate().getModifiedValue(), EPS);
    }

    @Test
    public void atomScratchLaysMinesAndEmpsEnemiesAlongThePathFromTheCopy() throws Exception {
        engine = TestSupport.battle();
        Ship ship = ship("al_atomscratchstats", 0, 0, 0);
        // The damage multiplier in the system's json carries to every mine as both its damage
        // multiplier and its size multiplier.
        system(ship).spec.json.put("damageMultiplier", 2.0);
        Ship enemy = ship(null, 1, 250, 50);

        // the copy stays where the system switched on; the ship flies on 500 while it winds up
        ship.velocity.set(1000f, 0f);
        ship.useSystem();
        Set<MissileAPI> mines = new LinkedHashSet<>();
        for (int i = 0; i < 120; i++) {
            engine.advance(CombatEngine.FRAME);
            // Velocity is zeroed once the system leaves IN, so the ship's 500 of travel comes from
            // the wind-up.
            if (system(ship).state != State.IN) ship.velocity.set(0f, 0f);
            // A set keeps each mine once across the 120 frames, even after it leaves the missile
            // list.
            mines.addAll(engine.missiles);
        }
        // By the end of 120 frames the scratch plugin has removed itself from the engine.
        assertTrue(engine.plugins.stream().noneMatch(p -> p instanceof AL_AtomScratchStats.ScratchPlugin));
        assertEquals(0f, ship.getCopyLocation().x, EPS);
        assertTrue(mines.size() >= 3);
        for (MissileAPI mine : mines) {
            assertEquals("AL_atomscratch_minelayer", ((Missile) mine).weaponSpecId);
            assertEquals(2f, mine.getDamage().getMultiplier(), EPS);
            assertEquals(2f, (Float) mine.getCustomData().get(AL_AtomScratchExplosion.SIZE_MULT_KEY), EPS);
            assertTrue(((Missile) mine).damagedAlready.contains(ship));
            // Mines lie within 30 of the x axis between -30 and 530, that is along the path from
            // the copy at 0 to where the ship flew.
            assertTrue(Math.abs(mine.getLocation().y) <= 30f + EPS && mine.getLocation().x >= -30f && mine.getLocation().x <= 530f);
        }
        assertTrue(arcsAt(engine, enemy) > 0);
        // No arc lands on the ship that used the system.
        assertEquals(0, arcsAt(engine, ship));
    }

    @Test
    public void battleModeTogglesSpeedHandlingDamageAndDamageTaken() {
        Ship ship = ship("al_battlemode", 0, 0, 0);
        system(ship).aiEnabled = false;
        MutableShipStatsAPI stats = ship.getMutableStats();
        ship.useSystem();
        engine.advanceSeconds(2f);
        assertEquals(State.ACTIVE, system(ship).state);
        // 115 is the base of 100 times 1.15; armor damage taken rises to 1.3 at the same time.
        assertEquals(115f, stats.getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(115f, stats.getAcceleration().getModifiedValue(), EPS);
        assertEquals(1.15f, stats.getEnergyWeaponDamageMult().getModifiedValue(), EPS);
        assertEquals(1.3f, stats.getArmorDamageTakenMult().getModifiedValue(), EPS);

        // A second use switches the mode off; after a second speed, acceleration and armor damage
        // taken are back at base.
        ship.useSystem();
        engine.advanceSeconds(1f);
        assertEquals(100f, stats.getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(100f, stats.getAcceleration().getModifiedValue(), EPS);
        assertEquals(1f, stats.getArmorDamageTakenMult().getModifiedValue(), EPS);
    }

    @Test
    public void bosonPhaseReplaysThePathAndArcsAtItsEndButNotForACataclysmShip() throws Exception {
        engine = TestSupport.battle();
        Ship ship = new Ship("AL_test_hull", ShipAPI.HullSize.CRUISER, 0);
        // The system is installed as the phase cloak, so it is toggled with the shield-or-phase
        // command.
        ShipSystem cloak = ship.setPhaseCloak("al_bosonphasecloakstats");
        ship.getMutableStats().getMaxSpeed().setBaseValue(100f);
        engine.addShip(ship);
        Ship enemy = ship(null, 1, 1000, 200);

        // While the ship is in the cataclysm list the toggle is refused and the cloak stays IDLE;
        // it is removed again before the real use.
        AL_DataContainer.LocalData.getCurrent().cataclysmShips.add(ship);
        ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
        assertEquals(State.IDLE, cloak.state);
        AL_DataContainer.LocalData.getCurrent().cataclysmShips.remove(ship);

        ship.velocity.set(500, 0);
        ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
        engine.advanceSeconds(1.5f);
        assertTrue(ship.isPhased());
        // Max speed of 400 while phased, four times the base of 100.
        assertEquals(400f, ship.getMutableStats().getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(250f, ship.getCopyLocation().x, 10f);
        // Stopping before the toggle off keeps the ship's end point fixed while the cloak winds
        // down.
        ship.velocity.set(0, 0);
        ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
        engine.advanceSeconds(3f);

        assertFalse(ship.isPhased());
        assertEquals(100f, ship.getMutableStats().getMaxSpeed().getModifiedValue(), EPS);
        assertNull(ship.getCopyLocation());
        // At least nine arcs hit the enemy at (1000, 200), and its armor is reduced.
        assertTrue(arcsAt(engine, enemy) >= 9);
        assertTrue(enemy.armorGrid.getArmorValue() < Ship.BASE_ARMOR);
    }

    @Test
    public void callOfGodShieldCutsShieldDamageByFluxAndNearbyEnemySize() {
        Ship ship = ship("al_callofgodshieldstats", 0, 0, 0);
        // Zero dissipation holds flux at 5000 while the system runs.
        ship.getMutableStats().getFluxDissipation().setBaseValue(0f);
        ship.flux.currFlux = 5000f;
        Ship capital = new Ship("AL_test_hull", ShipAPI.HullSize.CAPITAL_SHIP, 1);
        capital.location.set(500, 0);
        engine.addShip(capital);

        ship.useSystem();
        engine.advanceSeconds(0.5f);
        // (6 + 3 * 0.5 flux) * (1 + 0.5 * 8 / 16) = 9.375 times less damage.
        assertEquals(1f / 9.375f, ship.getMutableStats().getShieldDamageTakenMult().getModifiedValue(), EPS);
        // Shield upkeep is multiplied to zero while the system runs.
        assertEquals(0f, ship.getMutableStats().getShieldUpkeepMult().getModifiedValue(), EPS);

        engine.advanceSeconds(5f);
        // Five seconds later both multipliers are back at 1.
        assertEquals(1f, ship.getMutableStats().getShieldDamageTakenMult().getModifiedValue(), EPS);
        assertEquals(1f, ship.getMutableStats().getShieldUpkeepMult().getModifiedValue(), EPS);
    }

    @Test
    public void cataclysmStrikesEachShipOfTheTargetsSideThenReturns() {
        Ship ship = ship("AL_cataclysm", 0, 0, 0);
        ShipSystem system = system(ship);
        // With no enemy in the battle the system is unusable and reports no targets.
        assertFalse(system.script.isUsable(system, ship));
        assertEquals("No targets", system.script.getInfoText(system, ship));

        Ship first = ship(null, 1, 1000, 0);
        Ship second = ship(null, 1, 1000, 600);
        // Two enemies now present are counted in the info text.
        assertEquals(" target(s):2", system.script.getInfoText(system, ship));
        // A phased ship cannot use the system; phase is cleared before the real use.
        ship.phased = true;
        assertFalse(system.script.isUsable(system, ship));
        ship.phased = false;

        ship.useSystem();
        // After 1.05 s only the first enemy has been struck; the ship is in the cataclysm list,
        // takes no hull damage and has moved past x 500 toward them.
        engine.advanceSeconds(1.05f);
        List<ShipAPI> cataclysmShips = AL_DataContainer.LocalData.getCurrent().cataclysmShips;
        assertTrue(cataclysmShips.contains(ship));
        assertEquals(0f, ship.getMutableStats().getHullDamageTakenMult().getModifiedValue(), EPS);
        assertTrue(first.hitpoints < Ship.BASE_HITPOINTS);
        assertEquals(Ship.BASE_HITPOINTS, second.hitpoints, EPS);
        assertTrue(ship.location.x > 500f);

        // After 1.5 s more the second enemy is struck, the ship is back at the origin, out of the
        // list, and its hull damage and collision class are restored.
        engine.advanceSeconds(1.5f);
        assertTrue(second.hitpoints < Ship.BASE_HITPOINTS);
        assertFalse(cataclysmShips.contains(ship));
        assertEquals(0f, ship.location.length(), EPS);
        assertEquals(1f, ship.getMutableStats().getHullDamageTakenMult().getModifiedValue(), EPS);
        assertEquals(com.fs.starfarer.api.combat.CollisionClass.SHIP, ship.getCollisionClass());
    }

    @Test
    public void chargeShieldReleasesStoredShieldDamageOnceWithinTheShieldArc() {
        Ship ship = ship("al_chargeshieldstats", 0, 0, 0);
        system(ship).aiEnabled = false;
        Ship front = ship(null, 1, 500, 0), back = ship(null, 1, -500, 0);
        for (Ship enemy : new Ship[]{front, back}) {
            // Both enemies raise full 360 degree shields, so the released damage lands on shields
            // as hard flux.
            enemy.shield.baseArc = 360f;
            enemy.shield.on = true;
        }

        // With the ship's own shield down the use is refused and the system stays IDLE.
        ship.useSystem();
        engine.advance(CombatEngine.FRAME);
        assertEquals(State.IDLE, system(ship).state);

        ship.shield.on = true;
        ship.useSystem();
        engine.advanceSeconds(0.5f);
        // A 3000 energy shot into the raised shield is the damage stored for the release.
        Projectile shot = new Projectile(front, null, null, new Vector2f(100, 0), 180f);
        shot.damage = new Damage(DamageType.ENERGY, 3000f);
        engine.hit(shot, ship, new Vector2f(100, 0));
        engine.advanceSeconds(1.05f);

        // 6000 * 0.75 (500 of 1000 away) * strength 1.5 (3000 stored) * 0.2 (full 180 arc raised).
        assertEquals(1350f, front.flux.hardFlux, 1f);
        assertTrue(front.velocity.x > 0f);
        // The enemy behind, at -500, lies outside the shield arc and gets nothing.
        assertEquals(0f, back.flux.hardFlux, EPS);
        // Shield damage taken is still reduced while the system runs.
        assertTrue(ship.getMutableStats().getShieldDamageTakenMult().getModifiedValue() < 1f);

        // Half a second later no second release has added flux, the shield multiplier is back at 1
        // and the listener is gone.
        engine.advanceSeconds(0.5f);
        assertEquals(1350f, front.flux.hardFlux, 1f);
        assertEquals(1f, ship.getMutableStats().getShieldDamageTakenMult().getModifiedValue(), EPS);
        assertTrue(ship.listeners.isEmpty());
    }

    @Test
    public void chronitonFieldSpeedsTimeAndBuffsAlliesInRange() {
        engine.addPlugin(new AL_CombatPlugins());
        Ship ship = ship("al_chronitonfieldstats", 0, 0, 0);
        // The player ship is set so the engine's time multiplier follows it: 1/1.33 while the ship
        // runs at 1.33.
        engine.playerShip = ship;
        // An ally 500 away, an enemy 500 away and an ally 3000 away; only the near ally should be
        // buffed.
        Ship ally = ship(null, 0, 0, 500), enemy = ship(null, 1, 500, 0), farAlly = ship(null, 0, 3000, 0);

        ship.useSystem();
        engine.advanceSeconds(2.5f);
        assertEquals(1.33f, ship.getMutableStats().getTimeMult().getModifiedValue(), EPS);
        assertEquals(1f / 1.33f, engine.getTimeMult().getModifiedValue(), EPS);
        assertTrue(AL_CombatBuffManager.hasBuff("AL_chronitonField_buff", ally));
        assertEquals(1.33f, ally.getMutableStats().getTimeMult().getModifiedValue(), EPS);
        assertFalse(AL_CombatBuffManager.hasBuff("AL_chronitonField_buff", enemy));
        assertFalse(AL_CombatBuffManager.hasBuff("AL_chronitonField_buff", farAlly));

        // Thirteen seconds in all: the system has ended and every time multiplier and the ally's
        // buff are gone.
        engine.advanceSeconds(10.5f);
        assertEquals(1f, ship.getMutableStats().getTimeMult().getModifiedValue(), EPS);
        assertEquals(1f, engine.getTimeMult().getModifiedValue(), EPS);
        assertEquals(1f, ally.getMutableStats().getTimeMult().getModifiedValue(), EPS);
        assertFalse(AL_CombatBuffManager.hasBuff("AL_chronitonField_buff", ally));
    }

    @Test
    public void crossDimensionMultipliesManeuverKeepsZeroFluxBoostAndScalesDimensionTime() {
        Ship ship = ship("al_crossdimenstats", 0, 0, 0);
        MutableShipStatsAPI stats = ship.getMutableStats();
        ship.useSystem();
        engine.advanceSeconds(0.5f);
        // Acceleration of 900, nine times the base of 100; zero-flux boost stays on at any flux
        // level.
        assertEquals(900f, stats.getAcceleration().getModifiedValue(), EPS);
        assertEquals(1f, stats.getZeroFluxMinimumFluxLevel().getModifiedValue(), EPS);
        // The dynamic AL_MDTimeMultiplier stat reads 0.33 while active and 1 after.
        assertEquals(0.33f, stats.getDynamic().getValue("AL_MDTimeMultiplier"), EPS);

        engine.advanceSeconds(3.5f);
        assertEquals(100f, stats.getAcceleration().getModifiedValue(), EPS);
        assertEquals(0f, stats.getZeroFluxMinimumFluxLevel().getModifiedValue(), EPS);
        assertEquals(1f, stats.getDynamic().getValue("AL_MDTimeMultiplier"), EPS);
    }

    @Test
    public void crystalShieldRemovesHostileShotsNearbyAndRaysNearbyEnemies() throws Exception {
        engine = TestSupport.battle();
        Ship ship = ship("al_crystalshieldstats", 0, 0, 0);
        Ship enemy = ship(null, 1, 600, 0);
        // A hostile shot at 200 and the ship's own at 150, both in the field; only the hostile one
        // must be removed.
        Projectile hostile = new Projectile(enemy, null, null, new Vector2f(200, 0), 180f);
        Projectile own = new Projectile(ship, null, null, new Vector2f(150, 0), 0f);
        engine.projectiles.add(hostile);
        engine.projectiles.add(own);

        ship.useSystem();
        engine.advanceSeconds(1f);
        MutableShipStatsAPI stats = ship.getMutableStats();
        assertEquals(0.25f, stats.getBeamDamageTakenMult().getModifiedValue(), EPS);
        assertEquals(0f, stats.getEmpDamageTakenMult().getModifiedValue(), EPS);
        assertFalse(engine.projectiles.contains(hostile));
        assertTrue(engine.projectiles.contains(own));
        assertTrue(enemy.armorGrid.getArmorValue() < Ship.BASE_ARMOR);
        // The enemy is turned to face the ship so its beam hits it.
        enemy.facing = 180f;
        enemy.addWeapon("AL_ultrabeam").fire();
        float armor = ship.armorGrid.getArmorValue();
        engine.advance(CombatEngine.FRAME);
        // One frame of the 1000 per second beam, cut to 25%, comes off the ship's armor.
        assertEquals(1000f * CombatEngine.FRAME * 0.25f, armor - ship.armorGrid.getArmorValue(), 0.01f);

        engine.advanceSeconds(5.5f);
        assertEquals(1f, stats.getBeamDamageTakenMult().getModifiedValue(), EPS);
        // After the system ends the beam multiplier is 1 and max speed is at its base.
        assertEquals(100f, stats.getMaxSpeed().getModifiedValue(), EPS);
    }

    @Test
    public void darkWildStalkingKicksAlongTheTravelOncePerActivation() {
        Ship ship = ship("al_darkwildstalkingstats", 0, 0, 0);
        // Moving +y at 100; the first frame kicks the ship to 500 along its travel.
        ship.velocity.set(0, 100);
        ship.useSystem();
        engine.advance(CombatEngine.FRAME);
        assertEquals(500f, ship.velocity.y, EPS);
        // Three more seconds add no second kick in the same activation.
        engine.advanceSeconds(3f);
        assertEquals(500f, ship.velocity.y, EPS);
        assertTrue(ship.afterimages > 0);

        engine.advanceSeconds(6.5f);
        ship.useSystem();
        engine.advance(CombatEngine.FRAME);
        // After a later use the same kick of 400 is added again, 500 to 900, still only along y.
        assertEquals(900f, ship.velocity.y, EPS);
        assertEquals(0f, ship.velocity.x, EPS);
    }

    @Test
    public void eddyDisplacerDetonatesWhereItStarted() {
        Ship ship = ship("al_eddydisplacerstats", 0, 0, 0);
        Ship nearStart = ship(null, 1, -300, 0), nearEnd = ship(null, 1, 2800, 0);
        // At 1000 per second the ship is about 2500 away after 2.5 s, near the enemy at 2800.
        ship.velocity.set(1000, 0);
        ship.useSystem();
        engine.advanceSeconds(2.5f);

        // One explosion only, at the origin where the system was used: the enemy there is damaged,
        // the one at 2800 is not.
        assertEquals(1, engine.explosions.size());
        assertEquals(0f, engine.explosions.get(0).getLocation().length(), EPS);
        assertTrue(nearStart.armorGrid.getArmorValue() < Ship.BASE_ARMOR);
        assertEquals(Ship.BASE_ARMOR, nearEnd.armorGrid.getArmorValue(), EPS);
    }

    @Test
    public void euclidSpeedsAlignedAlliesAndExposesEnemiesInTheBandOnly() {
        Ship ship = ship("al_euclidalgstats", 0, 0, 0);
        // Both allies are ahead; aligned faces +x like the ship, opposed faces 180.
        Ship aligned = ship(null, 0, 800, 0), opposed = ship(null, 0, 800, 300);
        opposed.facing = 180f;
        // An enemy behind the ship and one off to the side at 1300.
        Ship behind = ship(null, 1, -600, 200), aside = ship(null, 1, 0, 1300);

        ship.useSystem();
        engine.advanceSeconds(1.1f);
        // The aligned ally gets 150, 1.5 times its base; the opposed one gets nothing; the enemy
        // behind takes 1.1 times hull damage and the one aside does not.
        assertEquals(150f, aligned.getMutableStats().getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(100f, opposed.getMutableStats().getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(1.1f, behind.getMutableStats().getHullDamageTakenMult().getModifiedValue(), EPS);
        assertEquals(1f, aside.getMutableStats().getHullDamageTakenMult().getModifiedValue(), EPS);

        // Moving the enemy far away drops its damage taken back to 1 on the next frame.
        behind.location.set(-5000, 0);
        engine.advance(CombatEngine.FRAME);
        assertEquals(1f, behind.getMutableStats().getHullDamageTakenMult().getModifiedValue(), EPS);

        engine.advanceSeconds(10f);
        assertEquals(100f, aligned.getMutableStats().getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(100f, ship.getMutableStats().getMaxSpeed().getModifiedValue(), EPS);
    }

    @Test
    public void fluxManeuverDoublesDissipationAndRaisesMobilityUntilUnapply() {
        Ship s = shipWithAiOff("al_fluxmaneuver", 0, 0, 0);
        s.useSystem();
        engine.advanceSeconds(1f);
        // Dissipation of 1000 is twice the 500 left after the system ends.
        assertEquals(1000f, s.stats.getFluxDissipation().getModifiedValue(), EPS);
        assertEquals(100f, flat(s.stats.getMaxSpeed(), "al_fluxmaneuver"), 0f);
        assertEquals(1000f, percent(s.stats.getAcceleration(), "al_fluxmaneuver"), EPS);
        assertEquals("Flux dissipation increase by 100%", s.system.script.getStatusData(0, State.ACTIVE, 1f).text);
        engine.advanceSeconds(3f);
        // Four seconds in all put the system in COOLDOWN with all mobility modifiers removed.
        assertEquals(State.COOLDOWN, s.system.state);
        assertEquals(500f, s.stats.getFluxDissipation().getModifiedValue(), EPS);
        assertTrue(clean(s.stats.getMaxSpeed(), s.stats.getAcceleration(), s.stats.getDeceleration(),
                s.stats.getMaxTurnRate(), s.stats.getTurnAcceleration()));
    }

    @Test
    public void fluxTransferArrayPushesFluxIntoTheEnemyTargetAndRefusesWithoutOne() {
        Ship s = shipWithAiOff("al_fluxtransferarraystats", 0, 0, 0);
        Ship enemy = shipWithAiOff(null, 1, 600, 0);
        // Zero dissipation on both ships keeps the flux moved by the transfer exactly as measured.
        s.stats.getFluxDissipation().setBaseValue(0f);
        enemy.stats.getFluxDissipation().setBaseValue(0f);
        // 1000 hard and 2000 soft flux to transfer.
        s.flux.increaseFlux(1000f, true);
        s.flux.increaseFlux(2000f, false);
        // With no mouse target and no ship target the system reports no targets and refuses to
        // start.
        s.mouseTarget = null;

        engine.advance(CombatEngine.FRAME);
        assertEquals("No targets", s.system.script.getInfoText(s.system, s));
        s.useSystem();
        assertEquals(State.IDLE, s.system.state);

        s.shipTarget = enemy;
        engine.advance(CombatEngine.FRAME);
        assertEquals("Ready", s.system.script.getInfoText(s.system, s));
        s.useSystem();
        // One use spends one charge, leaving 2.
        assertEquals(2, s.system.ammo);
        engine.advanceSeconds(2f);
        // All 3000 flux moves to the enemy, and the hard 1000 stays hard on its side.
        assertEquals(0f, s.flux.getCurrFlux(), 1e-2f);
        assertEquals(3000f, enemy.flux.getCurrFlux(), 1e-2f);
        assertEquals(1000f, enemy.flux.getHardFlux(), 1e-2f);

        // At 900 the enemy is out of range, and the info text says so.
        enemy.location.set(900, 0);
        engine.advanceSeconds(1f);
        assertEquals("Out of range", s.system.script.getInfoText(s.system, s));
    }

    @Test
    public void freezingWatchBoostsDamageAndSlowsTheEnemyByTheBuffUntilBothEnd() throws Exception {
        engine = TestSupport.battle();
        Ship s = shipWithAiOff("al_freezingwatchstats", 0, 0, 0);
        Ship enemy = shipWithAiOff(null, 1, 400, 0);
        enemy.stats.getMaxSpeed().setBaseValue(100f);
        s.useSystem();
        engine.advanceSeconds(4.5f);
        assertEquals(1.25f, mult(s.stats.getDamageToFrigates(), "al_freezingwatchstats"), 1e-5f);
        assertEquals(1.25f, mult(s.stats.getDamageToDestroyers(), "al_freezingwatchstats"), 1e-5f);
        // An unarmored frigate, so hull loss equals the dealt damage: 1000 times 1.25 is 1250.
        Ship frigate = TestSupport.unarmoredShip(engine, HullSize.FRIGATE, 1, 0, 3000);
        engine.hit(enemyShot(s, 0, 3000, 0, 0, 1000f), frigate, frigate.location);
        assertEquals(frigate.maxHitpoints - 1250f, frigate.hitpoints, EPS);
        // Damage applied directly with this ship as source is raised too: another 1250, 2500 in
        // all.
        engine.applyDamage(frigate, frigate.location, 1000f, DamageType.ENERGY, 0f, false, false, s);
        assertEquals(frigate.maxHitpoints - 2500f, frigate.hitpoints, EPS);
        // One source fills a third of the slow, which is 50% at full.
        assertEquals(100f * (1f - 0.5f / 3f), enemy.stats.getMaxSpeed().getModifiedValue(), 0.1f);
        assertEquals("Slows enemies by up to 50%", s.system.script.getStatusData(0, State.ACTIVE, 1f).text);

        // Six seconds later the system is in COOLDOWN and both the damage bonus and the enemy's
        // slow are removed.
        engine.advanceSeconds(6f);
        assertEquals(State.COOLDOWN, s.system.state);
        assertTrue(clean(s.stats.getDamageToFrigates(), s.stats.getDamageToDestroyers()));
        assertEquals(100f, enemy.stats.getMaxSpeed().getModifiedValue(), 0f);
        assertTrue(clean(enemy.stats.getAcceleration(), enemy.stats.getMaxTurnRate()));
    }

    @Test
    public void glowFluxJammerStopsTheShipThenTurnsShotsAroundAndHitsEnemiesOnce() {
        Ship s = shipWithAiOff("al_glowfluxjammerstats", 0, 0, 0);
        Ship enemy = shipWithAiOff(null, 1, 0, 400);
        // The enemy's shield at 270 faces down toward the ship at the origin.
        enemy.shield.toggleOn();
        enemy.shield.facing = 270f;
        // An enemy shot at (500, 0) flying toward the ship at 100 per second.
        Projectile shot = enemyShot(enemy, 500, 0, -100, 0, 100f);
        s.useSystem();
        engine.advanceSeconds(0.8f);
        // While winding up the ship cannot move and takes no armor damage; the shot still belongs
        // to the enemy.
        assertEquals(0f, mult(s.stats.getMaxSpeed(), "al_glowfluxjammerstats"), 0f);
        assertEquals(0f, mult(s.stats.getArmorDamageTakenMult(), "al_glowfluxjammerstats"), 0f);
        assertEquals(1, shot.getOwner());

        // In OUT the shot has been turned: owner 0, source this ship, velocity reversed to +100.
        engine.advanceSeconds(0.3f);
        assertEquals(State.OUT, s.system.state);
        assertEquals(0, shot.getOwner());
        assertSame(s, shot.getSource());
        assertEquals(100f, shot.getVelocity().x, EPS);
        // 15% of its 10000 flux capacity, capped at 1000 kinetic: 2000 hard flux on its shield.
        assertEquals(2000f, enemy.flux.getHardFlux(), 1e-2f);
        // Another 0.1 s adds no flux, so the enemy is hit once.
        engine.advanceSeconds(0.1f);
        assertEquals(2000f, enemy.flux.getHardFlux(), 1e-2f);

        engine.advanceSeconds(0.5f);
        assertTrue(clean(s.stats.getMaxSpeed(), s.stats.getAcceleration(), s.stats.getDeceleration(), s.stats.getArmorDamageTakenMult()));
    }

    @Test
    public void godsWillDriverCapturesShotsAtTheHullAndSendsThemFromTheFieldEdgeAtAnEnemy() {
        Ship s = shipWithAiOff("al_godswilldriverstats", 0, 0, 0);
        Ship enemy = shipWithAiOff(null, 1, 0, 600);
        // A shot 60 from the ship's centre moving down at 50; collision class NONE stops it
        // striking the hull.
        Projectile shot = enemyShot(enemy, 60, 0, 0, -50, 100f);
        shot.collisionClass = CollisionClass.NONE;
        s.useSystem();
        // Inside the collision radius the capture is certain, on the first pass.
        for (int i = 0; i < 7 && shot.getOwner() != 0; i++) engine.advance(CombatEngine.FRAME);
        assertEquals(0, shot.getOwner());
        assertSame(s, shot.getSource());
        // The captured shot keeps its speed of 50 and is moved to 240 from the ship's centre,
        // twice the collision radius of 120.
        assertEquals(50f, shot.getVelocity().length(), 1e-2f);
        assertEquals(240f, MathUtils.getDistance(s.getLocation(), shot.getLocation()), 1f);
        float toEnemy = VectorUtils.getAngle(shot.getLocation(), enemy.getLocation());
        // Its heading must lie within 16 degrees of the line to the enemy.
        assertTrue(Math.abs(MathUtils.getShortestRotation(VectorUtils.getFacing(shot.getVelocity()), toEnemy)) < 16f);

        engine.advanceSeconds(0.5f);
        // Max speed 2.5 times and turn rate +500% while the system runs.
        assertEquals(2.5f, mult(s.stats.getMaxSpeed(), "al_godswilldriverstats"), 1e-5f);
        assertEquals(500f, percent(s.stats.getMaxTurnRate(), "al_godswilldriverstats"), EPS);
        engine.advanceSeconds(3.5f);
        assertTrue(clean(s.stats.getMaxSpeed(), s.stats.getAcceleration(), s.stats.getMaxTurnRate()));
        // After the system ends the modifiers and the engine custom data kept under this ship's id
        // are removed.
        assertFalse(engine.customData.containsKey("al_godswilldriverstats_" + s.getId()));
    }

    @Test
    public void lapDriftPhasesTheShipWhileDriftingAndGivesItsShieldBack() {
        Ship s = shipWithAiOff("al_lapdriftstats", 0, 0, 0);
        s.shield.toggleOn();
        s.useSystem();
        engine.advanceSeconds(0.15f);
        assertTrue(s.isPhased());
        // The shield drops while the ship is phased.
        assertFalse(s.shield.isOn());
        assertEquals(600f, flat(s.stats.getAcceleration(), "al_lapdriftstats"), 0f);
        assertEquals(200f, percent(s.stats.getDeceleration(), "al_lapdriftstats"), 0f);
        // The time multiplier bonus is above 150% during the drift.
        assertTrue(percent(s.stats.getTimeMult(), "al_lapdriftstats") > 150f);

        // At full effect the curves sum to 0: the drift is over.
        engine.advanceSeconds(0.3f);
        assertEquals(State.ACTIVE, s.system.state);
        assertFalse(s.isPhased());
        assertTrue(s.shield.isOn());
        engine.advanceSeconds(1f);
        assertFalse(s.isPhased());
        assertTrue(clean(s.stats.getTimeMult(), s.stats.getMaxSpeed(), s.stats.getAcceleration(), s.stats.getFluxDissipation()));
    }

    @Test
    public void originFluxReadiesTheDeityGunAndCutsItsCooldownWhenItEndsUnfired() throws Exception {
        engine = TestSupport.battle();
        Ship s = shipWithAiOff("al_originfluxstats", 0, 0, 0);
        Weapon gun = s.addWeapon("AL_deitygun");
        Weapon left = s.addWeapon("AL_doctor_deco_left");
        s.addWeapon("AL_doctor_deco_right");
        s.addWeapon("AL_doctor_deco_bottom");
        // One frame with the system idle disables the deity gun.
        engine.advance(CombatEngine.FRAME);
        assertTrue(gun.isDisabled());
        // A cooldown is set to check that use clears it.
        gun.cooldownRemaining = 5f;
        float leftCenter = left.sprite.getWidth() / 2f;

        s.useSystem();
        engine.advance(CombatEngine.FRAME);
        // Use enables the gun at once, clears its cooldown and adds a damage dealt listener.
        assertFalse(gun.isDisabled());
        assertEquals(0f, gun.getCooldownRemaining(), 0f);
        assertTrue(s.hasListenerOfClass(DamageDealtModifier.class));
        engine.advanceSeconds(2.5f);
        assertEquals(State.ACTIVE, s.system.state);
        assertEquals(100f, s.stats.getEnergyWeaponRangeBonus().getPercentMod(), EPS);
        assertEquals(0.1f, mult(s.stats.getMaxSpeed(), "al_originfluxstats"), 1e-5f);
        // The left deco sprite's centre has moved 27 from half its width.
        assertEquals(leftCenter + 27f, left.sprite.getCenterX(), EPS);
        assertEquals("Weapon range +100%", s.system.script.getStatusData(0, State.ACTIVE, 1f).text);

        // A second use ends it with the gun unfired: after 1.1 s the system cooldown is about 2,
        // the gun is disabled again and the range bonus is gone.
        s.useSystem();
        engine.advanceSeconds(1.1f);
        assertEquals(State.COOLDOWN, s.system.state);
        assertEquals(2f, s.system.getCooldownRemaining(), 0.15f);
        assertTrue(gun.isDisabled());
        assertEquals(0f, s.stats.getEnergyWeaponRangeBonus().getPercentMod(), 0f);

        // Once that cooldown passes the system starts again and enables the gun.
        engine.advanceSeconds(2.1f);
        s.useSystem();
        engine.advance(CombatEngine.FRAME);
        assertFalse(gun.isDisabled());
    }

    @Test
    public void parsecDisplacerRestoresHullAndArmorFromAboutASecondBefore() throws Exception {
        engine = TestSupport.battle();
        Ship s = shipWithAiOff("al_parsecdisplacerstats", 0, 0, 0);
        // A second and a half at full health gives the system a history to restore from.
        engine.advanceSeconds(1.5f);

        // Hull and one armor cell are damaged just before use.
        s.hitpoints = 4000f;
        float cell = s.armorGrid.getArmorValue(2, 2);
        s.armorGrid.setArmorValue(2, 2, 0f);
        s.useSystem();
        engine.advanceSeconds(0.6f);
        // After 0.6 s both are back at their earlier values.
        assertEquals(s.maxHitpoints, s.hitpoints, 0f);
        assertEquals(cell, s.armorGrid.getArmorValue(2, 2), 0f);
    }

    @Test
    public void pressurizedDriverTakesSpeedFromLiveModulesAndTurnsOnALostSide() {
        Ship s = shipWithAiOff("al_pressurizeddriverstats", 0, 0, 0);
        Ship left = new Ship("AL_driver_left_Hull", HullSize.DESTROYER, 0);
        // The left module is dead and the right alive, so only one module gives speed.
        left.alive = false;
        s.childModules.add(left);
        s.childModules.add(new Ship("AL_driver_right_Hull", HullSize.DESTROYER, 0));
        s.useSystem();
        engine.advanceSeconds(1f);
        // Max speed and acceleration each get +70 from the one live module.
        assertEquals(70f, flat(s.stats.getMaxSpeed(), "al_pressurizeddriverstats"), 1e-4f);
        assertEquals(70f, flat(s.stats.getAcceleration(), "al_pressurizeddriverstats"), 1e-4f);
        // Positive angular velocity turns the ship while the left module is lost.
        assertTrue(s.getAngularVelocity() > 0f);
        assertEquals("Max speed +70", s.system.script.getStatusData(0, State.ACTIVE, 1f).text);
        engine.advanceSeconds(5f);
        assertTrue(clean(s.stats.getMaxSpeed(), s.stats.getAcceleration()));
    }

    @Test
    public void purplePrincipleSwitchesModesAndBuffsOnlyThatModesCraftWhileIdle() {
        Ship carrier = shipWithAiOff("al_purpleprinciplestats", 0, 0, 0);
        Ship leader = fighter(carrier, WingRole.FIGHTER, true, false);
        Ship bomber = fighter(carrier, WingRole.BOMBER, true, false);
        Ship returning = fighter(carrier, WingRole.BOMBER, false, true);
        engine.advance(CombatEngine.FRAME);
        // With no use yet the mode is STRIKE.
        assertSame(PrincipleMode.STRIKE, AL_PurplePrincipleStats.getMode(carrier));

        carrier.useSystem();
        // One use switches to BOMB and the system returns to IDLE within 1.6 s.
        engine.advanceSeconds(1.6f);
        assertEquals(State.IDLE, carrier.system.state);
        assertSame(PrincipleMode.BOMB, AL_PurplePrincipleStats.getMode(carrier));
        assertEquals("BOMB", carrier.system.script.getInfoText(carrier.system, carrier));
        // In BOMB the bomber gets +25% speed and the returning, leaderless bomber +100% turn
        // acceleration, while the fighter gets nothing.
        assertEquals(25f, percent(bomber.stats.getMaxSpeed(), "al_purpleprinciplestats"), EPS);
        assertEquals(100f, percent(returning.stats.getTurnAcceleration(), "al_purpleprinciplestats"), EPS);
        assertTrue(clean(leader.stats.getMaxSpeed(), leader.stats.getEnergyWeaponDamageMult()));

        // A second use goes back to STRIKE: the fighter gets 1.33 times energy damage and the
        // bomber buffs are removed.
        carrier.useSystem();
        engine.advanceSeconds(1.6f);
        assertSame(PrincipleMode.STRIKE, AL_PurplePrincipleStats.getMode(carrier));
        assertEquals(1.33f, mult(leader.stats.getEnergyWeaponDamageMult(), "al_purpleprinciplestats"), 1e-4f);
        assertEquals("1.3x fighter damage", carrier.system.script.getStatusData(0, State.IDLE, 0f).text);
        assertTrue(clean(bomber.stats.getMaxSpeed(), returning.stats.getTurnAcceleration()));

        // While active (and so while overloaded or venting) the buffs are off.
        carrier.useSystem();
        engine.advance(CombatEngine.FRAME);
        assertTrue(clean(leader.stats.getEnergyWeaponDamageMult()));
    }

    @Test
    public void separationOfObsessionCutsDamageTakenAndKeepsTheShieldUp() {
        Ship s = shipWithAiOff("al_separationofobsessionstats", 0, 0, 0);
        s.useSystem();
        engine.advanceSeconds(1f);
        // Hull and shield damage taken are cut to 0.1 times.
        assertEquals(0.1f, mult(s.stats.getHullDamageTakenMult(), "al_separationofobsessionstats"), 1e-5f);
        assertEquals(0.1f, mult(s.stats.getShieldDamageTakenMult(), "al_separationofobsessionstats"), 1e-5f);
        assertTrue(s.shield.isOn());
        assertTrue(s.aiFlags.hasFlag(ShipwideAIFlags.AIFlags.KEEP_SHIELDS_ON));
        // After the system ends every damage taken and unfold modifier is removed, and the shield
        // stays on.
        engine.advanceSeconds(4f);
        assertTrue(clean(s.stats.getHullDamageTakenMult(), s.stats.getArmorDamageTakenMult(), s.stats.getEmpDamageTakenMult(),
                s.stats.getShieldDamageTakenMult(), s.stats.getShieldUnfoldRateMult()));
        assertTrue(s.shield.isOn());
    }

    @Test
    public void spaceTimeEchoBuildsMirrorsSlowsTheBattleClockAndGivesItBack() {
        combatPlugins();
        // This hull gives the system mirrors to build, unlike AL_test_Hull in the next test.
        Ship s = new Ship("AL_boss_higgs_Hull", HullSize.CAPITAL_SHIP, 0);
        s.setSystem("al_spacetimeechostats");
        engine.addShip(s);
        // The player ship is set so the engine's time multiplier follows it.
        engine.playerShip = s;
        engine.advanceSeconds(0.1f);

        s.useSystem();
        engine.advanceSeconds(1f);
        assertEquals(State.ACTIVE, s.system.state);
        String status = s.system.script.getStatusData(0, State.ACTIVE, 1f).text;
        // The status text begins with the mirror count, read up to the first space.
        int mirrors = Integer.parseInt(status.substring(0, status.indexOf(' ')));
        assertTrue(mirrors >= 3);
        // Armor gets +10% per mirror; the ship runs at double time and the engine at half.
        assertEquals(10f * mirrors, s.stats.getEffectiveArmorBonus().getPercentMod(), EPS);
        assertEquals(2f, s.stats.getTimeMult().getModifiedValue(), 1e-5f);
        assertEquals(0.5f, engine.getTimeMult().getModifiedValue(), 1e-5f);

        // Six seconds later the system is in COOLDOWN and armor, ship time and engine time are
        // back.
        engine.advanceSeconds(6f);
        assertEquals(State.COOLDOWN, s.system.state);
        assertEquals(0f, s.stats.getEffectiveArmorBonus().getPercentMod(), 0f);
        assertEquals(1f, s.stats.getTimeMult().getModifiedValue(), 0f);
        assertEquals(1f, engine.getTimeMult().getModifiedValue(), 0f);
    }

    @Test
    public void spaceTimeEchoDoesNothingForAShipWithoutMirrors() {
        Ship s = shipWithAiOff("al_spacetimeechostats", 0, 0, 0);
        s.useSystem();
        engine.advanceSeconds(1f);
        assertEquals(State.ACTIVE, s.system.state);
        // Without mirrors the system still runs but leaves no time or dissipation modifier.
        assertTrue(clean(s.stats.getTimeMult(), s.stats.getFluxDissipation()));
    }

    @Test
    public void thresholdAvoidDriverHalvesDamageTakenAtOnceWhileMobilityRamps() {
        Ship s = shipWithAiOff("al_thresholdavoiddriver", 0, 0, 0);
        s.useSystem();
        engine.advanceSeconds(0.1f);
        // After 0.1 s the effect level is partway through its ramp.
        float level = s.system.effectLevel;
        assertTrue(level > 0f && level < 1f);
        // Damage taken is halved in full at once, not scaled by the level, while max speed gains
        // 20% times the level.
        assertEquals(0.5f, mult(s.stats.getHullDamageTakenMult(), "al_thresholdavoiddriver"), 0f);
        assertEquals(0.5f, mult(s.stats.getEmpDamageTakenMult(), "al_thresholdavoiddriver"), 0f);
        assertEquals(20f * level, percent(s.stats.getMaxSpeed(), "al_thresholdavoiddriver"), EPS);
        assertEquals("-50% damage taken", s.system.script.getStatusData(0, State.IN, level).text);
        // After the system ends every damage taken and mobility modifier is removed.
        engine.advanceSeconds(4f);
        assertTrue(clean(s.stats.getHullDamageTakenMult(), s.stats.getArmorDamageTakenMult(), s.stats.getEmpDamageTakenMult(),
                s.stats.getMaxSpeed(), s.stats.getMaxTurnRate()));
    }

    @Test
    public void tornLightIgnoresEnergyDamageAddsOneTrailAndDropsItWithTheShip() {
        Ship s = shipWithAiOff("al_tornlightstats", 0, 0, 0);
        // Plugin count before use, to check that exactly one trail plugin is added and later
        // removed.
        int plugins = engine.plugins.size();
        s.useSystem();
        engine.advanceSeconds(0.5f);
        assertEquals(plugins + 1, engine.plugins.size());
        // No energy damage is taken; speed +450, acceleration +2000 and the ship drawn at 0.8
        // alpha.
        assertEquals(0f, mult(s.stats.getEnergyDamageTakenMult(), "al_tornlightstats"), 0f);
        assertEquals(450f, flat(s.stats.getMaxSpeed(), "al_tornlightstats"), EPS);
        assertEquals(2000f, flat(s.stats.getAcceleration(), "al_tornlightstats"), EPS);
        assertEquals(0.8f, s.extraAlphaMult, 1e-5f);

        engine.advanceSeconds(1.8f);
        // In OUT acceleration is zeroed and deceleration raised.
        assertEquals(State.OUT, s.system.state);
        assertEquals(0f, flat(s.stats.getAcceleration(), "al_tornlightstats"), 0f);
        assertTrue(flat(s.stats.getDeceleration(), "al_tornlightstats") > 0f);
        // Half a second later every modifier is gone and alpha is back at 1.
        engine.advanceSeconds(0.5f);
        assertTrue(clean(s.stats.getEnergyDamageTakenMult(), s.stats.getMaxSpeed(), s.stats.getDeceleration()));
        assertEquals(1f, s.extraAlphaMult, 0f);

        // When the ship dies the trail plugin is removed on the next frame.
        s.alive = false;
        engine.advance(CombatEngine.FRAME);
        assertEquals(plugins, engine.plugins.size());
    }
}
