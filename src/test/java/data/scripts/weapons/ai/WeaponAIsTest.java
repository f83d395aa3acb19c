/*
 * Drives the mod's autofire, guided-missile and mana-mote AIs through a scripted battle and checks
 * their fire, target and steering decisions. Each test builds ships with the ship helper, which
 * also registers them with the engine. It then either advances the engine, so the battle installs
 * and runs each AI itself, or calls an AI's advance once to get a single decision. The player's
 * cruiser and the engine are rebuilt before every test, and the fixed seed makes every random roll
 * repeat from run to run.
 */
package data.scripts.weapons.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.AutofireAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.util.Misc;
import data.scripts.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.Missile;
import standin.Ship;
import standin.SoundPlayer;
import standin.Weapon;

import static org.junit.Assert.*;

/**
 * The weapon and missile AIs, reached as the host reaches them: the Deity Gun's autofire AI and the guided missiles' AI through
 * the battle's picks from the mod plugin, the mana motes' AI through the hull mod that launches them. A cruiser at the origin faces +x.
 */
public class WeaponAIsTest {
    private CombatEngine engine;
    private Ship ship;

    @Before
    public void battle() throws Exception {
        engine = TestSupport.battle();
        ship = ship(ShipAPI.HullSize.CRUISER, 0, 0f, 0f);
        // Reseeded after the ships are built, so each test draws the same sequence whatever ran
        // before it.
        Misc.random.setSeed(9);
    }

    private Ship ship(ShipAPI.HullSize size, int owner, float x, float y) {
        // The hull id is built from the size alone, so every ship of one size gets the same id.
        Ship s = new Ship("AL_test_" + size, size, owner);
        s.location.set(x, y);
        engine.addShip(s);
        return s;
    }

    // ---- Deity Gun autofire AI ----

    /** A new Deity Gun's AI, as the battle picked it, after a few checks with the enemy at the flux level given. */
    private AutofireAIPlugin deityGunAt(Ship enemy, float enemyFluxLevel) {
        // Flux is set as a fraction of the enemy's own capacity, so 0.7 means 70% whatever its
        // size.
        enemy.flux.currFlux = enemyFluxLevel * enemy.getMaxFlux();
        // Each call mounts another gun on the same ship. Earlier guns stay mounted, and their AIs
        // keep judging the same shared enemy.
        Weapon gun = ship.addWeapon("AL_deitygun");
        // Half a second lets the battle install the new gun's AI and run several checks before the
        // AI is read back.
        engine.advanceSeconds(0.5f);
        return engine.autofireAIs.get(gun);
    }

    @Test
    public void deityGunFiresOnlyAtAPressuredEnemyOnItsLine() {
        Ship enemy = ship(ShipAPI.HullSize.CRUISER, 1, 1000f, 0f);
        enemy.shield = null;
        AutofireAIPlugin ai = deityGunAt(enemy, 0.7f);
        // 0.7 clears the unshielded bar that the later 0.55 check falls under, and by now the
        // battle has already been firing the gun.
        assertTrue(ai instanceof AL_DeityGunAI && ai.shouldFire());
        assertSame(enemy, ai.getTargetShip());
        // The battle fires the gun while its AI says so: the beam is on the enemy.
        Weapon gun = (Weapon) ai.getWeapon();
        assertNotNull(gun.beam);
        assertTrue(enemy.hitpoints < enemy.maxHitpoints);
        // The cursor is moved after the checks, and getTarget still reports it, so the aim point
        // follows the cursor live rather than the target ship.
        ship.mouseTarget.set(5f, 6f);
        assertEquals(ship.mouseTarget, ai.getTarget());

        // An unshielded ship needs more than 60% flux; any other more than 40%.
        assertFalse(deityGunAt(enemy, 0.55f).shouldFire());
        // The first gun's AI sees the same enemy, now at 55%, so it has stopped firing and its
        // beam is gone.
        assertNull(gun.beam);
        // Off the barrel line it holds fire.
        enemy.location.set(1000f, 500f);
        // At (1000, 500) the enemy is about 27 degrees off the +x barrel line.
        assertFalse(deityGunAt(enemy, 0.7f).shouldFire());
    }

    @Test
    public void deityGunHoldsForAFriendInFrontAndForItsOwnFlux() {
        Ship enemy = ship(ShipAPI.HullSize.CRUISER, 1, 1000f, 0f);
        enemy.shield = null;
        // The frigate at (500, 60) sits 60 off the line y = 0, inside the 75 reach, so the gun
        // holds.
        Ship friend = ship(ShipAPI.HullSize.FRIGATE, 0, 500f, 60f);
        // Within 1.5 collision radii (75) of the line, a friend blocks.
        assertFalse(deityGunAt(enemy, 0.7f).shouldFire());
        // At 80 off the line the friend is outside the 75 reach.
        friend.location.set(500f, 80f);
        assertTrue(deityGunAt(enemy, 0.7f).shouldFire());
        // Behind the barrel, a friend is off its line.
        friend.location.set(-500f, 0f);
        assertTrue(deityGunAt(enemy, 0.7f).shouldFire());

        // At 90% of its own flux or more (95% less the 250 it dissipates in the half second) it holds.
        ship.flux.currFlux = 0.95f * ship.getMaxFlux();
        assertFalse(deityGunAt(enemy, 0.7f).shouldFire());
    }

    @Test
    public void deityGunFiresAtAFacingShieldOnlyWhenOneBurstOverloadsItOrOnALongOverload() {
        Ship enemy = ship(ShipAPI.HullSize.CRUISER, 1, 1000f, 0f);
        // Facing 180 degrees points the shield straight back at the gun on the origin.
        enemy.shield.on = true;
        enemy.shield.facing = 180f;
        // Flux 50% plus the 3000 burst is under 110% of 10000.
        assertFalse(deityGunAt(enemy, 0.5f).shouldFire());
        // 85% gives 8500 + 3000 = 11500, above the 11000 bar, so the gun fires.
        assertTrue(deityGunAt(enemy, 0.85f).shouldFire());

        // With the shield down only the overload rule decides: 1 s of overload is too short, 3 s
        // long enough.
        enemy.shield.on = false;
        enemy.flux.beginOverloadWithTotalBaseDuration(1f);
        assertFalse(deityGunAt(enemy, 0.1f).shouldFire());
        enemy.flux.beginOverloadWithTotalBaseDuration(3f);
        assertTrue(deityGunAt(enemy, 0.1f).shouldFire());
    }

    // ---- Guided missile AI ----

    private Missile launch() {
        // A fresh launcher is mounted for every launch, so each missile's AI picks its target anew
        // from the current state.
        return (Missile) ship.addWeapon("AL_thundermrm").fire();
    }

    @Test
    public void guidedMissileTakesTheLaunchersTargetElseOneNearTheCursorElseTheBestOnTheMap() {
        Ship far = ship(ShipAPI.HullSize.CRUISER, 1, 3000f, 0f);
        Ship nearCursor = ship(ShipAPI.HullSize.FRIGATE, 1, 1000f, 1000f);
        Ship fighter = ship(ShipAPI.HullSize.FIGHTER, 1, 500f, 0f);
        ship.shipTarget = far;
        assertSame(far, ((AL_MissileAI) launch().ai).getTarget());

        ship.shipTarget = null;
        // The cursor is 100 from nearCursor at (1000, 1000) and far from the others.
        ship.mouseTarget.set(1100f, 1000f);
        assertSame(nearCursor, ((AL_MissileAI) launch().ai).getTarget());

        // Nothing near the cursor: the nearest ship wins, a fighter counting 4000 further.
        ship.mouseTarget.set(-5000f, 0f);
        // Distances from the origin: nearCursor about 1414, far 3000, and the fighter 500 + 4000 =
        // 4500, so nearCursor wins.
        assertSame(nearCursor, ((AL_MissileAI) launch().ai).getTarget());
        engine.removeEntity(nearCursor);
        // With nearCursor gone, far's 3000 still beats the fighter's counted 4500.
        assertSame(far, ((AL_MissileAI) launch().ai).getTarget());
        engine.removeEntity(far);
        assertSame(fighter, ((AL_MissileAI) launch().ai).getTarget());
    }

    @Test
    public void guidedMissileTurnsOntoItsTargetAndHitsIt() {
        Ship enemy = ship(ShipAPI.HullSize.CRUISER, 1, 0f, 1500f);
        ship.shipTarget = enemy;
        Missile missile = launch();
        // Flying +x with the target at +90 degrees, the missile must turn counterclockwise, which
        // is TURN_LEFT.
        missile.maxSpeed = 500f;
        missile.velocity.set(500f, 0f);
        engine.advance(CombatEngine.FRAME);
        assertTrue(missile.commands.contains(ShipCommand.TURN_LEFT));
        // Six seconds at 500 is enough to cover the 1500 to the target after the turn. The hit
        // removes the missile and plays its hit sound.
        engine.advanceSeconds(6f);
        assertFalse(engine.isEntityInPlay(missile));
        assertTrue(((SoundPlayer) Global.getSoundPlayer()).played.contains("AL_thunder_hit"));
    }

    @Test
    public void guidedMissileRetargetsWhenItsTargetIsGoneAndFliesStraightWithNoneLeft() {
        Ship first = ship(ShipAPI.HullSize.CRUISER, 1, 3000f, 3000f);
        Ship second = ship(ShipAPI.HullSize.CRUISER, 1, 3000f, -3000f);
        ship.shipTarget = first;
        Missile missile = launch();
        // The target is removed before any frame, so the AI must choose again on its next advance.
        engine.removeEntity(first);
        engine.advance(CombatEngine.FRAME);
        assertSame(second, ((AL_MissileAI) missile.ai).getTarget());

        engine.removeEntity(second);
        // Cleared so the commands of that one frame can be counted alone.
        missile.commands.clear();
        engine.advance(CombatEngine.FRAME);
        assertNull(((AL_MissileAI) missile.ai).getTarget());
        // With no target left, the only command is a single ACCELERATE and no turn.
        assertEquals(1, missile.commands.size());
        assertEquals(ShipCommand.ACCELERATE, missile.commands.get(0));
    }

    @Test
    public void guidedMissileLeadsACrossingTargetCountingItsAcceleration() {
        // A slow missile (its speed is taken as half its top speed, 250) accelerating at 500 reaches its top speed of 500 on
        // the way to a target 1000 ahead crossing at 200: it leads by about 24 degrees, not the 53 degrees of 250 units/s.
        Ship enemy = ship(ShipAPI.HullSize.CRUISER, 1, 1000f, 0f);
        enemy.velocity.set(0f, 200f);
        ship.shipTarget = enemy;
        Missile missile = launch();
        missile.velocity.set(0f, 0f);
        missile.maxSpeed = 500f;
        missile.acceleration = 500f;
        // 38 degrees lies between the 24-degree lead and the naive 53-degree one. So a right turn,
        // toward 24, shows the AI counted the acceleration.
        missile.facing = 38f;
        // Advanced directly rather than through the engine, so exactly one decision is made and
        // nothing moves first.
        missile.ai.advance(CombatEngine.FRAME);
        assertTrue(missile.commands.contains(ShipCommand.TURN_RIGHT));
        assertFalse(missile.commands.contains(ShipCommand.TURN_LEFT));
    }

    // ---- Mana mote AI ----

    @Test
    public void manaMotesLaunchedByTheHullModCircleTheirShip() {
        ship.setSystem("al_fluxmaneuver");
        ship.addHullMod("al_manarupya");
        // Motes only appear once the system is active. Up to 600 frames are allowed for the first
        // mote sourced from this ship to show.
        ship.system.activate();
        MissileAPI mote = null;
        for (int i = 0; i < 600 && mote == null; i++) {
            engine.advance(CombatEngine.FRAME);
            for (MissileAPI m : engine.getMissiles()) if (m.getSource() == ship) mote = m;
        }
        assertNotNull(mote);
        assertTrue(((Missile) mote).ai instanceof AL_ManaMoteAI);

        // Each frame it heads 80 degrees off the bearing to its ship.
        Vector2f before = new Vector2f(mote.getLocation());
        // Velocity is zeroed so the velocity after one advance reflects only that frame's
        // steering.
        mote.getVelocity().set(0f, 0f);
        ((Missile) mote).ai.advance(CombatEngine.FRAME);
        // The expected heading is the bearing from the mote's position before the frame to the
        // ship, plus 80 degrees; it must match within 0.01.
        float heading = VectorUtils.getAngle(before, ship.getLocation()) + 80f;
        assertEquals(0f, MathUtils.getShortestRotation(heading, VectorUtils.getFacing(mote.getVelocity())), 0.01f);
        // Its flame shows, in its ship's mana colour.
        assertTrue(((Missile) mote).engineController.forcedAccelerating);
        assertTrue(((Missile) mote).engineController.fadedColors.containsKey(AL_ManaMoteAI.MANA_COLOR_KEY));

        // A fizzling mote no longer steers.
        ((Missile) mote).fizzling = true;
        mote.getVelocity().set(0f, 0f);
        ((Missile) mote).ai.advance(CombatEngine.FRAME);
        // While fizzling, the velocity stays exactly zero after an advance.
        assertEquals(0f, mote.getVelocity().length(), 0f);
    }
}
