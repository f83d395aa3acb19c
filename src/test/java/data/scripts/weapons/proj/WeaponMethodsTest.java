/*
 * Checks the shared particle and arc helpers in AL_WeaponMethods against an engine from
 * TestSupport.recorder, which records each call into calls as an array of the method name followed
 * by its argument array. particles() gathers the argument arrays of every call whose name ends
 * with Particle, so index 0 is the location and index 1 the velocity handed to the engine. Random
 * counts are checked statistically over a thousand calls with a tolerance. The last test instead
 * uses a working CombatEngine so the arc helper can find ships and missiles by range, side and
 * alliance.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.Misc;
import data.scripts.TestSupport;
import data.scripts.utils.AL_WeaponMethods;
import org.junit.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.EmpArc;
import standin.Missile;
import standin.Ship;
import standin.Weapon;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The particle and arc helpers the weapon effects share (AL_WeaponMethods), recorded on an engine that keeps the calls. */
public class WeaponMethodsTest {
    /**
     * Grows through a test; tests clear it between steps so each count starts from zero.
     */
    private final List<Object[]> calls = new ArrayList<>();
    private final CombatEngineAPI recorder = TestSupport.recorder(CombatEngineAPI.class, calls);

    private List<Object[]> particles() {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : calls) if (((String) call[0]).endsWith("Particle")) found.add((Object[]) call[1]);
        return found;
    }

    @Test
    public void exploderSpawnsTheDensityRoundedUpOrAChanceOfOne() {
        AL_WeaponMethods.ParticleParams params = new AL_WeaponMethods.ParticleParams();
        // A density of 2.5 rounds up to 3 particles, 0 gives none, and a density below 1 spawns
        // one particle with that chance, so 1000 calls at 0.3 give about 300.
        AL_WeaponMethods.particleExploder(recorder, params, 2.5f);
        assertEquals(3, particles().size());
        calls.clear();
        AL_WeaponMethods.particleExploder(recorder, params, 0f);
        assertEquals(0, particles().size());
        // Seeded so the thousand chance draws below repeat; the tolerance of 50 around 300 covers
        // the spread.
        Misc.random.setSeed(1);
        for (int i = 0; i < 1000; i++) AL_WeaponMethods.particleExploder(recorder, params, 0.3f);
        assertEquals(300f, particles().size(), 50f);
    }

    @Test
    public void explodeSpawnsTheWholePartAndSometimesOneMore() {
        AL_WeaponMethods.ParticleParams params = new AL_WeaponMethods.ParticleParams();
        // 2.3 spawns 2 particles plus a third with chance 0.3, so 1000 calls average 2300; the
        // tolerance is 60.
        for (int i = 0; i < 1000; i++) params.explode(recorder, 2.3f);
        assertEquals(2300f, particles().size(), 60f);
        calls.clear();
        params.explode(recorder, 0f);
        // A density of 0 makes no engine call at all, not even one that is not a particle.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void flippedParticlesStartOnTheRingAndReachThePointAsTheyExpire() {
        AL_WeaponMethods.ParticleParams params = new AL_WeaponMethods.ParticleParams();
        params.point = new Vector2f(100f, 0f);
        // Distance and duration are fixed, so a flipped particle must start 50 from the point and
        // travel at 100 per second toward it.
        params.minDistance = params.maxDistance = 50f;
        params.minDuration = params.maxDuration = 0.5f;
        params.isFlipped = true;
        params.isSmooth = true;
        params.explode(recorder, 1f);
        Object[] particle = particles().get(0);
        Vector2f loc = (Vector2f) particle[0], vel = (Vector2f) particle[1];
        assertEquals(50f, MathUtils.getDistance(loc, params.point), 0.01f);
        // Where the particle ends after 0.5 s at constant velocity: location plus velocity times
        // 0.5, which must land on the point.
        Vector2f end = new Vector2f(loc.x + vel.x * 0.5f, loc.y + vel.y * 0.5f);
        assertEquals(0f, MathUtils.getDistance(end, params.point), 0.01f);
        // isSmooth selects the smooth particle call.
        assertEquals("addSmoothParticle", calls.get(0)[0]);

        // Not flipped: from the point, outward.
        calls.clear();
        params.isFlipped = false;
        params.explode(recorder, 1f);
        // Not flipped, the particle starts on the point and covers the 50 units in 0.5 s, a speed
        // of 100.
        assertEquals(params.point, particles().get(0)[0]);
        assertEquals(100f, ((Vector2f) particles().get(0)[1]).length(), 0.01f);
    }

    @Test
    public void chargeUpParticlesConvergeOnTheMuzzleAfterTheThreshold() {
        // Global gets a host and a fresh engine for the ship and weapon; the particles themselves
        // still go to the recorder passed in.
        TestSupport.host();
        Global.setCombatEngine(new CombatEngine());
        Ship ship = new Ship("AL_ship", ShipAPI.HullSize.CRUISER, 0);
        ship.velocity.set(10f, 0f);
        Weapon weapon = ship.addWeapon("AL_spiderpod");
        // A charge level of 0.2 is under the 0.3 threshold passed next to it, so nothing is
        // spawned.
        AL_WeaponMethods.ChargeUpParticle(recorder, weapon, 0.2f, 0.3f, 0f, 1f, Color.WHITE, 20f, 60f, 30f, 0.5f,
                5f, 3f, 10f, 20f, false);
        assertTrue(calls.isEmpty());
        AL_WeaponMethods.ChargeUpParticle(recorder, weapon, 0.55f, 0.3f, 0f, 1f, Color.WHITE, 20f, 60f, 30f, 0.5f,
                5f, 3f, 10f, 20f, false);
        // 20 per charge x 0.55, truncated.
        assertEquals(11, particles().size());
        // The muzzle point the particles are expected to converge on for this weapon on a ship at
        // the origin.
        Vector2f muzzle = new Vector2f(10f, 0f);
        for (Object[] particle : particles()) {
            Vector2f loc = (Vector2f) particle[0], vel = (Vector2f) particle[1];
            assertTrue(MathUtils.getDistance(loc, muzzle) <= 60.01f);
            // Subtracting the ship's velocity leaves the inward part; its speed equals distance
            // over 0.5, so each particle reaches the muzzle in 0.5 s while drifting with the ship.
            Vector2f inward = Vector2f.sub(vel, ship.velocity, null);
            assertEquals(MathUtils.getDistance(loc, muzzle) / 0.5f, inward.length(), 0.01f);
            // The direction is only checked when the inward speed exceeds 1, since the angle of a
            // near-zero vector is not meaningful.
            if (inward.length() > 1f) assertEquals(0f, MathUtils.getShortestRotation(VectorUtils.getAngle(loc, muzzle), VectorUtils.getFacing(inward)), 0.1f);
        }
    }

    @Test
    public void aoeArcHitsEnemyShipsAndMissilesInRangeButNotAllies() {
        CombatEngine engine = TestSupport.engine();
        Ship source = new Ship("AL_source", ShipAPI.HullSize.CRUISER, 0);
        Ship enemy = new Ship("AL_enemy", ShipAPI.HullSize.FRIGATE, 1);
        Ship ally = new Ship("AL_ally", ShipAPI.HullSize.FRIGATE, 1);
        Ship far = new Ship("AL_far", ShipAPI.HullSize.FRIGATE, 1);
        // Owner 1 like the enemy, but marked as ally, so it must get no arc.
        ally.ally = true;
        enemy.location.set(100f, 0f);
        ally.location.set(0f, 100f);
        far.location.set(1000f, 0f);
        for (Ship ship : new Ship[]{source, enemy, ally, far}) engine.addShip(ship);
        // One missile of the enemy's and one of the source's own; only the enemy missile may be
        // arced.
        Missile enemyMissile = (Missile) engine.spawnProjectile(enemy, null, "AL_rulermissile", new Vector2f(-100f, 0f), 0f, null);
        engine.spawnProjectile(source, null, "AL_rulermissile", new Vector2f(0f, -100f), 0f, null);

        // Within 300 of the origin lie the enemy at 100, the ally at 100 and both missiles; the
        // far ship at 1000 is out, so exactly two arcs, each of 100 EMP, are expected.
        AL_WeaponMethods.DamageMethod.AL_AoeEmpArc(new Vector2f(), source, 300f, 50f, 100f, DamageType.ENERGY, Color.WHITE, Color.WHITE, engine);
        assertEquals(2, engine.empArcs.size());
        List<Object> targets = new ArrayList<>();
        for (Object arc : engine.empArcs) {
            targets.add(((EmpArc) arc).target);
            assertEquals(100f, ((EmpArc) arc).emp, 0f);
        }
        assertTrue(targets.contains(enemy));
        assertTrue(targets.contains(enemyMissile));
    }
}
