/*
 * Runs the mod's combat plugins inside a battle engine from TestSupport.battle(). Cruisers are
 * placed with ship(), and time moves with advanceSeconds or single frames. Plugin state is read
 * back through AL_DataContainer.LocalData.getCurrent(engine), which holds per-engine collections
 * such as charging hulks, Higgs managers, render nodes and lens flares. Each test follows one
 * behavior: the brain AI hulk explosion and its EMP ring, Higgs mirrors and absorption, fiery
 * corrosion's armor loss and damage bonus, the electrical cannon's field and miss burst, stacked
 * explode beams, expiry of render nodes and flares (paused or not), and aiming trails.
 */
package data.scripts.plugins;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;
import com.fs.starfarer.api.combat.MutableStat;
import data.scripts.TestSupport;
import data.scripts.buff.AL_CombatBuffManager;
import data.scripts.buff.AL_CombatBuffSettle;
import org.junit.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.Damage;
import standin.EmpArc;
import standin.Projectile;
import standin.Ship;
import standin.SoundPlayer;
import standin.Sprite;
import standin.Weapon;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** The five combat plugins of data/config/settings.json, created and init'ed as the host starts a battle, run frame by frame. */
public class CombatPluginsTest {

    /**
     * Places a cruiser of the given variant for side owner at (x, y) and registers it with the
     * engine.
     */
    private static Ship ship(CombatEngine engine, String variantId, int owner, float x, float y) {
        Ship ship = new Ship(variantId, ShipAPI.HullSize.CRUISER, owner);
        ship.location.set(x, y);
        engine.addShip(ship);
        return ship;
    }

    /** The sum of the armor cells. */
    private static float armor(Ship ship) {
        // Uses the grid length squared as the cell count, so it assumes a square grid.
        return ship.armorGrid.getArmorValue() / 15f * ship.armorGrid.grid.length * ship.armorGrid.grid.length;
    }

    @Test
    public void brainAiHulksChargeThenExplodeIntoAClosedRingOfEmpArcs() throws Exception {
        CombatEngine engine = TestSupport.battle();
        List<Ship> hulks = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Six dead hulks on side 0 carrying the AL_brainAI hullmod, all at the origin.
            Ship hulk = ship(engine, "AL_brain_Support", 0, 0f, 0f);
            hulk.addHullMod("AL_brainAI");
            hulk.alive = false;
            hulk.hulk = true;
            hulks.add(hulk);
        }
        Ship enemy = ship(engine, "AL_keter_Elite", 1, 300f, 0f);
        Ship friend = ship(engine, "AL_brain_Warrior", 0, -300f, 0f);

        engine.advanceSeconds(1f);
        // Not every hulk need charge, so the later counts are scaled by charging, the number that
        // did.
        int charging = AL_DataContainer.LocalData.getCurrent(engine).explodingShips.size();
        assertTrue(charging > 0);
        assertTrue(hulks.stream().noneMatch(h -> h.split));

        // Three more seconds finish every charge: the list empties and exactly the charged hulks
        // have split.
        engine.advanceSeconds(3f);
        assertTrue(AL_DataContainer.LocalData.getCurrent(engine).explodingShips.isEmpty());
        assertEquals(charging, hulks.stream().filter(h -> h.split).count());
        // A 120-radius hulk's ring grows in four steps (radius 180, 360, 540, 720) of 5, 7, 10 and 14 arcs: a closed ring each.
        assertEquals(36L * charging, engine.empArcs.stream().filter(a -> ((EmpArc) a).target == null).count());
        // Both ships are 180 from the centre, reached at the first step: 2000 EMP * 0.75, a tenth for the hulk's own side.
        for (Ship target : List.of(enemy, friend)) {
            List<EmpArc> arcs = engine.empArcs.stream().map(a -> (EmpArc) a).filter(a -> a.target == target).toList();
            // Each charged hulk strikes each ship ten times.
            assertEquals(10 * charging, arcs.size());
            assertEquals(target == enemy ? 1500f : 150f, arcs.get(0).emp, 0.01f);
        }
    }

    @Test
    public void higgsManagerBuildsMirrorsAndAbsorbsOneToHealItsShip() throws Exception {
        CombatEngine engine = TestSupport.battle();
        Ship boss = ship(engine, "AL_boss_higgs_Standard", 1, 0f, 0f);
        // Set as the player ship so the manager shows its status line.
        engine.playerShip = boss;

        engine.advanceSeconds(0.1f);
        AL_CombatPlugins.HiggsManager manager = AL_DataContainer.LocalData.getCurrent(engine).higgsMaps.get(boss);
        // One mirror appears at once; the stored charges are then spent one per cooldown.
        assertEquals(1, manager.getMirrors().size());
        // The second stored charge is spent once the three-second cooldown has run out.
        engine.advanceSeconds(3.4f);
        assertEquals(2, manager.getMirrors().size());
        // The render call gives the mirrors evenly spaced slots (180 degrees apart for two), towards which they turn.
        engine.advanceSeconds(2f);
        List<AL_CombatPlugins.HiggsMirror> mirrors = manager.getMirrors();
        assertTrue(Math.abs(MathUtils.getShortestRotation(mirrors.get(0).getCurrAngleOffSet(), mirrors.get(1).getCurrAngleOffSet())) > 90f);

        // Below 75% hull a mirror shrinks back into the ship: 20% of the missing hull comes back, and the absorb buff.
        boss.hitpoints = 6000f;
        engine.advanceSeconds(3f);
        assertEquals(1, manager.getMirrors().size());
        assertEquals(1, manager.getAbsorbTimes());
        assertEquals(6800f, boss.hitpoints, 0.5f);
        assertTrue(AL_CombatBuffManager.hasBuff("AL_higgsAbsorb", boss));
        // Flown by the player, the ship shows its stored mirrors and absorbs.
        assertTrue(engine.statuses.get(manager).matches("Higgs World: \\d mirrors stored, 1 absorbed"));

        // When the ship dies, the next frame clears its mirrors and drops its manager from
        // higgsMaps.
        boss.alive = false;
        engine.advance(CombatEngine.FRAME);
        assertTrue(manager.getMirrors().isEmpty());
        assertFalse(AL_DataContainer.LocalData.getCurrent(engine).higgsMaps.containsKey(boss));
    }

    @Test
    public void corrosionEatsArmorOverItsDurationAndRaisesDamageTakenWhereItBurns() throws Exception {
        CombatEngine engine = TestSupport.battle();
        Ship source = ship(engine, "AL_jadewat_Attack", 0, -1000f, 0f);
        Ship target = ship(engine, "AL_keter_Elite", 1, 0f, 0f);
        float before = armor(target);

        // Corrosion of 300 over 2 seconds at the target's centre; the call answers true when it is
        // accepted.
        assertTrue(AL_FieryCorrosionPlugin.addCorrosion(1f, source, target, 300f, 2f, new Vector2f(target.location), 10f));
        engine.advanceSeconds(0.5f);
        target.shield.on = true;
        Projectile shot = new Projectile(source, null, null, new Vector2f(target.location), 0f);
        shot.damage = new Damage(DamageType.ENERGY, 100f);
        // The hit lands on the burning cell, so its damage gets the corrosion's multiplier.
        engine.hit(shot, target, new Vector2f(target.location));
        // 300 against the 1000 armor around the cell: 300 * 300 / 1300 over 2 s; hits there take up to 10% more at 800 a second.
        float perSecond = 300f * 300f / 1300f / 2f;
        MutableStat.StatMod bonus = shot.damage.getModifier().getMultMods().get(AL_FieryCorrosionPlugin.DAMAGE_MODIFIER_ID);
        assertEquals(1f + 0.1f * perSecond / 800f, bonus.getValue(), 1e-5f);

        engine.advanceSeconds(2f);
        // Over the full 2 seconds the armor lost comes to perSecond × 2, about 69.2.
        assertEquals(perSecond * 2f, before - armor(target), 0.05f);
        assertFalse(engine.floatingTexts.isEmpty());

        // After death, the next frame removes the DamageTakenModifier the corrosion added to the
        // target.
        target.alive = false;
        engine.advance(CombatEngine.FRAME);
        assertTrue(target.listeners.stream().noneMatch(l -> l instanceof DamageTakenModifier));
    }

    @Test
    public void electricalCannonHitLeavesAnEmpFieldThatEndsAfterItsTime() throws Exception {
        CombatEngine engine = TestSupport.battle();
        Ship source = ship(engine, "AL_keter_Elite", 0, 0f, 0f);
        Ship target = ship(engine, "AL_jadewat_Attack", 1, 600f, 0f);
        Weapon cannon = source.addWeapon("AL_electricalcannon");

        // The target is 600 ahead. Within a second the shot has hit and is gone from the engine's
        // projectiles.
        Projectile shot = (Projectile) cannon.fire();
        engine.advanceSeconds(1f);
        assertTrue(shot.didDamage());
        assertFalse(engine.projectiles.contains(shot));
        int arcs = engine.empArcs.size();
        engine.advanceSeconds(1.5f);
        // Over the next 1.5 seconds the field left behind keeps striking new arcs.
        assertTrue(engine.empArcs.size() > arcs);
        // The field lasts two seconds; after that it is dropped and strikes no more.
        arcs = engine.empArcs.size();
        engine.advanceSeconds(2f);
        assertEquals(arcs, engine.empArcs.size());
    }

    @Test
    public void electricalCannonShotThatMissesBurstsAsItFadesAtItsRangeEnd() throws Exception {
        CombatEngine engine = TestSupport.battle();
        Ship source = ship(engine, "AL_keter_Elite", 0, 0f, 0f);
        // With no target, the shot runs out within a second, and its impact sound plays exactly
        // once as it bursts.
        Projectile shot = (Projectile) source.addWeapon("AL_electricalcannon").fire();
        engine.advanceSeconds(1f);
        assertFalse(shot.didDamage());
        assertFalse(engine.projectiles.contains(shot));
        assertEquals(1, Collections.frequency(((SoundPlayer) Global.getSoundPlayer()).played, "AL_electricalcannon_impact"));
    }

    @Test
    public void twoExplodeBeamsOnOneShipGiveItTheExplodeBeamBuff() throws Exception {
        CombatEngine engine = TestSupport.battle();
        Ship source = ship(engine, "AL_keter_Elite", 0, 0f, 0f);
        Ship target = ship(engine, "AL_jadewat_Attack", 1, 400f, 0f);
        Weapon first = source.addWeapon("AL_explodebeam");
        String buffId = AL_CombatBuffSettle.AL_ExplodeBeamBuff.FACTORY.getBuffId();

        // One beam alone does not give the buff; a second beam on the same target does.
        first.fire();
        engine.advanceSeconds(0.2f);
        assertFalse(AL_CombatBuffManager.hasBuff(buffId, target));
        source.addWeapon("AL_explodebeam").fire();
        engine.advanceSeconds(0.2f);
        assertTrue(AL_CombatBuffManager.hasBuff(buffId, target));
    }

    @Test
    public void renderNodesAndFlaresExpireWithTheirTime() throws Exception {
        CombatEngine engine = TestSupport.battle();
        AL_RenderPlugins.RenderNode node = new AL_RenderPlugins.RenderNode(new Vector2f(), new Vector2f(), new Vector2f(10f, 10f),
                new Vector2f(), 0f, 0f, 1f, Color.WHITE, true, 0.1f, 0.2f, 0.1f);
        node.initSprite(new Sprite("fx/node"));
        AL_RenderPlugins.addRenderNode(node);
        data.scripts.utils.AL.visual.LensFlare.addAnamorphicFlare(new Vector2f(), 60f, 600f, 0f, Color.WHITE, Color.CYAN);
        AL_DataContainer.LocalData data = AL_DataContainer.LocalData.getCurrent(engine);

        // Both the node and the flare still exist at 0.3 seconds and are gone 2 seconds later.
        engine.advanceSeconds(0.3f);
        assertEquals(1, data.renderNodes.size());
        assertEquals(1, data.lensFlareList.size());
        engine.advanceSeconds(2f);
        assertTrue(data.renderNodes.isEmpty());
        assertTrue(data.lensFlareList.isEmpty());
        // Paused, nothing advances.
        AL_RenderPlugins.addRenderNode(node = new AL_RenderPlugins.RenderNode(new Vector2f(), new Vector2f(), new Vector2f(),
                new Vector2f(), 0f, 0f, 1f, Color.WHITE, true, 0.1f, 0.1f, 0.1f));
        node.initSprite(new Sprite("fx/node"));
        // Paused, a full second passes and the new node, whose times are all 0.1, is still there.
        engine.paused = true;
        engine.advanceSeconds(1f);
        assertEquals(1, data.renderNodes.size());
    }

    @Test
    public void aimingTrailTurnsHarderOnceOverdueUntilItReachesItsEnd() throws Exception {
        CombatEngine engine = TestSupport.battle();
        // The end lies inside the circle the trail can turn at 30 degrees a second: only a growing turn rate reaches it.
        AL_AimingTrailPlugin.AimingTrail trail = new AL_AimingTrailPlugin.AimingTrail(null, new Vector2f(), new Vector2f(300f, 0f),
                600f, 30f, 90f, new Sprite("fx/trail"), 0f, 1f, 0.5f, 10f, 5f, Color.WHITE, Color.BLUE);
        AL_AimingTrailPlugin.AddAimingTrail(trail);

        engine.advanceSeconds(0.3f);
        assertFalse(trail.shouldBeRemoved());
        engine.advanceSeconds(10f);
        assertTrue(trail.shouldBeRemoved());
        // A finished trail is also dropped from the engine's AL_AimingTrail list.
        assertTrue(((List<?>) engine.customData.get("AL_AimingTrail")).isEmpty());
    }

    @Test
    public void linkedAimingTrailIsCarriedAlongByItsMovingEntity() throws Exception {
        CombatEngine engine = TestSupport.battle();
        Ship carrier = ship(engine, "AL_keter_Elite", 0, 0f, 0f);
        carrier.velocity.set(600f, 0f);
        AL_AimingTrailPlugin.AimingTrail trail = new AL_AimingTrailPlugin.AimingTrail(carrier, new Vector2f(100f, 0f),
                new Vector2f(1000f, 0f), 300f, 90f, 0f, new Sprite("fx/trail"), 0f, 1f, 0.5f, 10f, 5f, Color.WHITE, Color.BLUE);
        AL_AimingTrailPlugin.AddAimingTrail(trail);

        // Worked: the trail starts at x = 100, adds 300 × 0.1 = 30 of its own, and is carried 600
        // × 0.1 = 60 with its entity, giving 190.
        engine.advance(0.1f);
        // 30 of its own along its heading, plus the 60 its entity moved this frame.
        assertEquals(190f, trail.getTrailEntity().getLocation().x, 0.01f);
    }
}
