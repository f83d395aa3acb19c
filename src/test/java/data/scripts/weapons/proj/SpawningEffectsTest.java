/*
 * Fires each special weapon from a cruiser at the origin and checks what its effect scripts leave
 * in the battle: spawned fake projectiles and decoys, pushes on the hit entity, particle and sound
 * counts, rift visuals and distortion entries. Every test starts from battle(), which builds a new
 * engine, adds the shooter and the enemy target, and reseeds Misc.random, so particle and
 * projectile counts start from the same state and random draws repeat. Hits go through engine.hit
 * with a projectile returned by Weapon.fire. Time passes through advance or advanceSeconds, and
 * per-frame effect scripts run only then. The projectiles helper filters the engine's live
 * projectiles by spec id, which is how spawned shards, fakes and decoys are counted.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.NegativeExplosionVisual;
import com.fs.starfarer.api.impl.combat.RiftCascadeMineExplosion;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * Effects that spawn decoys, push, or only show: fired from their weapon files by a cruiser at the origin facing +x, the hit
 * delivered by the engine on an enemy cruiser at (400, 0) at (281, 0).
 */
public class SpawningEffectsTest {
    /**
     * Where every direct hit in these tests lands: on the x axis, on the side of the target at
     * (400, 0) that faces the shooter.
     */
    private static final Vector2f HULL_POINT = new Vector2f(281f, 0f);

    /**
     * Rebuilt before every test by battle(), so particle counts, projectiles and played sounds
     * never carry over from one test to the next.
     */
    private CombatEngine engine;
    private SoundPlayer sounds;
    private Ship shooter, target;

    @Before
    public void battle() throws Exception {
        engine = TestSupport.battle();
        // The global sound player is cast so the tests can read back the list of played sound ids
        // and count them with Collections.frequency.
        sounds = (SoundPlayer) Global.getSoundPlayer();
        shooter = new Ship("AL_shooter", ShipAPI.HullSize.CRUISER, 0);
        target = new Ship("AL_target", ShipAPI.HullSize.CRUISER, 1);
        // Owner 1 makes the target an enemy of the shooter (owner 0); it sits 400 units ahead
        // along the shooter's +x facing.
        target.location.set(400f, 0f);
        engine.addShip(shooter);
        engine.addShip(target);
        // Fixed seed, so counts and angles the effect scripts draw from Misc.random are the same
        // on every run.
        Misc.random.setSeed(3);
    }

    /**
     * Returns the engine's projectiles whose spec id equals specId, in engine order, or an empty
     * list when none match.
     */
    private List<DamagingProjectileAPI> projectiles(String specId) {
        List<DamagingProjectileAPI> found = new ArrayList<>();
        for (DamagingProjectileAPI p : engine.getProjectiles()) if (specId.equals(p.getProjectileSpecId())) found.add(p);
        return found;
    }

    @Test
    public void atomScratchMineOpensARiftScaledByItsSizeMultAtItsFlightsEnd() {
        // SPAWNED is static and outlives a single test, so it is cleared first; indexes 0 and 1
        // read below then belong to this test's two mines, in firing order.
        RiftCascadeMineExplosion.SPAWNED.clear();
        Weapon layer = shooter.addWeapon("AL_atomscratch_minelayer");
        layer.currAngle = 180f;
        layer.fire();
        // Only the second mine carries a size multiplier of 2, so its rift must be double the
        // first: radius 25 to 50 and thickness 50 to 100.
        layer.fire().setCustomData("core_sizeMultKey", 2f);
        // Running just past the maximum missile life ends both mines' flights, which is when the
        // rifts are made; the empty missile list confirms both are gone.
        engine.advanceSeconds(Missile.MAX_LIFE + 0.1f);
        assertTrue(engine.missiles.isEmpty());

        NegativeExplosionVisual.NEParams plain = RiftCascadeMineExplosion.SPAWNED.get(0), big = RiftCascadeMineExplosion.SPAWNED.get(1);
        assertEquals(25f, plain.radius, 0f);
        assertEquals(50f, plain.thickness, 0f);
        assertEquals(50f, big.radius, 0f);
        assertEquals(100f, big.thickness, 0f);
        assertEquals(1f, big.fadeOut, 0f);
    }

    @Test
    public void chopFirePushesWhatItHitsButLeavesMissilesAlone() {
        // With mass 1 the push shows up as velocity directly: the target goes from rest to 100
        // along +x, the shot's line, with nothing along y.
        target.mass = 1f;
        engine.hit(shooter.addWeapon("AL_chopfire").fire(), target, HULL_POINT);
        assertEquals(100f, target.velocity.x, 0.01f);
        assertEquals(0f, target.velocity.y, 0.01f);
        assertEquals(1, Collections.frequency(sounds.played, "AL_chopfire_impact"));

        // The second half hits a missile instead, to check the other branch: the missile must stay
        // at rest, gain no particles and play no second impact sound, so the count stays at 1.
        Missile missile = (Missile) engine.spawnProjectile(target, null, "AL_rulermissile", new Vector2f(300f, 0f), 180f, null);
        missile.velocity.set(0f, 0f);
        missile.mass = 1f;
        // Snapshot of the particle count; any particle spawned by the missile hit would push
        // engine.particles above it.
        int particles = engine.particles;
        engine.hit(shooter.addWeapon("AL_chopfire").fire(), missile, new Vector2f(300f, 0f));
        assertEquals(0f, missile.velocity.length(), 0f);
        assertEquals(particles, engine.particles);
        assertEquals(1, Collections.frequency(sounds.played, "AL_chopfire_impact"));
    }

    @Test
    public void electricalCannonFlashesOnFireAndBurstsOnlyOnShips() {
        Weapon cannon = shooter.addWeapon("AL_electricalcannon");
        DamagingProjectileAPI shot = cannon.fire();
        // The muzzle flash: an explosion and a glow.
        assertTrue(engine.particles >= 2);
        // The shot is spent on a missile first: no impact sound must play, which the ship hit
        // afterwards contrasts with exactly one.
        Missile missile = (Missile) engine.spawnProjectile(target, null, "AL_rulermissile", new Vector2f(300f, 0f), 180f, null);
        engine.hit(shot, missile, new Vector2f(300f, 0f));
        assertFalse(sounds.played.contains("AL_electricalcannon_impact"));
        // Snapshot taken after the second fire, so the difference counts only what the ship hit
        // adds.
        int particles = engine.particles;
        engine.hit(cannon.fire(), target, HULL_POINT);
        assertEquals(1, Collections.frequency(sounds.played, "AL_electricalcannon_impact"));
        // The burst: an explosion and ten nebula puffs.
        assertTrue(engine.particles - particles >= 11);
    }

    @Test
    public void railGunFlashesAtTheMuzzleAndSparksOnAHit() {
        Weapon railGun = shooter.addWeapon("AL_railgun");
        int before = engine.particles;
        DamagingProjectileAPI shot = railGun.fire();
        // Firing alone adds exactly two particles, the muzzle flash, before any hit.
        assertEquals(2, engine.particles - before);
        before = engine.particles;
        engine.hit(shot, target, HULL_POINT);
        // Fifteen sparks, a flash and an explosion.
        assertEquals(17, engine.particles - before);
    }

    @Test
    public void spiderLaserSendsTwoToFourShardsThatBendTowardTheShot() {
        Weapon laser = shooter.addWeapon("AL_spiderlaser");
        DamagingProjectileAPI shot = laser.fire();
        // Fake shards appear at fire time and are found by spec id; their number is random between
        // 2 and 4 inclusive.
        List<DamagingProjectileAPI> shards = projectiles("AL_fake_spiderlaser_shot");
        assertTrue(shards.size() >= 2 && shards.size() <= 4);
        for (DamagingProjectileAPI shard : shards) {
            // Each shard's heading must be 5 to 10 degrees off the shot's facing on either side,
            // with a small tolerance for float rounding.
            float off = Math.abs(MathUtils.getShortestRotation(shot.getFacing(), VectorUtils.getFacing(shard.getVelocity())));
            assertTrue(off >= 5f - 1e-3f && off <= 10f + 1e-3f);
        }
        // Pulled toward the shot each frame, the shards close the angle; once the shot is gone the pull ends.
        DamagingProjectileAPI shard = shards.get(0);
        // The shooter faces +x, so the angle from 0 measures how far this shard heads off the
        // shot's line before any pull.
        float before = Math.abs(MathUtils.getShortestRotation(0f, VectorUtils.getFacing(shard.getVelocity())));
        engine.advanceSeconds(0.2f);
        assertTrue(Math.abs(MathUtils.getShortestRotation(0f, VectorUtils.getFacing(shard.getVelocity()))) < before);
        // One frame after removal lets the effect see the shot is gone; the velocity copied then
        // must stay equal over the following frame, so no pull is left.
        engine.removeEntity(shot);
        engine.advance(CombatEngine.FRAME);
        Vector2f velocity = new Vector2f(shard.getVelocity());
        engine.advance(CombatEngine.FRAME);
        assertEquals(velocity, shard.getVelocity());
    }

    @Test
    public void spiderProjectileSpeedsUpAndSendsTwoOrThreeShards() {
        Weapon gun = shooter.addWeapon("AL_spiderproj");
        // MathUtils keeps its own random, separate from Misc.random seeded in battle(), so it is
        // seeded too for the speed and shard draws to repeat.
        MathUtils.getRandom().setSeed(3);
        DamagingProjectileAPI shot = gun.fire();
        float speed = shot.getVelocity().length();
        // The speed is checked above 1001 and at most 1100, so a boost of zero fails and the most
        // allowed is a tenth over 1000.
        assertTrue(speed > 1000f + 1f && speed <= 1100f + 1e-2f);
        List<DamagingProjectileAPI> shards = projectiles("AL_fake_spidershard_shot");
        assertTrue(shards.size() >= 2 && shards.size() <= 3);
        for (DamagingProjectileAPI shard : shards) {
            float off = Math.abs(MathUtils.getShortestRotation(0f, VectorUtils.getFacing(shard.getVelocity())));
            // Shards head 3 to 6 degrees off +x and move at 600 to 1200, that is 0.6 to 1.2 times
            // 1000.
            assertTrue(off >= 3f - 1e-3f && off <= 6f + 1e-3f);
            float shardSpeed = shard.getVelocity().length();
            assertTrue(shardSpeed >= 600f - 1e-2f && shardSpeed <= 1200f + 1e-2f);
        }
        // A hit sprays up to four sparks, not always none.
        int sparks = 0;
        // Each pass hits the target with the current shot, then the loop update fires the next
        // one; twenty hits make it unlikely that every draw gives no sparks.
        for (int i = 0; i < 20; i++, shot = gun.fire()) {
            int before = engine.particles;
            engine.hit(shot, target, HULL_POINT);
            assertTrue(engine.particles - before <= 4);
            sparks += engine.particles - before;
        }
        assertTrue(sparks > 0);
    }

    @Test
    public void spiderPodKeepsUpToTenDecoysAroundItAndFlamesThemOutWhenItGoes() {
        // The enemy is moved 5000 units up, off the pod's line along +x.
        target.location.set(0f, 5000f);
        Missile pod = (Missile) shooter.addWeapon("AL_spiderpod").fire();
        assertEquals(1000, pod.empResistance);
        assertEquals(1f, pod.eccmChanceOverride, 0f);
        // Flight time raised to 100 s so the pod stays alive through the four seconds of decoy
        // spawning checked below.
        pod.maxFlightTime = 100f;
        // One decoy each 0.2 s.
        engine.advanceSeconds(1.01f);
        // After 1.01 s, five intervals of 0.2 s have passed: five decoys.
        assertEquals(5, projectiles("AL_fake_spiderpod").size());
        engine.advanceSeconds(3f);
        List<DamagingProjectileAPI> decoys = projectiles("AL_fake_spiderpod");
        // After 4.01 s twenty intervals have passed, yet the count holds at the cap of ten.
        assertEquals(10, decoys.size());

        // The decoy list was taken before removal, so the flame-out check reaches decoys even if
        // the engine drops them; one frame is needed for the pod's loss to be acted on.
        engine.removeEntity(pod);
        engine.advance(CombatEngine.FRAME);
        for (CombatEntityAPI decoy : decoys) assertTrue(((Missile) decoy).flamedOut);
    }

    /** The distortions AL_WeaponsPlugins keeps for the shots in this battle. */
    private Map<?, ?> distortions() throws Exception {
        // Reads the private projDistortion map by reflection from the object stored under
        // AL_WeaponsPlugins in the engine's custom data; callers run at least one frame before
        // calling.
        Object data = engine.customData.get("AL_WeaponsPlugins");
        Field field = data.getClass().getDeclaredField("projDistortion");
        field.setAccessible(true);
        return (Map<?, ?>) field.get(data);
    }

    @Test
    public void starImageShotBendsSpaceFromItsFirstFrameUntilItLeaves() throws Exception {
        DamagingProjectileAPI shot = shooter.addWeapon("AL_starimage").fire();
        // The first frame creates the entry for the shot.
        engine.advance(CombatEngine.FRAME);
        Object distortion = distortions().get(shot);
        assertNotNull(distortion);
        engine.advance(CombatEngine.FRAME);
        // The same object on the next frame shows the entry is kept, not rebuilt each frame.
        assertSame(distortion, distortions().get(shot));
        engine.removeEntity(shot);
        engine.advance(CombatEngine.FRAME);
        // One frame after the shot is removed the map is empty, so entries go with their shot.
        assertTrue(distortions().isEmpty());
    }

    @Test
    public void aShotWithoutASourceShipBendsSpaceToo() throws Exception {
        // Spawned with a null source ship; the entry must still be made after a frame.
        CombatEntityAPI shot = engine.spawnProjectile(null, null, "AL_starimage", new Vector2f(), 0f, null);
        engine.advance(CombatEngine.FRAME);
        assertNotNull(distortions().get(shot));
    }

    @Test
    public void phoenixYellControlShotSplitsOnceIntoFortyFakesOfThreeKinds() {
        shooter.addWeapon("AL_phoenixyell").fire();
        // One frame is enough for the control shot to split and be removed.
        engine.advance(CombatEngine.FRAME);
        assertTrue(projectiles("AL_phoenixyell_control").isEmpty());
        // Exactly 40 projectiles remain, all fakes, since the control shot is gone and nothing
        // else was fired.
        assertEquals(40, engine.projectiles.size());
        for (String kind : new String[]{"AL_fake_phoenixyell_shot", "AL_fake_phoenixyell2_shot", "AL_fake_phoenixyell3_shot"}) {
            assertFalse(kind, projectiles(kind).isEmpty());
        }
        // Each fake flies within 5 degrees of the control shot's heading (+x) at 0.8 to 1.2 times its speed of 1000.
        for (DamagingProjectileAPI fake : engine.projectiles) {
            assertSame(shooter, fake.getSource());
            assertTrue(Math.abs(MathUtils.getShortestRotation(0f, VectorUtils.getFacing(fake.getVelocity()))) <= 5f + 1e-3f);
            assertTrue(fake.getVelocity().length() >= 800f - 1e-2f && fake.getVelocity().length() <= 1200f + 1e-2f);
        }
        // A second frame keeps the count at 40, so the split happens once and the fakes do not
        // split again.
        engine.advance(CombatEngine.FRAME);
        assertEquals(40, engine.projectiles.size());
    }
}
