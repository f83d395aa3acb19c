/*
 * Advances charge-up every-frame effects at set charge levels and checks what they produce. This
 * includes particles gathered in the shared SMOOTH_SQ system, engine particles, EMP arcs, the fake
 * beam renderer, sounds and stat changes on the firing ship. particleSpots renders each gathered
 * particle into a recording sprite and converts the draw points into the weapon's frame.
 * spiderSpray runs one frame against a recording engine to measure the spray.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.graphics.SpriteAPI;
import data.scripts.TestSupport;
import data.scripts.plugins.AL_FakeBeamPlugin;
import data.scripts.utils.AL.visual.particles.ParticleData;
import data.scripts.utils.AL.visual.particles.ParticleSystems;
import org.junit.Before;
import org.junit.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.EmpArc;
import standin.Ship;
import standin.SoundPlayer;
import standin.Weapon;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        engine = TestSupport.engine();
        // SMOOTH_SQ is a static system shared by every test, so it is emptied before each one or
        // particle counts would carry over.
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

    /** Where the gathered particles are drawn, relative to the weapon and turned to its aim (x along the barrel). */
    private static List<Vector2f> particleSpots(Weapon weapon) {
        List<Object[]> calls = new ArrayList<>();
        SpriteAPI sprite = TestSupport.recorder(SpriteAPI.class, calls);
        // Rendering into the recording sprite is how particle positions are read: each
        // renderAtCenter call's first two arguments are its x and y.
        for (ParticleData particle : ParticleSystems.SMOOTH_SQ.getParticles()) particle.render(sprite);
        List<Vector2f> spots = new ArrayList<>();
        for (Object[] call : calls) {
            if (!call[0].equals("renderAtCenter")) continue;
            Object[] at = (Object[]) call[1];
            // Subtracting the weapon's location and rotating by minus its current angle puts x
            // along the barrel and y across it. For example, a point 40 straight ahead of a weapon
            // facing 90 becomes (40, 0).
            Vector2f spot = Vector2f.sub(new Vector2f((Float) at[0], (Float) at[1]), weapon.getLocation(), null);
            spots.add(VectorUtils.rotate(spot, -weapon.getCurrAngle(), spot));
        }
        return spots;
    }

    @Test
    public void chopFireGathersParticlesAndFlashesAtFullCharge() {
        Weapon weapon = weapon("AL_chopfire");

        // Counts accumulate in SMOOTH_SQ: 13 after the half-charge frame, then 13 more from the
        // full-charge frame. Only the full-charge frame adds the two-particle flash to the engine.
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

        // Repeating the same charge is not a rise, so the second frame adds nothing and the count
        // stays at 25.
        charge(weapon, 0.5f);
        assertEquals(25, particles());
    }

    @Test
    public void respectorGathersParticlesOnTheWeapon() {
        Weapon weapon = weapon("AL_respector");
        charge(weapon, 0.5f);
        assertEquals(10, particles());
        // 30 to 50 from the weapon at half charge.
        for (Vector2f spot : particleSpots(weapon)) assertTrue(spot.toString(), spot.length() >= 30f - 1e-3f && spot.length() <= 50f + 1e-3f);
    }

    @Test
    public void rodsChopperGathersParticlesAlongTheBarrel() {
        Weapon weapon = weapon("AL_rodschopfire");
        charge(weapon, 1f);
        assertEquals(5, particles());
        // At full charge within 20 of the barrel's first 30 units.
        for (Vector2f spot : particleSpots(weapon)) assertTrue(spot.toString(), spot.x >= -20f && spot.x <= 50f && Math.abs(spot.y) <= 20f);
    }

    /** One frame of the spider pod at the charge on an engine that records it: its spray's {count, farthest start from the muzzle, longest life}. */
    private static float[] spiderSpray(Weapon weapon, float level) {
        List<Object[]> calls = new ArrayList<>();
        weapon.firing = true;
        weapon.chargeLevel = level;
        // Calling the effect directly with a recording engine means only this frame's calls are
        // seen. Arguments 0 and 4 of addSmoothParticle are the position and the duration.
        weapon.effect.advance(FRAME, TestSupport.recorder(CombatEngineAPI.class, calls), weapon);
        float[] spray = new float[3];
        for (Object[] call : calls) {
            Object[] args = (Object[]) call[1];
            // The glow behind the spray lives 0.1 s.
            if (!call[0].equals("addSmoothParticle") || (Float) args[4] == 0.1f) continue;
            spray[0]++;
            spray[1] = Math.max(spray[1], Vector2f.sub((Vector2f) args[0], weapon.getFirePoint(0), null).length());
            spray[2] = Math.max(spray[2], (Float) args[4]);
        }
        return spray;
    }

    @Test
    public void spiderPodSprayShrinksToTheMuzzleWithCharge() {
        Weapon weapon = weapon("AL_spiderpod");
        // Seeding LazyLib's shared random makes the spray repeat. The full-charge frame runs after
        // the half-charge one, so its draws depend on that order.
        MathUtils.getRandom().setSeed(5);
        float[] half = spiderSpray(weapon, 0.5f);
        float[] full = spiderSpray(weapon, 1f);
        // 8 a frame at full charge; half charge starts up to 40 out and lives up to 0.6 s, full charge 20 and 0.2 s.
        assertEquals(4f, half[0], 0f);
        assertTrue(half[1] > 20f && half[1] <= 40f && half[2] > 0.2f && half[2] <= 0.6f);
        assertEquals(8f, full[0], 0f);
        assertTrue(full[1] >= 10f - 1e-3f && full[1] <= 20f + 1e-3f);
        assertEquals(0.2f, full[2], 0f);
    }

    @Test
    public void throatOfPureArcsHarmlesslyWhileChargingAndFlashesEachFrameAtFullCharge() {
        Weapon weapon = weapon("AL_throatofpure");
        // Rising frames arc with a chance of a quarter of the charge: 200 of them from half charge.
        for (int i = 0; i < 200; i++) charge(weapon, 0.5f + i * 0.0025f);
        assertFalse(engine.empArcs.isEmpty());
        assertTrue(engine.empArcs.stream().allMatch(a -> ((EmpArc) a).damage == 0f && ((EmpArc) a).emp == 0f));
        // One more full-charge frame is run before the counts are taken, so the measured frame is
        // a steady full-charge frame that adds two flash particles and no arc.
        charge(weapon, 1f);
        int before = engine.particles, arcs = engine.empArcs.size();

        charge(weapon, 1f);

        assertEquals(before + 2, engine.particles);
        assertEquals(arcs, engine.empArcs.size());
    }

    @Test
    public void ultraBeamOpensItsAimingBeamsAndChargeSound() {
        Weapon weapon = weapon("AL_ultrabeam");
        // A nonzero cooldown remaining is set before charging. The fake beam plugin is found under
        // its name in the engine's custom data, which ties that instance to the one in the
        // renderer list.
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
        // Only the first weapon is advanced. The check relies on the second ultra beam being on
        // the same ship and firing at that moment, and one 0.25 s step gives exactly one arc.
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
        // Ten flux below the maximum leaves too little room for the charge. The first charging
        // frame disables the weapon, overloads the ship for 5 s and shows the floaty text from the
        // Weapon strings in settings.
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
        // The turn rate modifier is keyed by the effect's class name, which is how the later check
        // finds it removed. A vent rate multiplier of 0 stops venting while charging.
        assertEquals(-75f, ship.stats.getMaxTurnRate().getPercentMods().get("AL_DeityGunEveryFrameEffect").getValue(), 0f);
        assertEquals(0f, ship.stats.getVentRateMult().getModifiedValue(), 0f);
        assertTrue(((SoundPlayer) Global.getSoundPlayer()).played.contains("AL_deitygun_charge"));

        charge(weapon, 1f);
        // The full-charge frame applies the recoil as a velocity of -1 along x.
        assertEquals(-1f, ship.velocity.x, 1e-4f);

        // Once firing stops, a single frame removes the turn rate modifier and restores the vent
        // rate multiplier to 1.
        weapon.firing = false;
        weapon.advance(FRAME);
        assertNull(ship.stats.getMaxTurnRate().getPercentMods().get("AL_DeityGunEveryFrameEffect"));
        assertEquals(1f, ship.stats.getVentRateMult().getModifiedValue(), 0f);
    }
}
