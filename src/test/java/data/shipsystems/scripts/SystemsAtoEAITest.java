package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import data.scripts.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.Missile;
import standin.Ship;
import standin.ShipSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The system AIs the .system files pair with AL_approlightflux, al_battlemode and al_chargeshieldstats, run each frame by the ship. */
public class SystemsAtoEAITest {
    private CombatEngine engine;

    @Before
    public void setUp() {
        TestSupport.host();
        engine = new CombatEngine();
        Global.setCombatEngine(engine);
    }

    /** A cruiser (collision radius 120) of the owner at the point, with no flux dissipation, put in the battle. */
    private Ship ship(String systemId, int owner, float x, float y) {
        Ship ship = new Ship("AL_test_hull", ShipAPI.HullSize.CRUISER, owner);
        if (systemId != null) ship.setSystem(systemId);
        ship.location.set(x, y);
        ship.getMutableStats().getFluxDissipation().setBaseValue(0f);
        engine.addShip(ship);
        return ship;
    }

    @Test
    public void approLightFluxAiFiresOnSoftFluxWithShieldsDown() {
        Ship ship = ship("AL_approlightflux", 0, 0, 0);
        ShipSystem system = (ShipSystem) ship.getSystem();
        ship.flux.currFlux = 1000f;
        engine.advanceSeconds(0.5f);
        assertEquals(3, system.ammo);

        ship.flux.currFlux = 3000f;
        engine.advanceSeconds(0.35f);
        assertEquals(2, system.ammo);
        assertTrue(system.isOn());
    }

    @Test
    public void approLightFluxAiDropsShieldsAndBacksOffOnHardFluxInAnAttackRun() {
        Ship ship = ship("AL_approlightflux", 0, 0, 0);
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
    public void battleModeAiSwitchesOnNearEnemiesAndOffWhenRunningForHelp() {
        Ship ship = ship("al_battlemode", 0, 0, 0);
        ShipSystem system = (ShipSystem) ship.getSystem();
        engine.advanceSeconds(2f);
        assertFalse(system.isOn());

        ship(null, 1, 600, 0);
        engine.advanceSeconds(2f);
        assertTrue(system.isOn());

        ship.aiFlags.setFlag(AIFlags.RUN_QUICKLY, 1f);
        ship.aiFlags.setFlag(AIFlags.NEEDS_HELP, 1f);
        engine.advanceSeconds(2f);
        assertFalse(system.isOn());
    }

    @Test
    public void chargeShieldAiFiresAgainstIncomingMissiles() {
        Ship ship = ship("al_chargeshieldstats", 0, 0, 0);
        ship.shield.on = true;
        ShipSystem system = (ShipSystem) ship.getSystem();
        engine.advanceSeconds(1f);
        assertFalse(system.isOn());

        // Three hostile missiles weigh 90, times 1.2 at zero flux: a sure use.
        for (int i = 0; i < 3; i++) {
            Missile missile = new Missile(null, null, null, new Vector2f(400, 100 * i), 180f);
            missile.owner = 1;
            engine.projectiles.add(missile);
            engine.missiles.add(missile);
        }
        engine.advanceSeconds(0.65f);
        assertTrue(system.isOn());
    }
}
