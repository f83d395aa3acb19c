/*
 * Fires each damaging weapon from the shooter at the origin and delivers its hit with engine.hit.
 * It then reads back the target's lost hull, the engine's last damage result, its arcs,
 * explosions, renderers and plugins, and the sounds played. Effects that act later are drawn out
 * by advancing the engine a frame or a few seconds. Both random sources are seeded before every
 * test, so the chance-based counts repeat exactly; their tolerances are sized around the stated
 * odds.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.Misc;
import data.scripts.TestSupport;
import data.scripts.utils.AL.MyMath;
import org.junit.Before;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.EmpArc;
import standin.Missile;
import standin.Projectile;
import standin.Ship;
import standin.SoundPlayer;
import standin.Weapon;

import java.util.Collections;

import static data.scripts.TestSupport.unarmoredShip;
import static org.junit.Assert.*;

/**
 * Shots whose hit deals damage or EMP of its own: fired from their weapon files by a cruiser at the origin, the hit delivered by
 * the engine on an enemy cruiser (radius 120, no armor) at (400, 0), at the near edge of its hull (281, 0) unless said otherwise.
 */
public class DamagingHitsTest {
    /**
     * Just inside the target: its centre is at x = 400 and its radius is 120, so its near edge is
     * at 280.
     */
    private static final Vector2f HULL_POINT = new Vector2f(281f, 0f);

    private CombatEngine engine;
    private SoundPlayer sounds;
    private Ship shooter, target;

    @Before
    public void battle() throws Exception {
        engine = TestSupport.battle();
        sounds = (SoundPlayer) Global.getSoundPlayer();
        shooter = unarmoredShip(engine, ShipAPI.HullSize.CRUISER, 0, 0f, 0f);
        target = unarmoredShip(engine, ShipAPI.HullSize.CRUISER, 1, 400f, 0f);
        Misc.random.setSeed(11);
        // MyMath keeps its own random, separate from Misc's, so both must be seeded for repeatable
        // rolls.
        MyMath.RANDOM.setSeed(11);
    }

    /** The target's shield, up and facing the shooter. */
    private void raiseShield() {
        target.shield.on = true;
        target.shield.facing = 180f;
    }

    /** The hull lost (the ships have no armor, so all damage reaches the hull). */
    private static float damageTaken(Ship ship) {
        return ship.maxHitpoints - ship.hitpoints;
    }

    private DamagingProjectileAPI fire(String weaponId) {
        return shooter.addWeapon(weaponId).fire();
    }

    /**
     * Arcs are told apart by an exact match on their EMP value, so each weapon's arcs can be
     * counted on their own.
     */
    private int arcsWithEmp(float emp) {
        int count = 0;
        for (Object arc : engine.empArcs) if (((EmpArc) arc).emp == emp) count++;
        return count;
    }

    @Test
    public void condemnAddsFivePercentOfTheHullAsEnergyDamageAndACrackThatFades() {
        engine.hit(fire("AL_condemn"), target, HULL_POINT);
        // 500 is 5% of a full 10000 hull. Hull and armor parts are summed so the whole bonus is
        // counted.
        assertEquals(500f, engine.lastDamageResult.damageToHull + engine.lastDamageResult.totalDamageToArmor, 0.01f);
        assertEquals(1, cracks());
        // After 0.6 s the crack has faded and left the renderer list.
        engine.advanceSeconds(0.6f);
        assertEquals(0, cracks());

        // A shield hit deals no bonus; a hull at 20% or less gets no crack.
        engine.lastDamageResult = null;
        raiseShield();
        engine.hit(fire("AL_condemn"), target, HULL_POINT);
        assertNull(engine.lastDamageResult);
        target.shield.on = false;
        // 2000 is 20% of the 10000 hull. The bonus then comes to 5% of 2000, which is 100, showing
        // it is taken from current hull.
        target.hitpoints = 2000f;
        engine.hit(fire("AL_condemn"), target, HULL_POINT);
        assertEquals(100f, engine.lastDamageResult.damageToHull + engine.lastDamageResult.totalDamageToArmor, 0.01f);
        assertEquals(0, cracks());
    }

    private int cracks() {
        // Cracks are found by the renderer class's simple name among all the engine's renderers.
        return (int) engine.renderers.stream().filter(r -> r.getClass().getSimpleName().equals("CondemnCrackRenderer")).count();
    }

    @Test
    public void pulseCannonBlastHitsEnemiesWithinItsRadiusWithTheShotsDamage() {
        // The near ship is 140 from the impact point and the far one 300; the friend is on the
        // shooter's side.
        Ship near = unarmoredShip(engine, ShipAPI.HullSize.FRIGATE, 1, 281f, 140f);
        Ship far = unarmoredShip(engine, ShipAPI.HullSize.FRIGATE, 1, 281f, 300f);
        Ship friend = unarmoredShip(engine, ShipAPI.HullSize.FRIGATE, 0, 281f, -140f);
        DamagingProjectileAPI shot = fire("AL_pulsecannon");
        assertEquals(300f, shot.getDamageAmount(), 0f);
        engine.hit(shot, target, HULL_POINT);
        // The blast lands on the engine's next pass; PROJECTILE_NO_FF spares the shooter's side.
        engine.advance(CombatEngine.FRAME);
        assertEquals(300f, damageTaken(near), 0.01f);
        assertEquals(0f, damageTaken(far), 0.01f);
        assertEquals(0f, damageTaken(friend), 0.01f);
        // Four arcs that deal nothing, and the impact sound.
        assertEquals(4, arcsWithEmp(0f));
        for (Object arc : engine.empArcs) assertEquals(0f, ((EmpArc) arc).damage, 0f);
        assertEquals(1, Collections.frequency(sounds.played, "AL_pulsecannon_impact"));
    }

    @Test
    public void rodsChopFireOverloadsOnAHullHitAndWalksLightningThroughTheHull() {
        DamagingProjectileAPI shot = fire("AL_rodschopfire");
        float ownDamage = shot.getDamageAmount();
        engine.hit(shot, target, HULL_POINT);
        assertTrue(target.getFluxTracker().isOverloaded());
        // The hull hit overloads the target for exactly 0.5 s.
        assertEquals(0.5f, target.flux.overloadTime, 0.001f);
        float afterHit = damageTaken(target);
        // The hull lost right after the hit equals the shot's own damage, so the overload adds
        // none.
        assertEquals(ownDamage, afterHit, 0.01f);

        // Steps of 60 from (281, 0) along the shot: 341, 401 and 461 are inside the hull, then three misses end the walk.
        engine.advanceSeconds(1f);
        assertEquals(3, engine.empArcs.size());
        float lightning = damageTaken(target) - afterHit;
        // 450 to 900 over the three arcs means 150 to 300 each.
        assertTrue(lightning >= 450f && lightning <= 900f);
        // Once the walk ends, its plugin is gone from the engine.
        assertFalse(engine.plugins.stream().anyMatch(p -> p.getClass().getSimpleName().equals("RodsOnHitLightningPlugin")));
    }

    @Test
    public void rodsChopFireOnlyPiercesAShieldUnderHighHardFlux() {
        raiseShield();
        for (int i = 0; i < 50; i++) {
            DamagingProjectileAPI shot = fire("AL_rodschopfire");
            // Damage is multiplied by zero, so only the pierce roll can touch the target.
            shot.getDamage().getModifier().modifyMult("test", 0f);
            engine.hit(shot, target, HULL_POINT);
        }
        // Hard flux up to about 45% never pierces (0.25 x level^2 <= 0.05).
        assertFalse(target.getFluxTracker().isOverloaded());
        assertEquals(0f, damageTaken(target), 0.01f);

        // Hard and total flux are set together, near full, and the pierce multiplier is then
        // raised so a pierce comes within 50 tries.
        target.flux.hardFlux = target.flux.currFlux = 0.99f * target.getMaxFlux();
        target.getMutableStats().getDynamic().getStat("shield_pierced_mult").modifyFlat("test", 3f);
        boolean pierced = false;
        for (int i = 0; i < 50 && !pierced; i++) {
            DamagingProjectileAPI shot = fire("AL_rodschopfire");
            shot.getDamage().getModifier().modifyMult("test", 0f);
            engine.hit(shot, target, HULL_POINT);
            pierced = target.getFluxTracker().isOverloaded();
        }
        assertTrue(pierced);
    }

    @Test
    public void rulerMissileSlowsTheShipOnEveryFourthHit() {
        target.getMutableStats().getMaxSpeed().setBaseValue(100f);
        target.getMutableStats().getMaxTurnRate().setBaseValue(20f);
        float speed = target.getMutableStats().getMaxSpeed().getModifiedValue();
        for (int i = 0; i < 3; i++) engine.hit(fire("AL_rulermissile"), target, HULL_POINT);
        engine.advance(CombatEngine.FRAME);
        assertEquals(speed, target.getMutableStats().getMaxSpeed().getModifiedValue(), 0f);
        // Three hits leave the counter at 75, short of the slow.
        assertEquals(75f, (Float) target.getCustomData().get("AL_rulerCountDown"), 0f);

        engine.hit(fire("AL_rulermissile"), target, HULL_POINT);
        // The fourth hit drops the counter to 0, and the slow shows on the next frame.
        assertEquals(0f, (Float) target.getCustomData().get("AL_rulerCountDown"), 0f);
        engine.advance(CombatEngine.FRAME);
        assertEquals(0.5f * speed, target.getMutableStats().getMaxSpeed().getModifiedValue(), 0.001f);
        assertEquals(0.5f * target.getMutableStats().getMaxTurnRate().getBaseValue(),
                target.getMutableStats().getMaxTurnRate().getModifiedValue(), 0.001f);
        // Without the chain hull mod on the firing ship, no arc.
        assertTrue(engine.empArcs.isEmpty());
        // The debuff lasts 3 s.
        engine.advanceSeconds(3.1f);
        assertEquals(speed, target.getMutableStats().getMaxSpeed().getModifiedValue(), 0f);
        // At half intensity it slows by a quarter.
        new AL_RulerMissileProjEffect.RulerDebuff().applyBuffs("ruler", target.getMutableStats(), 1, 0.5f, false);
        assertEquals(0.75f * speed, target.getMutableStats().getMaxSpeed().getModifiedValue(), 0.001f);
    }

    @Test
    public void rulerMissileFromAChainedShipPiercesAFullShieldWithAnArc() {
        shooter.variant.hullMods.add("AL_chainedmod");
        raiseShield();
        // One below max, so the shield is effectively full.
        target.flux.hardFlux = target.flux.currFlux = target.getMaxFlux() - 1f;
        for (int i = 0; i < 4; i++) engine.hit(fire("AL_rulermissile"), target, HULL_POINT);
        // Four hits reach the every-fourth trigger. The single arc carries 300 EMP and deals 300
        // through the shield.
        assertEquals(1, arcsWithEmp(300f));
        assertEquals(300f, ((EmpArc) engine.empArcs.get(0)).damage, 0f);
        assertEquals(300f, damageTaken(target), 0.01f);
    }

    @Test
    public void throatOfPureArcsDamageHostilesInReachDampenedByTheirHitCount() {
        // A capital around the impact point: every arc starts inside it, so each hit is cut to a quarter.
        engine.removeEntity(target);
        // The capital is centred at (300, 0) and hit at its centre.
        Ship capital = unarmoredShip(engine, ShipAPI.HullSize.CAPITAL_SHIP, 1, 300f, 0f);
        Ship friend = unarmoredShip(engine, ShipAPI.HullSize.FRIGATE, 0, 300f, 300f);
        Ship outOfReach = unarmoredShip(engine, ShipAPI.HullSize.FRIGATE, 1, 300f, 900f);
        DamagingProjectileAPI shot = fire("AL_throatofpure");
        float ownDamage = shot.getDamageAmount();
        engine.hit(shot, capital, new Vector2f(300f, 0f));
        // Only hull lost beyond the shot's own damage is counted as arc damage.
        float arcDamage = damageTaken(capital) - ownDamage;
        // 20 to 28 arcs of 10% of the shot's damage (+-10%), each at a quarter.
        assertTrue(arcDamage >= 20 * 0.1f * ownDamage * 0.9f * 0.25f && arcDamage <= 28 * 0.1f * ownDamage * 1.1f * 0.25f);
        assertEquals(0f, damageTaken(friend), 0.01f);
        assertEquals(0f, damageTaken(outOfReach), 0.01f);
        assertEquals(1, Collections.frequency(sounds.played, "AL_throatofpure_impact"));
    }

    @Test
    public void throatOfPureArcsAlsoHitEnemyMissilesButNotShots() {
        // Sourced from the target, so the missile is hostile to the shooter. Its hitpoints and
        // size are raised so arcs can wound it without destroying it.
        Missile missile = (Missile) engine.spawnProjectile(target, null, "AL_rulermissile", new Vector2f(281f, 200f), 0f, null);
        missile.hitpoints = missile.maxHitpoints = 1000f;
        missile.collisionRadius = 60f;
        // An enemy shot given the same hitpoints and size, so only its kind differs from the
        // missile.
        Projectile enemyShot = (Projectile) engine.spawnProjectile(target, null, "AL_fbig", new Vector2f(281f, -200f), 0f, null);
        enemyShot.hitpoints = 1000f;
        enemyShot.collisionRadius = 60f;
        engine.hit(fire("AL_throatofpure"), target, HULL_POINT);
        assertTrue(missile.hitpoints < 1000f);
        assertEquals(1000f, enemyShot.hitpoints, 0f);
    }

    @Test
    public void throatOfPureShotWithoutASourceShipArcsAtTheOtherSide() {
        DamagingProjectileAPI shot = (DamagingProjectileAPI) engine.spawnProjectile(null, null, "AL_throatofpure", new Vector2f(), 0f, null);
        engine.hit(shot, target, HULL_POINT);
        // Even with no source ship, the target loses more than the shot's own damage, so the arcs
        // still reach it.
        assertTrue(damageTaken(target) > shot.getDamageAmount());
    }

    @Test
    public void wildFireArcsThroughOneHullHitInFiveAndUsesTheOverrideEmp() {
        // 200 hull hits at one in five expect 40 arcs.
        for (int i = 0; i < 200; i++) engine.hit(fire("AL_wildfire"), target, HULL_POINT);
        assertEquals(40f, arcsWithEmp(200f), 20f);
        // Every arc carries 200 EMP, with one impact sound per arc.
        assertEquals(engine.empArcs.size(), arcsWithEmp(200f));
        assertEquals(engine.empArcs.size(), Collections.frequency(sounds.played, "AL_wildfirelhc_impact"));

        engine.empArcs.clear();
        for (int i = 0; i < 100; i++) {
            DamagingProjectileAPI shot = fire("AL_wildfire");
            // The custom-data override replaces the 200 EMP on this shot's arcs.
            shot.setCustomData("AL_overrideEMP", 400f);
            engine.hit(shot, target, HULL_POINT);
        }
        assertTrue(arcsWithEmp(400f) > 0);
        assertEquals(engine.empArcs.size(), arcsWithEmp(400f));
    }

    @Test
    public void wildFireNeverPiercesAShieldBelowAThirdHardFlux() {
        raiseShield();
        for (int i = 0; i < 100; i++) {
            DamagingProjectileAPI shot = fire("AL_wildfire");
            shot.getDamage().getModifier().modifyMult("test", 0f);
            engine.hit(shot, target, HULL_POINT);
        }
        // At zero hard flux the chance is 1 × 0 × 0.3 − 0.1 = −0.1. It stays at or below zero up
        // to a third of hard flux, so no arc.
        assertTrue(engine.empArcs.isEmpty());
        target.flux.hardFlux = target.flux.currFlux = target.getMaxFlux() - 1f;
        target.getMutableStats().getDynamic().getStat("shield_pierced_mult").modifyMult("test", 5f);
        for (int i = 0; i < 100; i++) {
            DamagingProjectileAPI shot = fire("AL_wildfire");
            shot.getDamage().getModifier().modifyMult("test", 0f);
            engine.hit(shot, target, HULL_POINT);
        }
        // (1 x 0.3 - 0.1) x 5 = 1: every hit pierces.
        assertEquals(100, arcsWithEmp(200f));
    }

    @Test
    public void wildFireShotsSpreadUpToTwentyDegreesAtNoProgress() {
        Weapon weapon = shooter.addWeapon("AL_wildfire");
        boolean spread = false;
        for (int i = 0; i < 20; i++) {
            // Each shot is compared with the weapon's current angle, so only the spread is
            // measured.
            float facing = weapon.fire().getFacing();
            float off = Math.abs(org.lazywizard.lazylib.MathUtils.getShortestRotation(weapon.getCurrAngle(), facing));
            assertTrue(off <= 20f);
            spread |= off > 1f;
        }
        // At least one of 20 shots must stray more than a degree.
        assertTrue(spread);
    }

    @Test
    public void wildFireLhcBlastSpawnsAFragmentationExplosionCarryingTheWildFireEffectAndOverride() {
        DamagingProjectileAPI shot = fire("AL_lhc");
        engine.hit(shot, target, HULL_POINT);
        // The blast is the engine's most recent explosion.
        DamagingProjectileAPI blast = engine.explosions.get(engine.explosions.size() - 1);
        assertEquals(DamageType.FRAGMENTATION, blast.getDamageType());
        assertEquals(400f, (Float) blast.getCustomData().get("AL_overrideEMP"), 0f);
        assertSame(shooter, blast.getSource());
        assertEquals(HULL_POINT, blast.getLocation());

        // Its hits come on the engine's next pass, so their arcs (one hull hit in five) carry the override.
        for (int i = 0; i < 50; i++) {
            engine.hit(fire("AL_lhc"), target, HULL_POINT);
            // Advancing after each hit lets the blast's own hits land while the override is in
            // force.
            engine.advance(CombatEngine.FRAME);
        }
        assertTrue(arcsWithEmp(400f) > 0);
        assertEquals(engine.empArcs.size(), arcsWithEmp(400f));
    }

    @Test
    public void nihilityMissileDropsAnAlmostFullShieldOneTimeInTen() {
        int dropped = 0;
        for (int i = 0; i < 200; i++) {
            // Raised anew each time, since a drop leaves the shield off.
            raiseShield();
            // 95% hard flux counts as almost full.
            target.flux.hardFlux = target.flux.currFlux = 0.95f * target.getMaxFlux();
            // In flight: the engine hits the shield with the missile already inside its circle.
            DamagingProjectileAPI missile = fire("AL_nihilitymissile");
            while (engine.isEntityInPlay(missile)) engine.advance(CombatEngine.FRAME);
            assertTrue(((Projectile) missile).didDamage);
            if (!target.shield.on) dropped++;
        }
        // 200 tries at one in ten expect 20 drops, allowing 13 either way.
        assertEquals(20f, dropped, 13f);

        raiseShield();
        target.flux.hardFlux = target.flux.currFlux = 0.5f * target.getMaxFlux();
        // At 50% flux, none of 100 hits drops the shield.
        for (int i = 0; i < 100; i++) engine.hit(fire("AL_nihilitymissile"), target, HULL_POINT);
        assertTrue(target.shield.on);
    }

    @Test
    public void spiderLaserHullHitsArcFiveHundredEmpOneTimeInTen() {
        // 200 hull hits at one in ten expect 20 arcs of 500 EMP.
        for (int i = 0; i < 200; i++) engine.hit(fire("AL_spiderlaser"), target, HULL_POINT);
        assertEquals(20f, arcsWithEmp(500f), 13f);
        assertEquals(engine.empArcs.size(), arcsWithEmp(500f));
        assertEquals(arcsWithEmp(500f), Collections.frequency(sounds.played, "AL_spiderlaser_impact"));

        engine.empArcs.clear();
        raiseShield();
        // Shield hits never arc, over 100 tries.
        for (int i = 0; i < 100; i++) engine.hit(fire("AL_spiderlaser"), target, HULL_POINT);
        assertTrue(engine.empArcs.isEmpty());
    }

    @Test
    public void thunderMissileShovesTheTargetFlamesOutEnemyMissilesAndShakesTheShip() {
        target.mass = 1f;
        target.getMutableStats().getAcceleration().setBaseValue(100f);
        target.getMutableStats().getTurnAcceleration().setBaseValue(40f);
        // The near enemy missile is 50 from where the thunder missile is placed and the far one
        // 500. The friendly missile shares the near spot but belongs to the shooter.
        Missile enemyNear = (Missile) engine.spawnProjectile(target, null, "AL_rulermissile", new Vector2f(200f, 0f), 0f, null);
        Missile enemyFar = (Missile) engine.spawnProjectile(target, null, "AL_rulermissile", new Vector2f(200f, 500f), 0f, null);
        Missile friendNear = (Missile) engine.spawnProjectile(shooter, null, "AL_rulermissile", new Vector2f(200f, 0f), 0f, null);
        // Velocities are zeroed so the missiles stay where they were placed.
        enemyNear.velocity.set(0f, 0f);
        enemyFar.velocity.set(0f, 0f);
        friendNear.velocity.set(0f, 0f);
        Missile thunder = (Missile) fire("AL_thundermrm");
        thunder.location.set(250f, 0f);
        float accel = target.getMutableStats().getAcceleration().getModifiedValue();
        float speed = target.getMutableStats().getMaxSpeed().getModifiedValue();

        engine.hit(thunder, target, HULL_POINT);
        // 150 along the missile's flight.
        assertEquals(150f, target.velocity.x, 0.01f);
        assertTrue(enemyNear.flamedOut);
        assertFalse(enemyFar.flamedOut);
        assertFalse(friendNear.flamedOut);
        assertEquals(1, Collections.frequency(sounds.played, "AL_thunder_hit"));

        // Acceleration and turning drop by 30% for 2 s, then recover over 1 s; top speed is untouched.
        engine.advance(CombatEngine.FRAME);
        assertEquals(0.7f * accel, target.getMutableStats().getAcceleration().getModifiedValue(), 0.001f);
        assertEquals(0.7f * target.getMutableStats().getTurnAcceleration().getBaseValue(),
                target.getMutableStats().getTurnAcceleration().getModifiedValue(), 0.001f);
        assertEquals(speed, target.getMutableStats().getMaxSpeed().getModifiedValue(), 0f);
        // 2.5 s is past the 2 s hold and inside the 1 s recovery, so acceleration is partly back.
        engine.advanceSeconds(2.5f);
        float recovering = target.getMutableStats().getAcceleration().getModifiedValue();
        assertTrue(recovering > 0.7f * accel && recovering < accel);
        // 3.5 s in all, past the recovery, so acceleration is whole again.
        engine.advanceSeconds(1f);
        assertEquals(accel, target.getMutableStats().getAcceleration().getModifiedValue(), 0f);
    }
}
