/*
 * Measures how often each corroding weapon's hit leaves corrosion, by firing many single shots and
 * checking each target for the corrosion listener. Shots are fired straight from weapon files and
 * delivered by engine.hit, so the weapons' own on-hit code runs as in battle. The same setup
 * checks impact and trigger sounds, the respector's flux-scaled damage, the moonlight large's
 * muzzle particles and flares, and where firebless shots spawn. The sound record is read through
 * Global, so it collects every hit within one test.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.Misc;
import data.scripts.TestSupport;
import data.scripts.plugins.AL_FieryCorrosionPlugin;
import org.junit.Before;
import org.junit.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.Ship;
import standin.SoundPlayer;
import standin.Weapon;

import java.util.Collections;

import static org.junit.Assert.*;

/**
 * The corroding shots, fired from their weapon files by a cruiser at the origin and delivered by the engine on an enemy cruiser
 * 400 units ahead: a hull hit adds corrosion with the effect's chance, a shield hit none.
 */
public class CorrosionOnHitTest {
    /**
     * At a 0.25 rate, 400 shots give the measured fraction a spread of about 0.022, so the 0.08
     * tolerance is more than three of those.
     */
    private static final int SHOTS = 400;

    private CombatEngine engine;
    private SoundPlayer sounds;
    private Ship shooter;

    @Before
    public void battle() throws Exception {
        engine = TestSupport.battle();
        sounds = (SoundPlayer) Global.getSoundPlayer();
        shooter = new Ship("AL_shooter", ShipAPI.HullSize.CRUISER, 0);
        engine.addShip(shooter);
        Misc.random.setSeed(33);
    }

    private Ship target(boolean shieldUp) {
        Ship target = new Ship("AL_target", ShipAPI.HullSize.CRUISER, 1);
        target.location.set(400f, 0f);
        // With the shield down the shot lands on hull. With it up and facing 180, the shield faces
        // the shooter and takes the hit.
        target.shield.on = shieldUp;
        target.shield.facing = 180f;
        engine.addShip(target);
        return target;
    }

    /** A fresh target for each shot; the fraction of the shots whose hit corroded it. */
    private float corrodedFraction(String weaponId, boolean shieldUp) {
        // Mounts the weapon afresh on each call. Shots come straight from it with no aiming.
        Weapon weapon = shooter.addWeapon(weaponId);
        int corroded = 0;
        for (int i = 0; i < SHOTS; i++) {
            // A new target for each shot, so a listener left by one hit cannot count for the next.
            Ship target = target(shieldUp);
            engine.hit(weapon.fire(), target, new Vector2f(281f, 0f));
            // One frame passes before the check so the hit's effects have run.
            engine.advance(CombatEngine.FRAME);
            if (target.hasListenerOfClass(AL_FieryCorrosionPlugin.CorrosionDataManager.class)) corroded++;
            // Removed so hundreds of used targets do not pile up in the battle.
            engine.removeEntity(target);
        }
        return corroded / (float) SHOTS;
    }

    @Test
    public void eachCannonCorrodesHullHitsWithItsChance() {
        assertEquals(0.25f, corrodedFraction("AL_ffcannon", false), 0.08f);
        assertEquals(0.1f, corrodedFraction("AL_fbig", false), 0.06f);
        assertEquals(0.15f, corrodedFraction("AL_moonlightas", false), 0.07f);
        assertEquals(0.1f, corrodedFraction("AL_moonlightmedium", false), 0.06f);
    }

    @Test
    public void shieldHitsNeverCorrode() {
        for (String id : new String[]{"AL_ffcannon", "AL_fbig", "AL_moonlightas", "AL_moonlightmedium", "AL_fireflushpulse",
                "AL_lighter", "AL_respector", "AL_moonlightlarge", "AL_firebless"}) {
            // Zero tolerance: not one of 400 shield hits may corrode.
            assertEquals(id, 0f, corrodedFraction(id, true), 0f);
        }
    }

    @Test
    public void fireFlushPulseSoundsOnlyWhenItCorrodes() {
        float corroded = corrodedFraction("AL_fireflushpulse", false);
        assertEquals(0.25f, corroded, 0.08f);
        // One impact sound per corroded hit, so the count equals the corroded fraction times 400
        // exactly.
        assertEquals(Math.round(corroded * SHOTS), Collections.frequency(sounds.played, "AL_fireflushpulse_impact"));
    }

    @Test
    public void lighterTorpedoAlwaysCorrodesTheHullAndSoundsOnEveryHit() {
        assertEquals(1f, corrodedFraction("AL_lighter", false), 0f);
        // The shield run adds 400 more hits, and all 800 must sound.
        corrodedFraction("AL_lighter", true);
        assertEquals(2 * SHOTS, Collections.frequency(sounds.played, "AL_lighter_impact"));
    }

    @Test
    public void corrosionTakesOnlyOnTheArmorGrid() {
        Weapon weapon = shooter.addWeapon("AL_lighter");
        engine.hit(weapon.fire(), target(false), new Vector2f(281f, 0f));
        // A point far outside the hull is off the armor grid, so only the first hit plays the
        // trigger sound.
        engine.hit(weapon.fire(), target(false), new Vector2f(99999f, 99999f));
        assertEquals(1, Collections.frequency(sounds.played, "AL_fierycorrosion_trigger"));
    }

    @Test
    public void respectorHitsHarderAtLowFluxAndAlwaysCorrodes() {
        Weapon weapon = shooter.addWeapon("AL_respector");
        float base = weapon.getShotDamage();
        // At zero flux the shot deals 1.25 times the listed damage; at 60% flux, 1.1 times.
        assertEquals(1.25f * base, weapon.fire().getDamageAmount(), 0.01f);
        shooter.flux.currFlux = 0.6f * shooter.getMaxFlux();
        assertEquals(1.1f * base, weapon.fire().getDamageAmount(), 0.01f);
        assertEquals(1f, corrodedFraction("AL_respector", false), 0f);
    }

    @Test
    public void moonLightLargeCorrodesOneHitInFiveAndScattersFlaresOffTheHull() {
        Weapon weapon = shooter.addWeapon("AL_moonlightlarge");
        // The muzzle flash: two glows and fifteen sparks.
        int particles = engine.particles;
        // The shot is removed at once so only the firing's own particles are counted.
        engine.removeEntity(weapon.fire());
        assertEquals(17, engine.particles - particles);
        Ship target = target(false);
        int flares = 0;
        for (int i = 0; i < 40; i++) {
            engine.hit(weapon.fire(), target, new Vector2f(281f, 0f));
            for (DamagingProjectileAPI p : engine.getProjectiles()) {
                if (!"AL_moonflare".equals(p.getProjectileSpecId())) continue;
                flares++;
                assertSame(shooter, p.getSource());
                // Spawned outside the hull (or at the impact point), facing away from it within 90 degrees.
                assertTrue(MathUtils.getDistance(p.getLocation(), target.getLocation()) >= 119f);
                // 180 degrees points from the target back toward the shooter, so the flares leave
                // the side that was hit.
                assertTrue(Math.abs(MathUtils.getShortestRotation(180f, p.getFacing())) <= 90.01f);
                engine.removeEntity(p);
            }
        }
        // Half the hits spawn 1 to 4 flares.
        assertTrue(flares >= 20 && flares <= 80);
        assertEquals(0.2f, corrodedFraction("AL_moonlightlarge", false), 0.07f);
    }

    @Test
    public void fireBlessShotsLeaveRadiallyFromNearTheGunAndCorrodeHalfTheHullHits() {
        Weapon weapon = shooter.addWeapon("AL_firebless");
        DamagingProjectileAPI shot = weapon.fire();
        float distance = MathUtils.getDistance(shot.getLocation(), weapon.getLocation());
        assertTrue(distance >= 24f && distance <= 36f);
        // The spawn location reported is the displaced point, not the gun itself.
        assertEquals(shot.getLocation(), shot.getSpawnLocation());
        float outward = VectorUtils.getAngle(weapon.getLocation(), shot.getLocation());
        assertEquals(0f, MathUtils.getShortestRotation(outward, shot.getFacing()), 0.01f);
        assertEquals(300f, shot.getVelocity().length(), 0.01f);
        assertEquals(0f, MathUtils.getShortestRotation(outward, VectorUtils.getFacing(shot.getVelocity())), 0.01f);
        assertTrue(Math.abs(shot.getAngularVelocity()) <= 120f);

        assertEquals(0.5f, corrodedFraction("AL_firebless", false), 0.1f);
    }
}
