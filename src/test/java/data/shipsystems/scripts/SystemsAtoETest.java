package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.EmpArcEntityAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.State;
import data.scripts.TestSupport;
import data.scripts.buff.AL_CombatBuffManager;
import data.scripts.plugins.AL_CombatPlugins;
import data.scripts.plugins.AL_DataContainer;
import data.scripts.weapons.proj.AL_AtomScratchExplosion;
import org.junit.Before;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.Damage;
import standin.Missile;
import standin.Projectile;
import standin.Ship;
import standin.ShipSystem;
import standin.WeaponSlot;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Ship systems AL_ApproLightFlux..AL_EuclidALG entered as the host does: the .system file, its script, the state machine. */
public class SystemsAtoETest {
    private static final float EPS = 1e-3f;
    private CombatEngine engine;

    @Before
    public void setUp() {
        TestSupport.host();
        engine = new CombatEngine();
        Global.setCombatEngine(engine);
    }

    /** A cruiser (collision radius 120) of the owner at the point, with the system if one is named, put in the battle. */
    private Ship ship(String systemId, int owner, float x, float y) {
        Ship ship = new Ship("AL_test_hull", ShipAPI.HullSize.CRUISER, owner);
        if (systemId != null) ship.setSystem(systemId);
        ship.location.set(x, y);
        ship.getMutableStats().getMaxSpeed().setBaseValue(100f);
        ship.getMutableStats().getAcceleration().setBaseValue(100f);
        engine.addShip(ship);
        return ship;
    }

    private static ShipSystem system(Ship ship) {
        return (ShipSystem) ship.getSystem();
    }

    private static long arcsAt(CombatEngine engine, ShipAPI target) {
        return engine.empArcs.stream().filter(a -> ((standin.EmpArc) a).target == target).count();
    }

    @Test
    public void approLightFluxTurnsPushesAheadAndSpraysOnlyFromSlotsFacingAway() {
        Ship ship = ship("AL_approlightflux", 0, 0, 0);
        system(ship).aiEnabled = false;
        ship.getMutableStats().getMaxTurnRate().setBaseValue(30f);
        WeaponSlot ahead = new WeaponSlot();
        ahead.systemSlot = true;
        ship.hullSpec.slots.add(ahead);

        ship.useSystem();
        engine.advanceSeconds(0.5f);
        assertEquals(90f, ship.getMutableStats().getMaxTurnRate().getModifiedValue(), EPS);
        assertTrue(ship.velocity.x > 30f);
        assertEquals(0f, ship.velocity.y, EPS);
        // The only slot points along the push, at any facing: no thruster particles.
        assertEquals(0, engine.particles);

        WeaponSlot behind = new WeaponSlot();
        behind.systemSlot = true;
        behind.angle = 180f;
        ship.hullSpec.slots.add(behind);
        engine.advance(CombatEngine.FRAME);
        assertTrue(engine.particles > 0);

        engine.advanceSeconds(1.5f);
        assertEquals(30f, ship.getMutableStats().getMaxTurnRate().getModifiedValue(), EPS);
        assertEquals(2, system(ship).ammo);
    }

    @Test
    public void arcLightAddsSpeedAndEnergyImmunityUntilUnapply() {
        Ship ship = ship("al_arclightstats", 0, 0, 0);
        ship.useSystem();
        engine.advanceSeconds(0.5f);
        MutableShipStatsAPI stats = ship.getMutableStats();
        assertEquals(650f, stats.getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(0f, stats.getEnergyDamageTakenMult().getModifiedValue(), EPS);
        assertTrue(ship.afterimages > 0);

        engine.advanceSeconds(2.5f);
        assertEquals(100f, stats.getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(1f, stats.getEnergyDamageTakenMult().getModifiedValue(), EPS);
        assertEquals(0f, stats.getMaxTurnRate().getModifiedValue(), EPS);
    }

    @Test
    public void atomScratchLaysMinesAndEmpsEnemiesAlongThePathFromTheCopy() throws Exception {
        Ship ship = ship("al_atomscratchstats", 0, 500, 0);
        system(ship).spec.json.put("damageMultiplier", 2.0);
        ship.copyLocation = new Vector2f(0, 0);
        Ship enemy = ship(null, 1, 250, 50);

        ship.useSystem();
        Set<MissileAPI> mines = new LinkedHashSet<>();
        for (int i = 0; i < 120; i++) {
            engine.advance(CombatEngine.FRAME);
            mines.addAll(engine.missiles);
        }
        assertTrue(engine.plugins.isEmpty());
        assertTrue(mines.size() >= 3);
        for (MissileAPI mine : mines) {
            assertEquals("AL_atomscratch_minelayer", ((Missile) mine).weaponSpecId);
            assertEquals(2f, mine.getDamage().getMultiplier(), EPS);
            assertEquals(2f, (Float) mine.getCustomData().get(AL_AtomScratchExplosion.SIZE_MULT_KEY), EPS);
            assertTrue(((Missile) mine).damagedAlready.contains(ship));
            assertTrue(Math.abs(mine.getLocation().y) <= 30f + EPS && mine.getLocation().x >= -30f && mine.getLocation().x <= 530f);
        }
        assertTrue(arcsAt(engine, enemy) > 0);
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
        assertEquals(115f, stats.getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(115f, stats.getAcceleration().getModifiedValue(), EPS);
        assertEquals(1.15f, stats.getEnergyWeaponDamageMult().getModifiedValue(), EPS);
        assertEquals(1.3f, stats.getArmorDamageTakenMult().getModifiedValue(), EPS);

        ship.useSystem();
        engine.advanceSeconds(1f);
        assertEquals(100f, stats.getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(100f, stats.getAcceleration().getModifiedValue(), EPS);
        assertEquals(1f, stats.getArmorDamageTakenMult().getModifiedValue(), EPS);
    }

    @Test
    public void bosonPhaseReplaysThePathAndArcsAtItsEndButNotForACataclysmShip() {
        Ship ship = new Ship("AL_test_hull", ShipAPI.HullSize.CRUISER, 0);
        ShipSystem cloak = ship.setPhaseCloak("al_bosonphasecloakstats");
        ship.getMutableStats().getMaxSpeed().setBaseValue(100f);
        engine.addShip(ship);
        Ship enemy = ship(null, 1, 1000, 200);

        AL_DataContainer.LocalData.getCurrent().cataclysmShips.add(ship);
        ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
        assertEquals(State.IDLE, cloak.state);
        AL_DataContainer.LocalData.getCurrent().cataclysmShips.remove(ship);

        ship.velocity.set(500, 0);
        ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
        engine.advanceSeconds(1.5f);
        assertEquals(400f, ship.getMutableStats().getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(250f, ship.getCopyLocation().x, 10f);
        ship.velocity.set(0, 0);
        ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, null, 0);
        engine.advanceSeconds(3f);

        assertEquals(100f, ship.getMutableStats().getMaxSpeed().getModifiedValue(), EPS);
        assertNull(ship.getCopyLocation());
        assertTrue(arcsAt(engine, enemy) >= 9);
        assertTrue(enemy.armorGrid.getArmorValue() < Ship.BASE_ARMOR);
    }

    @Test
    public void callOfGodShieldCutsShieldDamageByFluxAndNearbyEnemySize() {
        Ship ship = ship("al_callofgodshieldstats", 0, 0, 0);
        ship.getMutableStats().getFluxDissipation().setBaseValue(0f);
        ship.flux.currFlux = 5000f;
        Ship capital = new Ship("AL_test_hull", ShipAPI.HullSize.CAPITAL_SHIP, 1);
        capital.location.set(500, 0);
        engine.addShip(capital);

        ship.useSystem();
        engine.advanceSeconds(0.5f);
        // (6 + 3 * 0.5 flux) * (1 + 0.5 * 8 / 16) = 9.375 times less damage.
        assertEquals(1f / 9.375f, ship.getMutableStats().getShieldDamageTakenMult().getModifiedValue(), EPS);
        assertEquals(0f, ship.getMutableStats().getShieldUpkeepMult().getModifiedValue(), EPS);

        engine.advanceSeconds(5f);
        assertEquals(1f, ship.getMutableStats().getShieldDamageTakenMult().getModifiedValue(), EPS);
        assertEquals(1f, ship.getMutableStats().getShieldUpkeepMult().getModifiedValue(), EPS);
    }

    @Test
    public void cataclysmStrikesEachShipOfTheTargetsSideThenReturns() {
        Ship ship = ship("AL_cataclysm", 0, 0, 0);
        ShipSystem system = system(ship);
        assertFalse(system.script.isUsable(system, ship));
        assertEquals("No targets", system.script.getInfoText(system, ship));

        Ship first = ship(null, 1, 1000, 0);
        Ship second = ship(null, 1, 1000, 600);
        assertEquals(" target(s):2", system.script.getInfoText(system, ship));
        ship.phased = true;
        assertFalse(system.script.isUsable(system, ship));
        ship.phased = false;

        ship.useSystem();
        engine.advanceSeconds(1.05f);
        List<ShipAPI> cataclysmShips = AL_DataContainer.LocalData.getCurrent().cataclysmShips;
        assertTrue(cataclysmShips.contains(ship));
        assertEquals(0f, ship.getMutableStats().getHullDamageTakenMult().getModifiedValue(), EPS);
        assertTrue(first.hitpoints < Ship.BASE_HITPOINTS);
        assertEquals(Ship.BASE_HITPOINTS, second.hitpoints, EPS);
        assertTrue(ship.location.x > 500f);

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
            enemy.shield.baseArc = 360f;
            enemy.shield.on = true;
        }

        ship.useSystem();
        engine.advance(CombatEngine.FRAME);
        assertEquals(State.IDLE, system(ship).state);

        ship.shield.on = true;
        ship.useSystem();
        engine.advanceSeconds(0.5f);
        Projectile shot = new Projectile(front, null, null, new Vector2f(100, 0), 180f);
        shot.damage = new Damage(DamageType.ENERGY, 3000f);
        engine.hit(shot, ship, new Vector2f(100, 0));
        engine.advanceSeconds(1.05f);

        // 6000 * 0.75 (500 of 1000 away) * strength 1.5 (3000 stored) * 0.2 (full 180 arc raised).
        assertEquals(1350f, front.flux.hardFlux, 1f);
        assertTrue(front.velocity.x > 0f);
        assertEquals(0f, back.flux.hardFlux, EPS);
        assertTrue(ship.getMutableStats().getShieldDamageTakenMult().getModifiedValue() < 1f);

        engine.advanceSeconds(0.5f);
        assertEquals(1350f, front.flux.hardFlux, 1f);
        assertEquals(1f, ship.getMutableStats().getShieldDamageTakenMult().getModifiedValue(), EPS);
        assertTrue(ship.listeners.isEmpty());
    }

    @Test
    public void chronitonFieldSpeedsTimeAndBuffsAlliesInRange() {
        engine.addPlugin(new AL_CombatPlugins());
        Ship ship = ship("al_chronitonfieldstats", 0, 0, 0);
        engine.playerShip = ship;
        Ship ally = ship(null, 0, 0, 500), enemy = ship(null, 1, 500, 0), farAlly = ship(null, 0, 3000, 0);

        ship.useSystem();
        engine.advanceSeconds(2.5f);
        assertEquals(1.33f, ship.getMutableStats().getTimeMult().getModifiedValue(), EPS);
        assertEquals(1f / 1.33f, engine.getTimeMult().getModifiedValue(), EPS);
        assertTrue(AL_CombatBuffManager.hasBuff("AL_chronitonField_buff", ally));
        assertEquals(1.33f, ally.getMutableStats().getTimeMult().getModifiedValue(), EPS);
        assertFalse(AL_CombatBuffManager.hasBuff("AL_chronitonField_buff", enemy));
        assertFalse(AL_CombatBuffManager.hasBuff("AL_chronitonField_buff", farAlly));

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
        assertEquals(900f, stats.getAcceleration().getModifiedValue(), EPS);
        assertEquals(1f, stats.getZeroFluxMinimumFluxLevel().getModifiedValue(), EPS);
        assertEquals(0.33f, stats.getDynamic().getValue("AL_MDTimeMultiplier"), EPS);

        engine.advanceSeconds(3.5f);
        assertEquals(100f, stats.getAcceleration().getModifiedValue(), EPS);
        assertEquals(0f, stats.getZeroFluxMinimumFluxLevel().getModifiedValue(), EPS);
        assertEquals(1f, stats.getDynamic().getValue("AL_MDTimeMultiplier"), EPS);
    }

    @Test
    public void crystalShieldRemovesHostileShotsNearbyAndRaysNearbyEnemies() {
        Ship ship = ship("al_crystalshieldstats", 0, 0, 0);
        Ship enemy = ship(null, 1, 600, 0);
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

        engine.advanceSeconds(5.5f);
        assertEquals(1f, stats.getBeamDamageTakenMult().getModifiedValue(), EPS);
        assertEquals(100f, stats.getMaxSpeed().getModifiedValue(), EPS);
    }

    @Test
    public void darkWildStalkingKicksAlongTheTravelOncePerActivation() {
        Ship ship = ship("al_darkwildstalkingstats", 0, 0, 0);
        ship.velocity.set(0, 100);
        ship.useSystem();
        engine.advance(CombatEngine.FRAME);
        assertEquals(500f, ship.velocity.y, EPS);
        engine.advanceSeconds(3f);
        assertEquals(500f, ship.velocity.y, EPS);
        assertTrue(ship.afterimages > 0);

        engine.advanceSeconds(6.5f);
        ship.useSystem();
        engine.advance(CombatEngine.FRAME);
        assertEquals(900f, ship.velocity.y, EPS);
        assertEquals(0f, ship.velocity.x, EPS);
    }

    @Test
    public void eddyDisplacerDetonatesWhereItStarted() {
        Ship ship = ship("al_eddydisplacerstats", 0, 0, 0);
        Ship nearStart = ship(null, 1, -300, 0), nearEnd = ship(null, 1, 2800, 0);
        ship.velocity.set(1000, 0);
        ship.useSystem();
        engine.advanceSeconds(2.5f);

        assertEquals(1, engine.explosions.size());
        assertEquals(0f, engine.explosions.get(0).getLocation().length(), EPS);
        assertTrue(nearStart.armorGrid.getArmorValue() < Ship.BASE_ARMOR);
        assertEquals(Ship.BASE_ARMOR, nearEnd.armorGrid.getArmorValue(), EPS);
    }

    @Test
    public void euclidSpeedsAlignedAlliesAndExposesEnemiesInTheBandOnly() {
        Ship ship = ship("al_euclidalgstats", 0, 0, 0);
        Ship aligned = ship(null, 0, 800, 0), opposed = ship(null, 0, 800, 300);
        opposed.facing = 180f;
        Ship behind = ship(null, 1, -600, 200), aside = ship(null, 1, 0, 1300);

        ship.useSystem();
        engine.advanceSeconds(1.1f);
        assertEquals(150f, aligned.getMutableStats().getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(100f, opposed.getMutableStats().getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(1.1f, behind.getMutableStats().getHullDamageTakenMult().getModifiedValue(), EPS);
        assertEquals(1f, aside.getMutableStats().getHullDamageTakenMult().getModifiedValue(), EPS);

        behind.location.set(-5000, 0);
        engine.advance(CombatEngine.FRAME);
        assertEquals(1f, behind.getMutableStats().getHullDamageTakenMult().getModifiedValue(), EPS);

        engine.advanceSeconds(10f);
        assertEquals(100f, aligned.getMutableStats().getMaxSpeed().getModifiedValue(), EPS);
        assertEquals(100f, ship.getMutableStats().getMaxSpeed().getModifiedValue(), EPS);
    }
}
