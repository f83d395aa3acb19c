/*
 * Checks the EMP field left by the electrical cannon's hit. It measures how much hull an enemy at
 * its centre loses, and checks that friendly ships inside neither take damage nor dilute its hit
 * chance. It also checks that the field stays where it was created and reports done after its
 * lifetime, and pins the radius and repeated-hit formulas. Each scenario builds its own battle
 * through battle(), so one test may run several battles in turn.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.Misc;
import data.scripts.TestSupport;
import data.scripts.plugins.AL_WeaponsPlugins;
import data.scripts.utils.AL.visual.particles.ParticleGravityField;
import data.scripts.utils.AL_CircleEmp;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.Ship;


import static data.scripts.TestSupport.unarmoredShip;
import static org.junit.Assert.*;

/**
 * The electrical cannon's EMP field (AL_CircleEmp), spawned as AL_WeaponsPlugins does on the hit ship's location, for 2 s.
 */
public class CircleEmpTest {
    private CombatEngine engine;

    /**
     * Called by the scenarios rather than before each test, because fieldDamageOnEnemy needs a new
     * battle on every call.
     */
    private void battle() throws Exception {
        engine = TestSupport.battle();
        Misc.random.setSeed(5);
    }

    /** Hull an enemy cruiser at the field's centre loses over the field's life, with the given number of friendly capitals inside. */
    private float fieldDamageOnEnemy(int friendlyCapitals) throws Exception {
        battle();
        Ship source = unarmoredShip(engine, ShipAPI.HullSize.CRUISER, 0, -2000f, 0f);
        Ship enemy = unarmoredShip(engine, ShipAPI.HullSize.CRUISER, 1, 0f, 0f);
        Ship[] friends = new Ship[friendlyCapitals];
        // Capitals are stacked 20 apart from (100, 0); with ten of them they reach (100, 180), all
        // near the field's centre.
        for (int i = 0; i < friendlyCapitals; i++) friends[i] = unarmoredShip(engine, ShipAPI.HullSize.CAPITAL_SHIP, 0, 100f, 20f * i);
        // Spawned the way AL_WeaponsPlugins does it: centred on the enemy, sized to it, lasting 2
        // s.
        AL_WeaponsPlugins.spawnCircleEmp(engine, source, enemy.getLocation(), 0f, AL_CircleEmp.getRadiusForTarget(enemy), 2f);
        // 2.5 s runs past the field's 2 s, so its whole output is counted.
        engine.advanceSeconds(2.5f);
        for (Ship friend : friends) assertEquals(friend.maxHitpoints, friend.hitpoints, 0f);
        return enemy.maxHitpoints - enemy.hitpoints;
    }

    @Test
    public void fieldDamagesEnemiesInsideAndFriendliesInsideDoNotThinItsHits() throws Exception {
        float alone = fieldDamageOnEnemy(0);
        // About twenty ticks of 320 (+-10%), the repeated hits weakening a little.
        assertTrue(alone > 2000f && alone < 7200f);
        // Counting the ten capitals would cut the hit chance from 0.95 to 0.33, to about 0.4 of the damage.
        assertTrue(fieldDamageOnEnemy(10) > 0.75f * alone);
    }

    @Test
    public void fieldStaysWhereTheShipWasHitAndReportsDoneAfterItsTime() throws Exception {
        battle();
        Ship source = unarmoredShip(engine, ShipAPI.HullSize.CRUISER, 0, -2000f, 0f);
        Ship enemy = unarmoredShip(engine, ShipAPI.HullSize.CRUISER, 1, 0f, 0f);
        // Created directly, with radius 250 and a 0.5 s life.
        AL_CircleEmp field = new AL_CircleEmp(engine, source, enemy.getLocation(), 0f, 250f, 0.5f);
        // The enemy moves after creation. The next assertion shows the field's centre stays at the
        // origin, the spot it was given, rather than following the ship.
        enemy.location.set(1000f, 1000f);
        assertEquals(new Vector2f(), ParticleGravityField.getCurrentFields().get(0).getForceLoc());

        // Thirty frames leave it running and two more end it, bracketing the end of its 0.5 s
        // life.
        for (int i = 0; i < 30; i++) field.advance(CombatEngine.FRAME);
        assertFalse(field.isDone());
        for (int i = 0; i < 2; i++) field.advance(CombatEngine.FRAME);
        assertTrue(field.isDone());
        // The enemy moved out: the field never touched it.
        assertEquals(enemy.maxHitpoints, enemy.hitpoints, 0f);
    }

    @Test
    public void fieldRadiusAndRepeatedHitWeakening() {
        Ship small = new Ship("AL_small", ShipAPI.HullSize.FRIGATE, 1);
        small.collisionRadius = 100f;
        assertEquals(250f, AL_CircleEmp.getRadiusForTarget(small), 0f);
        small.collisionRadius = 200f;
        assertEquals(330f, AL_CircleEmp.getRadiusForTarget(small), 0.001f);
        // A null target gets the same 250 as a ship with radius 100.
        assertEquals(250f, AL_CircleEmp.getRadiusForTarget(null), 0f);

        // Counts of one hit or fewer leave damage whole. By 21 hits it is down to 0.625, and by 60
        // to a quarter.
        assertEquals(1f, AL_CircleEmp.getDamageMultiplierByHitCount(0.5f), 0f);
        assertEquals(1f, AL_CircleEmp.getDamageMultiplierByHitCount(1f), 0f);
        assertEquals(0.625f, AL_CircleEmp.getDamageMultiplierByHitCount(21f), 0.0001f);
        assertEquals(0.25f, AL_CircleEmp.getDamageMultiplierByHitCount(60f), 0f);
    }
}
