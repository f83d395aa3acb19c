/*
 * Checks that each ship system's AI decides on its own, frame by frame, when to use its system.
 * Each test builds cruisers through ship() or shipWithoutMouseTarget() and sets up a situation:
 * flux, AI flags, a ship target, a nearby enemy, incoming missiles or shots, or fighter wings. It
 * then advances the engine for a number of seconds and asserts on the system's state or ammo, the
 * shield, or the flags the AI raised. setUp gives every test a new engine and a fixed random seed.
 * The helpers add each ship to whatever engine the field holds at the moment they are called.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.api.loading.WingRole;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.State;
import data.scripts.TestSupport;
import data.scripts.utils.AL.MyMath;
import data.shipsystems.scripts.AL_PurplePrincipleStats;
import data.shipsystems.scripts.AL_PurplePrincipleStats.PrincipleMode;
import org.junit.Before;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.Damage;
import standin.Missile;
import standin.Projectile;
import standin.Ship;
import standin.ShipSystem;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The AIs the .system files pair with the ship systems, run each frame by the stand-in ship as the host does. */
public class ShipSystemAIsTest {
    /**
     * Replaced before each test, and once more inside originFluxAi…; the helpers always add ships
     * to the current value.
     */
    private CombatEngine engine;

    @Before
    public void setUp() {
        engine = TestSupport.engine();
        // A fixed seed makes any draws from MyMath.RANDOM come out the same on every run, so AI
        // choices that use them can be asserted.
        MyMath.RANDOM.setSeed(7);
    }

    /** A cruiser (collision radius 120) of the owner at the point, with no flux dissipation, put in the battle. */
    private Ship ship(String systemId, int owner, float x, float y) {
        Ship ship = new Ship("AL_test_hull", ShipAPI.HullSize.CRUISER, owner);
        if (systemId != null) ship.setSystem(systemId);
        ship.location.set(x, y);
        // With no dissipation, flux that a test writes into the ship stays at that value between
        // frames instead of draining away.
        ship.getMutableStats().getFluxDissipation().setBaseValue(0f);
        engine.addShip(ship);
        return ship;
    }

    /** A cruiser of the owner at the point, with the system if one is named and no mouse target, put in the battle. */
    private Ship shipWithoutMouseTarget(String systemId, int owner, float x, float y) {
        // Unlike ship(), this helper leaves the flux dissipation at whatever value Ship starts
        // with.
        Ship s = new Ship("AL_test_Hull", HullSize.CRUISER, owner);
        if (systemId != null) s.setSystem(systemId);
        s.location.set(x, y);
        // Cleared so that systems and AIs that read a mouse target find none.
        s.mouseTarget = null;
        engine.addShip(s);
        return s;
    }

    @Test
    public void approLightFluxAiFiresOnSoftFluxWithShieldsDown() {
        Ship ship = ship("AL_approlightflux", 0, 0, 0);
        ShipSystem system = (ShipSystem) ship.getSystem();
        // 1000 flux is not enough for the AI to act, so after half a second the ammo still reads
        // 3.
        ship.flux.currFlux = 1000f;
        engine.advanceSeconds(0.5f);
        assertEquals(3, system.ammo);

        // At 3000 flux the AI uses one charge within 0.35 s (ammo 3 to 2) and the system is on.
        ship.flux.currFlux = 3000f;
        engine.advanceSeconds(0.35f);
        assertEquals(2, system.ammo);
        assertTrue(system.isOn());
    }

    @Test
    public void approLightFluxAiDropsShieldsAndBacksOffOnHardFluxInAnAttackRun() {
        Ship ship = ship("AL_approlightflux", 0, 0, 0);
        // Shield up, 8800 of 9000 flux hard, and in an attack run: the AI lowers the shield, flags
        // the ship to keep it down and back off, and spends one charge.
        ship.shield.on = true;
        ship.flux.currFlux = 9000f;
        ship.flux.hardFlux = 8800f;
        ship.aiFlags.setFlag(AIFlags.IN_ATTACK_RUN, 1f);
        engine.advanceSeconds(0.35f);

        assertFalse(ship.shield.isOn());
        assertTrue(ship.aiFlags.hasFlag(AIFlags.DO_NOT_USE_SHIELDS));
        assertTrue(ship.aiFlags.hasFlag(AIFlags.BACK_OFF));
        assertEquals(2, ((ShipSystem) ship.getSystem()).ammo);
    }

    @Test
    public void approLightFluxAiLeavesTheShieldUpWhileItsSystemWindsDown() {
        Ship ship = ship("AL_approlightflux", 0, 0, 0);
        ShipSystem system = (ShipSystem) ship.getSystem();
        // A manual use followed by 1.25 s leaves the system in OUT. The same hard-flux setup as
        // the test above then must neither spend a charge nor lower the shield.
        ship.useSystem();
        engine.advanceSeconds(1.25f);
        assertEquals(State.OUT, system.state);

        ship.shield.on = true;
        ship.flux.currFlux = 9000f;
        ship.flux.hardFlux = 8800f;
        ship.aiFlags.setFlag(AIFlags.IN_ATTACK_RUN, 1f);
        engine.advanceSeconds(0.35f);
        assertEquals(State.OUT, system.state);
        assertTrue(ship.shield.isOn());
    }

    @Test
    public void battleModeAiSwitchesOnNearEnemiesAndOffWhenRunningForHelp() {
        Ship ship = ship("al_battlemode", 0, 0, 0);
        ShipSystem system = (ShipSystem) ship.getSystem();
        // With no enemy in the battle, the system stays off.
        engine.advanceSeconds(2f);
        assertFalse(system.isOn());

        // An enemy cruiser 600 units away is enough for the AI to turn the system on within two
        // seconds.
        ship(null, 1, 600, 0);
        engine.advanceSeconds(2f);
        assertTrue(system.isOn());

        // Either of these flags, set for 3 s, makes the AI turn the system off while they last.
        ship.aiFlags.setFlag(AIFlags.RUN_QUICKLY, 3f);
        ship.aiFlags.setFlag(AIFlags.NEEDS_HELP, 3f);
        engine.advanceSeconds(2f);
        assertFalse(system.isOn());

        // The flags were set for three seconds: once they run out, the enemy nearby turns the system on again.
        engine.advanceSeconds(4f);
        assertTrue(system.isOn());
    }

    @Test
    public void chargeShieldAiFiresAgainstIncomingMissiles() {
        Ship ship = ship("al_chargeshieldstats", 0, 0, 0);
        ship.shield.on = true;
        ShipSystem system = (ShipSystem) ship.getSystem();
        // With no missiles around, the AI does not use the system even with the shield up.
        engine.advanceSeconds(1f);
        assertFalse(system.isOn());

        // Three hostile missiles weigh 90, times 1.2 at zero flux: a sure use.
        for (int i = 0; i < 3; i++) {
            // Placed 400 units out at heights 0, 100 and 200 with facing 180, so each points back
            // toward the ship at the origin. Owner 1 makes it hostile.
            Missile missile = new Missile(null, null, null, new Vector2f(400, 100 * i), 180f);
            missile.owner = 1;
            // Added to both the projectile list and the missile list of the engine, so that either
            // lookup finds it.
            engine.projectiles.add(missile);
            engine.missiles.add(missile);
        }
        engine.advanceSeconds(0.65f);
        assertTrue(system.isOn());
    }

    @Test
    public void fluxTransferArrayAiUnloadsOwnFluxOnlyWhenThereIsSomeToGive() {
        Ship s = shipWithoutMouseTarget("al_fluxtransferarraystats", 0, 0, 0);
        // An enemy target is present from the start. With zero flux the AI still leaves the system
        // idle, because there is no flux to unload.
        s.shipTarget = shipWithoutMouseTarget(null, 1, 600, 0);
        engine.advanceSeconds(0.5f);
        assertEquals(State.IDLE, s.system.state);

        // Once the ship holds 3000 flux, a single frame is enough for the AI to fire, spending one
        // charge (ammo drops to 2).
        s.flux.increaseFlux(3000f, false);
        engine.advance(CombatEngine.FRAME);
        assertTrue(s.system.isActive());
        assertEquals(2, s.system.ammo);
    }

    @Test
    public void glowFluxJammerAiFiresAgainstHeavyShotsComingAtTheShip() {
        Ship s = shipWithoutMouseTarget("al_glowfluxjammerstats", 0, 0, 0);
        Ship enemy = shipWithoutMouseTarget(null, 1, 2000, 0);
        for (int i = 0; i < 3; i++) {
            // Three 1000-damage kinetic shots from the enemy, at x 300 and heights 0, 20 and 40,
            // moving at +100 on x.
            Projectile p = new Projectile(enemy, null, null, new Vector2f(300, 20 * i), 0f);
            p.velocity = new Vector2f(100, 0);
            p.damage = new Damage(DamageType.KINETIC, 1000f);
            engine.projectiles.add(p);
        }
        // Moving away: no threat.
        engine.advanceSeconds(0.4f);
        assertEquals(State.IDLE, s.system.state);

        // Turning both the velocity and the facing to point at −x sends every shot toward the ship
        // at the origin. Within 0.4 s the AI answers them.
        for (var p : engine.projectiles) {
            p.getVelocity().set(-100, 0);
            p.setFacing(180f);
        }
        engine.advanceSeconds(0.4f);
        assertTrue(s.system.isActive());
    }

    @Test
    public void originFluxAiSiegesForATargetWithinItsGunsAverageRangeAndStaysOn() throws Exception {
        // Must come before the ships are made, since the helpers add to whichever engine the field
        // holds.
        engine = TestSupport.battle();
        Ship s = shipWithoutMouseTarget("al_originfluxstats", 0, 0, 0);
        s.addWeapon("AL_deitygun");
        float range = s.weapons.get(0).getSpec().getMaxRange();
        // At 1.5 times the gun's range the AI does not siege. At 0.8 times the range it does.
        Ship enemy = shipWithoutMouseTarget(null, 1, range * 1.5f, 0);
        s.shipTarget = enemy;
        engine.advanceSeconds(1f);
        assertEquals(State.IDLE, s.system.state);

        enemy.location.set(range * 0.8f, 0);
        engine.advanceSeconds(1f);
        assertTrue(s.system.isActive());
        // Still wanted, the toggle system stays on through its 2 s charge-up.
        engine.advanceSeconds(3f);
        assertEquals(State.ACTIVE, s.system.state);
    }

    @Test
    public void purplePrincipleAiPicksBombModeForABomberWingAndThenLeavesIt() {
        Ship carrier = shipWithoutMouseTarget("al_purpleprinciplestats", 0, 0, 0);
        // Two bomber wings and one fighter wing, all launched from the carrier, so bombers are the
        // majority.
        for (WingRole role : new WingRole[]{WingRole.BOMBER, WingRole.BOMBER, WingRole.FIGHTER}) {
            Ship f = new Ship("AL_test_wing", HullSize.FIGHTER, 0);
            // A FighterWingAPI that answers these four getters with the paired values: the carrier
            // as the source, the role, the fighter as its own leader, and not returning.
            f.wing = TestSupport.recorder(FighterWingAPI.class, new ArrayList<>(), "getSourceShip", carrier, "getRole", role,
                    "getLeader", f, "isReturning", false);
            engine.addShip(f);
        }
        engine.advanceSeconds(0.5f);
        // Within half a second the AI has used the system, which is either still active or has
        // already gone into cooldown.
        assertTrue(carrier.system.isActive() || carrier.system.state == State.COOLDOWN);
        // Five seconds later the carrier is in BOMB mode and the system is idle again, so the AI
        // did not switch the mode a second time.
        engine.advanceSeconds(5f);
        assertSame(PrincipleMode.BOMB, AL_PurplePrincipleStats.getMode(carrier));
        assertEquals(State.IDLE, carrier.system.state);
    }
}
