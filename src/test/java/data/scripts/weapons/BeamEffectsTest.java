/*
 * Fires each beam weapon from a source cruiser at a target cruiser placed at x 600 and lets the
 * CombatEngine advance the beam effect. It then checks arcs, damage multipliers, buffs, beam
 * colour and width. setUp installs an engine that only counts explosions, registers it as the
 * global engine, adds the corrosion plugin and seeds MyMath.RANDOM. arcsOn keeps only the arcs
 * aimed at one ship, so arcs on bystanders are not counted.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import data.scripts.TestSupport;
import data.scripts.buff.AL_CombatBuffManager;
import data.scripts.buff.AL_CombatBuffSettle;
import data.scripts.plugins.AL_FieryCorrosionPlugin;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import org.junit.Before;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;
import standin.Beam;
import standin.CombatEngine;
import standin.EmpArc;
import standin.Ship;
import standin.SoundPlayer;
import standin.Weapon;

import java.awt.Color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Beam effects entered as the host does: the .wpn's beamEffect on the weapon's beam, advanced each frame by the engine. */
public class BeamEffectsTest {
    private CombatEngine engine;
    private Ship source, target;
    private int blasts;

    @Before
    public void setUp() {
        TestSupport.host();
        // Overriding spawnExplosion only counts its calls into blasts, which the explode beam test
        // reads.
        engine = new CombatEngine() {
            @Override
            public void spawnExplosion(Vector2f loc, Vector2f vel, Color color, float size, float duration) {
                blasts++;
            }
        };
        Global.setCombatEngine(engine);
        engine.addPlugin(new AL_FieryCorrosionPlugin()); // listed in settings.json, as the host adds it
        // The fixed seed makes anything drawing on MyMath.RANDOM repeat the same way on every run.
        MyMath.RANDOM.setSeed(7);
        source = new Ship("AL_source", HullSize.CRUISER, 0);
        target = new Ship("AL_target", HullSize.CRUISER, 1);
        target.location.set(600f, 0f);
    }

    /** The source ship with the weapon, both ships in battle, the beam started. */
    private Beam fire(String weaponId) {
        Weapon weapon = source.addWeapon(weaponId);
        engine.addShip(source);
        engine.addShip(target);
        weapon.fire();
        return weapon.beam;
    }

    private java.util.List<EmpArc> arcsOn(Ship ship) {
        return engine.empArcs.stream().map(a -> (EmpArc) a).filter(a -> a.target == ship).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void deityGunArcsItsTargetAndBurnsShipsBesideTheBeam() {
        target.shield = null;
        Ship beside = new Ship("AL_beside", HullSize.CRUISER, 1);
        // The bystander sits at (400, 125), short of the target and 125 units to the side of the
        // line toward it, so the beam never targets it directly.
        beside.location.set(400f, 125f);
        engine.addShip(beside);
        float armor = beside.armorGrid.getArmorValue();
        Beam beam = fire("AL_deitygun");

        engine.advanceSeconds(0.25f);

        assertEquals(target, beam.damageTarget);
        assertTrue(arcsOn(target).size() >= 2);
        // The first arc carries 2.5% of 3000 as damage, which is 75, and 5% of 3000 as EMP, which
        // is 150.
        assertEquals(3000f * 0.025f, arcsOn(target).get(0).damage, 1e-3f);
        assertEquals(3000f * 0.05f, arcsOn(target).get(0).emp, 1e-3f);
        assertTrue(beside.armorGrid.getArmorValue() < armor);
    }

    @Test
    public void dyingBlazeRaisesDamageWithTheTargetsHullLossAndBuffsIt() {
        target.shield = null;
        target.hitpoints = 4000f;
        Beam beam = fire("AL_dyingblaze");

        engine.advance(CombatEngine.FRAME);

        // The bonus is stored on the beam's damage modifier under the effect's own key, and the
        // buff is recorded against the target ship.
        assertEquals(1.3f, beam.damage.getModifier().getMultMods().get(AL_DyingBlazeBeamEffect.DYING_BLAZE_MODIFIER_KEY).getValue(), 1e-4f);
        assertTrue(AL_CombatBuffManager.hasBuff(AL_CombatBuffSettle.AL_DyingBlazeBeamBuff.FACTORY.getBuffId(), target));
    }

    @Test
    public void dyingBlazeBonusDoesNotCarryOntoTheNextTargetsShield() {
        target.shield = null;
        target.hitpoints = 1000f;
        Ship shielded = new Ship("AL_shielded", HullSize.CRUISER, 1);
        shielded.location.set(700f, 0f);
        shielded.shield.baseArc = 360f;
        shielded.shield.on = true;
        engine.addShip(shielded);
        Beam beam = fire("AL_dyingblaze");
        engine.advance(CombatEngine.FRAME);

        // Moving the first target off the line leaves the shielded ship at x 700 in the beam's
        // path. Its modified damage must fall back to 1, with no bonus left over.
        target.location.set(600f, 500f);
        engine.advance(CombatEngine.FRAME);

        assertEquals(shielded, beam.damageTarget);
        assertEquals(1f, beam.damage.getModifier().getModifiedValue(), 0f);
    }

    @Test
    public void explodeBeamExplodesOnHullAndTurnsTheFringeLightBlue() {
        Beam beam = fire("AL_explodebeam");

        engine.advanceSeconds(0.25f);

        // One explosion each 0.1 s of bright hull contact.
        assertEquals(2, blasts);
        // Red strictly between 255 and the light blue constant's red means the fringe is part way
        // through a blend, at neither end.
        Color fringe = beam.fringeColor;
        assertTrue(fringe.getRed() < 255 && fringe.getRed() > Constants.SOLID_LIGHT_BLUE_0.getRed());
    }

    @Test
    public void lightsCohesionWidensWhileCharging() {
        Beam beam = fire("AL_lightscohesion");
        // The charge is set after firing and before the frame, so the width read afterwards is the
        // one the effect derived from it.
        beam.weapon.chargeLevel = 0.5f;

        engine.advance(CombatEngine.FRAME);

        assertEquals(6.5f, beam.width, 1e-5f);
    }

    @Test
    public void precollimationDealsNothingForASecondThenArcsAtTwoPointSevenFive() {
        target.shield = null;
        Beam beam = fire("AL_precollimation");
        // The armour is sampled after the first contact frame, so the next 0.9 s, still inside the
        // one-second warm-up, must leave it unchanged.
        engine.advance(CombatEngine.FRAME);
        float armor = target.armorGrid.getArmorValue();

        engine.advanceSeconds(0.9f);
        assertEquals(armor, target.armorGrid.getArmorValue(), 0f);
        assertTrue(arcsOn(target).isEmpty());

        // One more second passes the warm-up. Damage then comes through the 2.75 multiplier and
        // corrosion, while the arc deals EMP only.
        engine.advanceSeconds(1f);
        assertEquals(2.75f, beam.damage.getModifier().getMultMods().get(AL_PrecollimationBeamEffect.BEAM_DAMAGE_MULTIPLIER_KEY).getValue(), 1e-6f);
        assertEquals(200f, arcsOn(target).get(0).emp, 0f);
        assertEquals(0f, arcsOn(target).get(0).damage, 0f);
        assertTrue(target.hasListenerOfClass(AL_FieryCorrosionPlugin.CorrosionDataManager.class));
        assertTrue(((SoundPlayer) Global.getSoundPlayer()).played.containsAll(java.util.List.of("AL_precollimation_charge", "AL_precollimation_fire")));
    }

    @Test
    public void respectArcsTheTargetFromTheFiringShipsFlux() {
        target.shield = null;
        // Zero dissipation holds the source at full flux for the whole 30 s, so every arc is made
        // at the full-flux rate.
        source.stats.getFluxDissipation().modifyMult("test", 0f);
        source.flux.currFlux = source.flux.getMaxFlux();
        fire("AL_respect");

        // About one 0.4-0.6 s interval in six arcs at full flux.
        engine.advanceSeconds(30f);

        assertEquals(150f, arcsOn(target).get(0).damage, 0f);
        assertTrue(engine.particles > 0);
    }
}
