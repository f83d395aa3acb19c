/*
 * Drives each animated weapon's every-frame effect through its Weapon. It reads back the Animation
 * frame, alpha and playing flag, plus the particles and EMP arcs the CombatEngine counted. Each
 * test builds its weapon on a fresh cruiser through weapon(), then changes ship, system or weapon
 * fields between advances to move the effect through its states.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.State;
import data.scripts.TestSupport;
import org.junit.Before;
import org.junit.Test;
import standin.Animation;
import standin.CombatEngine;
import standin.EmpArc;
import standin.Ship;
import standin.Weapon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Every-frame effects that drive a weapon's animation, entered as the host does: the .wpn's everyFrameEffect advanced by its weapon. */
public class AnimationEffectsTest {
    private static final float FRAME = CombatEngine.FRAME;
    private CombatEngine engine;
    private Ship ship;

    @Before
    public void setUp() {
        engine = TestSupport.engine();
        ship = new Ship("AL_test", HullSize.CRUISER, 0);
    }

    /**
     * The frame count is set before the ship joins the engine, so the effect sees the test's value
     * from the first advance.
     */
    private Weapon weapon(String id, int frames) {
        Weapon weapon = ship.addWeapon(id);
        weapon.animation.numFrames = frames;
        engine.addShip(ship);
        return weapon;
    }

    /** A frame with the weapon firing at this charge. */
    private static void fire(Weapon weapon, float charge, float amount) {
        weapon.firing = true;
        weapon.chargeLevel = charge;
        weapon.advance(amount);
    }

    @Test
    public void bachelorAlphaFollowsTheSystemAndHidesOnDeath() {
        ship.setSystem("al_callofgodshieldstats").effectLevel = 0.6f;
        Weapon weapon = weapon("AL_bachelor", 2);
        Animation anim = weapon.animation;

        // With the ship system at effect level 0.6, one frame shows frame 1 and copies 0.6 into
        // the alpha.
        weapon.advance(FRAME);
        assertEquals(1, anim.frame);
        assertEquals(0.6f, anim.alphaMult, 1e-6f);

        ship.alive = false;
        // Playing is switched on first so the next frame must visibly stop it. On a dead ship the
        // effect resets to frame 0 with zero alpha.
        anim.play();
        weapon.advance(FRAME);
        assertEquals(0f, anim.alphaMult, 0f);
        assertEquals(0, anim.frame);
        assertFalse(anim.playing);
    }

    @Test
    public void baseWeaponFireFrameFollowsChargeThenPlaysBack() {
        Weapon weapon = weapon("AL_baseweaponfire", 5);

        // A nonzero cooldown remaining is set before the charged frame and is part of the state
        // this effect reads.
        weapon.cooldownRemaining = 1f;
        fire(weapon, 0.5f, FRAME);
        assertEquals(2, weapon.animation.frame);

        weapon.firing = false;
        weapon.advance(FRAME);
        assertTrue(weapon.animation.playing);
    }

    @Test
    public void doctorDecoPulsesBetweenHalfAndFull() {
        Weapon weapon = weapon("AL_doctor_deco_left", 2);
        Animation anim = weapon.animation;

        weapon.advance(0.3f);
        assertEquals(1, anim.frame);
        assertEquals(0.6f, anim.alphaMult, 1e-5f);
        weapon.advance(1.5f);
        assertEquals(1f, anim.alphaMult, 0f);
        weapon.advance(0.3f);
        assertEquals(0.9f, anim.alphaMult, 1e-5f);
    }

    @Test
    public void dyingBlazeFrameFollowsChargeAndRewindsAt24Fps() {
        Weapon weapon = weapon("AL_dyingblaze", 10);

        fire(weapon, 0.5f, FRAME);
        // Ten frames at half charge give frame 5. Once firing stops, 0.1 s at 24 fps rewinds 2.4
        // frames, which the effect lands as frame 3.
        assertEquals(5, weapon.animation.frame);

        weapon.firing = false;
        weapon.advance(0.1f);
        assertEquals(3, weapon.animation.frame);
    }

    @Test
    public void godShieldTurnsAndFadesWithTheSystem() {
        ship.setSystem("al_callofgodshieldstats").state = State.ACTIVE;
        Weapon weapon = weapon("AL_godshield", 2);

        // Two 0.5 s steps with the system active turn the shield 15 degrees in total and bring the
        // alpha to full.
        weapon.advance(0.5f);
        weapon.advance(0.5f);
        assertEquals(15f, weapon.currAngle, 1e-4f);
        assertEquals(1f, weapon.animation.alphaMult, 0f);
        assertEquals(520f, weapon.sprite.getWidth(), 0f);

        // Switching the system to idle starts the fade-out: the alpha is 0.4 after 0.5 s, and the
        // animation is back on frame 0 after another 0.5 s.
        ship.system.state = State.IDLE;
        weapon.advance(0.5f);
        assertEquals(0.4f, weapon.animation.alphaMult, 1e-5f);
        weapon.advance(0.5f);
        assertEquals(0, weapon.animation.frame);
    }

    @Test
    public void hulkCheckHidesTheAnimationOfAHulk() {
        Weapon weapon = weapon("AL_ishulkcheck", 2);

        weapon.advance(FRAME);
        assertEquals(1f, weapon.animation.alphaMult, 0f);
        ship.hulk = true;
        weapon.advance(FRAME);
        assertEquals(0f, weapon.animation.alphaMult, 0f);
    }

    @Test
    public void lhcFlashesOnceAtTheShotAndRunsTheAnimationBackward() {
        Weapon weapon = weapon("AL_lhc", 8);
        // A nonzero cooldown remaining marks these frames as the shot. The frame runs backward:
        // charge 0.25 of 8 frames leaves (1 - 0.25) × 8 = 6, and charge 1 leaves 0. The second
        // firing frame adds no particles, so the flash happens once.
        weapon.cooldownRemaining = 1f;

        fire(weapon, 0.25f, FRAME);
        assertEquals(2, engine.particles);
        assertEquals(6, weapon.animation.frame);

        fire(weapon, 1f, FRAME);
        assertEquals(2, engine.particles);
        assertEquals(0, weapon.animation.frame);
    }

    @Test
    public void keterGlowsWithFluxAndSparksHarmlessly() {
        Weapon weapon = weapon("AL_keter", 2);
        // Full flux puts the glow at frame 1 with full alpha. One second of sparking gives one
        // particle and one arc, and the arc's zero damage leaves the armour unchanged.
        ship.flux.currFlux = ship.flux.getMaxFlux();
        float armor = ship.armorGrid.getArmorValue();

        weapon.advance(1f);

        assertEquals(1, weapon.animation.frame);
        assertEquals(1f, weapon.animation.alphaMult, 1e-6f);
        assertEquals(1, engine.particles);
        assertEquals(1, engine.empArcs.size());
        assertEquals(0f, ((EmpArc) engine.empArcs.get(0)).damage, 0f);
        assertEquals(armor, ship.armorGrid.getArmorValue(), 0f);
    }
}
