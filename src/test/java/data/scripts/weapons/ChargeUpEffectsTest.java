package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import data.scripts.TestSupport;
import data.scripts.plugins.AL_FakeBeamPlugin;
import data.scripts.utils.AL.visual.particles.ParticleSystems;
import org.junit.Before;
import org.junit.Test;
import standin.CombatEngine;
import standin.EmpArc;
import standin.Ship;
import standin.SoundPlayer;
import standin.Weapon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Charge-up effects entered as the host does: the .wpn's everyFrameEffect advanced by its weapon while the charge rises.
 * Frames of 1/16 s keep the per-second particle counts whole.
 */
public class ChargeUpEffectsTest {
    private static final float FRAME = 0.0625f;
    private CombatEngine engine;
    private Ship ship;

    @Before
    public void setUp() {
        TestSupport.host();
        engine = new CombatEngine();
        Global.setCombatEngine(engine);
        ParticleSystems.SMOOTH_SQ.cleanUp();
        ship = new Ship("AL_test", HullSize.CRUISER, 0);
    }

    private Weapon weapon(String id) {
        Weapon weapon = ship.addWeapon(id);
        engine.addShip(ship);
        return weapon;
    }

    /** A frame with the weapon firing at this charge. */
    private static void charge(Weapon weapon, float level) {
        weapon.firing = true;
        weapon.chargeLevel = level;
        weapon.advance(FRAME);
    }

    private static int particles() {
        return ParticleSystems.SMOOTH_SQ.getParticles().size();
    }

    @Test
    public void chopFireGathersParticlesAndFlashesAtFullCharge() {
        Weapon weapon = weapon("AL_chopfire");

        charge(weapon, 0.5f);
        assertEquals(13, particles());
        assertEquals(0, engine.particles);

        charge(weapon, 1f);
        assertEquals(26, particles());
        assertEquals(2, engine.particles);
    }

    @Test
    public void electricalCannonGathersParticlesOnlyWhileChargeRises() {
        Weapon weapon = weapon("AL_electricalcannon");

        charge(weapon, 0.5f);
        assertEquals(25, particles());
        assertTrue(engine.particles >= 1);

        charge(weapon, 0.5f);
        assertEquals(25, particles());
    }

    @Test
    public void respectorGathersParticlesOnTheWeapon() {
        charge(weapon("AL_respector"), 0.5f);
        assertEquals(10, particles());
    }

    @Test
    public void rodsChopperGathersParticlesAlongTheBarrel() {
        charge(weapon("AL_rodschopfire"), 0.5f);
        assertEquals(5, particles());
    }

    @Test
    public void spiderPodSprayShrinksToTheMuzzleWithCharge() {
        charge(weapon("AL_spiderpod"), 0.5f);
        assertEquals(5, engine.particles);
    }

    @Test
    public void throatOfPureFlashesEachFrameAtFullCharge() {
        Weapon weapon = weapon("AL_throatofpure");
        charge(weapon, 1f);
        int before = engine.particles;

        charge(weapon, 1f);

        assertEquals(before + 2, engine.particles);
        assertTrue(engine.empArcs.stream().allMatch(a -> ((EmpArc) a).damage == 0f && ((EmpArc) a).emp == 0f));
    }

    @Test
    public void ultraBeamOpensItsAimingBeamsAndChargeSound() {
        Weapon weapon = weapon("AL_ultrabeam");
        weapon.cooldownRemaining = 1f;

        charge(weapon, 0.3f);
        charge(weapon, 0.6f);

        assertEquals(26, particles());
        assertTrue(engine.customData.get("AL_FakeBeamPlugin") instanceof AL_FakeBeamPlugin);
        assertTrue(engine.renderers.contains(engine.customData.get("AL_FakeBeamPlugin")));
        assertTrue(((SoundPlayer) Global.getSoundPlayer()).played.contains("AL_ultrabeam_charge"));
    }

    @Test
    public void twoUltraBeamsFiringTogetherArcThePlayersOwnShip() {
        Weapon first = ship.addWeapon("AL_ultrabeam");
        Weapon second = weapon("AL_ultrabeam");
        first.firing = second.firing = true;

        first.advance(0.25f);

        EmpArc arc = (EmpArc) engine.empArcs.get(0);
        assertEquals(1, engine.empArcs.size());
        assertEquals(ship, arc.target);
        assertEquals(50f, arc.damage, 0f);
        assertEquals(200f, arc.emp, 0f);
    }

    @Test
    public void deityGunOverloadsTheShipWithoutFluxRoom() {
        Weapon weapon = weapon("AL_deitygun");
        ship.flux.currFlux = ship.flux.getMaxFlux() - 10f;

        charge(weapon, 0.5f);

        assertTrue(weapon.disabled);
        assertEquals(5f, ship.flux.getOverloadTimeRemaining(), 0f);
        assertEquals(Global.getSettings().getString("Weapon", "deitygun_overload"), ship.flux.floaty);
    }

    @Test
    public void deityGunChargeSlowsTurningStopsVentingAndRecoils() {
        Weapon weapon = weapon("AL_deitygun");

        charge(weapon, 0.2f);
        assertEquals(-75f, ship.stats.getMaxTurnRate().getPercentMods().get("AL_DeityGunEveryFrameEffect").getValue(), 0f);
        assertEquals(0f, ship.stats.getVentRateMult().getModifiedValue(), 0f);
        assertTrue(((SoundPlayer) Global.getSoundPlayer()).played.contains("AL_deitygun_charge"));

        charge(weapon, 1f);
        assertEquals(-1f, ship.velocity.x, 1e-4f);

        weapon.firing = false;
        weapon.advance(FRAME);
        assertNull(ship.stats.getMaxTurnRate().getPercentMods().get("AL_DeityGunEveryFrameEffect"));
        assertEquals(1f, ship.stats.getVentRateMult().getModifiedValue(), 0f);
    }
}
