/*
 * Covers every-frame effects that do more than animate. The cross and manas glows keep a light, a
 * renderer or a sprite colour in step with a locked level, and lights cohesion draws its fire
 * points inward. Precollimation throws a decoy shot, spider pulse adds shards, and wild fire
 * changes its range and refire delay through a listener. setUp starts a full battle and empties
 * the static LightShader list so light counts start at zero. The local advance helper steps one
 * weapon in 1/16 s frames without advancing the rest of the engine.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.util.Misc;
import data.hullmods.AL_Manarupya;
import data.scripts.TestSupport;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.DataUtils;
import org.dark.shaders.light.LightShader;
import org.junit.Before;
import org.junit.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.Ship;
import standin.Weapon;

import java.awt.Color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every-frame effects that keep glows, move fire points, spawn decoys or change the weapon, entered through their .wpn. */
public class GlowAndSpawnEffectsTest {
    private static final float FRAME = 0.0625f;
    private CombatEngine engine;
    private Ship ship;

    @Before
    public void setUp() throws Exception {
        engine = TestSupport.battle();
        LightShader.LIGHTS.clear();
        ship = new Ship("AL_test", HullSize.CRUISER, 0);
    }

    private static void advance(Weapon weapon, float seconds) {
        // 0.0625 is a power of two, so the float sum is exact and 2 s is exactly 32 frames.
        for (float t = 0f; t < seconds; t += FRAME) weapon.advance(FRAME);
    }

    @Test
    public void crossGlowLightsOnceFollowsItsLockAndGoesOutWithTheShip() {
        Weapon glow = ship.addWeapon("AL_Decorative_brainattacker");
        engine.advance(FRAME);
        // The renderer count is taken before the ship joins, so the glow's own renderer shows up
        // as exactly one more.
        int renderers = engine.renderers.size();
        engine.addShip(ship);

        engine.advance(FRAME);
        engine.advance(FRAME);
        assertEquals(renderers + 1, engine.renderers.size());
        assertEquals(1, LightShader.LIGHTS.size());

        ((AL_CrossGlowEveryFrameEffect) glow.effect).lockLevel(0.5f);
        engine.advanceSeconds(2f);
        assertEquals(3f, LightShader.LIGHTS.get(0).intensity, 1e-4f);

        // A dead ship removes both the light and the renderer and blacks out the sprite within one
        // frame.
        ship.alive = false;
        engine.advance(FRAME);
        assertTrue(LightShader.LIGHTS.isEmpty());
        assertEquals(renderers, engine.renderers.size());
        assertEquals(Color.black, glow.sprite.getColor());
    }

    @Test
    public void lightsCohesionDrawsItsFirePointsInAndLocksTheCrossGlow() {
        ship.addWeapon("AL_Decorative_brainattacker");
        Weapon weapon = ship.addWeapon("AL_lightscohesion");
        engine.addShip(ship);
        // This frame lets the ship's effects run once before the weapon fires.
        engine.advance(FRAME);

        weapon.fire();
        weapon.chargeLevel = 0.5f;
        engine.advance(FRAME);

        // Trace at half charge: the first offset is (0, 40 cos 45°) ≈ (0, 28.28) and the third has
        // x ≈ -56.57. The clonedSpec flag shows the weapon was given its own spec before its
        // offsets changed.
        float half = 40f * (float) Math.cos(Math.PI / 4);
        assertTrue(weapon.clonedSpec);
        assertEquals(0f, weapon.spec.turretFireOffsets.get(0).x, 1e-3f);
        assertEquals(half, weapon.spec.turretFireOffsets.get(0).y, 1e-3f);
        assertEquals(-2f * half, weapon.spec.turretFireOffsets.get(2).x, 1e-3f);

        engine.advanceSeconds(2f);
        // Two more seconds pull the offsets all the way to the origin. The cross glow's light then
        // reads 1 + 4 × 0.5 from the charge it was locked to.
        assertEquals(0f, weapon.spec.turretFireOffsets.get(0).length(), 0f);
        assertEquals(1f + 4f * 0.5f, LightShader.LIGHTS.get(0).intensity, 1e-4f);
    }

    @Test
    public void manasGlowEasesToItsLockInTheShipsManaColour() {
        AL_Manarupya.ManaData data = DataUtils.getData(AL_Manarupya.ManaData.CREATOR, ship);
        Weapon weapon = ship.addWeapon("AL_deco_klistamanas_glow");
        engine.addShip(ship);
        AL_ManasGlowEveryFrameEffect glow = (AL_ManasGlowEveryFrameEffect) weapon.effect;

        glow.lockLevel(1f);
        advance(weapon, 2f);
        assertEquals(1f, glow.getCurAlphaLevel(), 0f);
        assertEquals(1f, data.getWingDecoGlowAlpha(), 0f);
        // The expected colour is the ship's mana glow colour blended 80% toward white and scaled
        // by the full alpha level.
        assertEquals(Misc.scaleColorOnly(ALMisc.colorBlend(data.getGlowColor(), Color.white, 0.8f), 1f), weapon.sprite.getColor());

        glow.unlockLevel();
        advance(weapon, 2f);
        assertEquals(0.5f, glow.getCurAlphaLevel(), 0f);

        ship.alive = false;
        weapon.advance(FRAME);
        assertEquals(Color.black, weapon.sprite.getColor());
    }

    @Test
    public void precollimationShowsCooldownAndThrowsOneDecoyPerShot() {
        Weapon weapon = ship.addWeapon("AL_precollimation");
        engine.addShip(ship);
        int plugins = engine.plugins.size();
        weapon.currAngle = 30f;
        weapon.cooldown = 10f;
        // A cooldown remaining of 1 s plus one frame on a 10 s cooldown leaves 1 s after the
        // frame. The effect shows that remaining cooldown as frame 4.
        weapon.cooldownRemaining = 1f + FRAME;
        weapon.advance(FRAME);
        assertEquals(4, weapon.animation.frame);

        // The charge falls from 1 through 0.5 to 0.3 over three frames, and only one decoy results
        // from that single shot.
        weapon.chargeLevel = 1f;
        weapon.advance(FRAME);
        weapon.chargeLevel = 0.5f;
        weapon.advance(FRAME);
        weapon.chargeLevel = 0.3f;
        weapon.advance(FRAME);

        assertEquals(1, engine.projectiles.size());
        DamagingProjectileAPI decoy = engine.projectiles.get(0);
        assertEquals(ship, decoy.getSource());
        assertEquals("AL_fake_precollimation_shot", decoy.getProjectileSpecId());
        assertEquals(0f, decoy.getDamageAmount(), 0f);
        assertEquals(30f, decoy.getFacing(), 0f);
        float side = MathUtils.getShortestRotation(30f, VectorUtils.getFacing(decoy.getVelocity()));
        assertTrue(side >= 70f && side <= 110f);
        assertEquals(plugins + 1, engine.plugins.size());

        // After a second the decoy and its plugin are both gone, so the plugin ends together with
        // the decoy.
        engine.advanceSeconds(1f);
        assertTrue(engine.projectiles.isEmpty());
        assertEquals(plugins, engine.plugins.size());
    }

    @Test
    public void spiderPulseFlanksEachNewShotWithTwoShardsThreeShotsAFrame() {
        Weapon weapon = ship.addWeapon("AL_spiderpulse");
        engine.addShip(ship);
        // fire() returns the new shot, and its shards appear on the frames that follow it.
        DamagingProjectileAPI shot = weapon.fire();
        assertEquals("AL_spiderpulse_shot", shot.getProjectileSpecId());

        weapon.advance(FRAME);
        weapon.advance(FRAME);
        assertEquals(3, engine.projectiles.size());
        for (DamagingProjectileAPI shard : engine.projectiles.subList(1, 3)) {
            assertEquals(10f, MathUtils.getDistance(shard.getLocation(), shot.getLocation()), 1e-3f);
            assertEquals(shot.getFacing(), shard.getFacing(), 0f);
        }

        // Four shots are fired at once, which need eight shards. The first frame handles three
        // shots and adds six shards, giving 3 + 4 + 6; the next frame adds the last two.
        for (int i = 0; i < 4; i++) weapon.fire();
        weapon.advance(FRAME);
        assertEquals(3 + 4 + 6, engine.projectiles.size());
        weapon.advance(FRAME);
        assertEquals(3 + 4 + 8, engine.projectiles.size());
    }

    @Test
    public void wildFireProgressSpeedsRefireAndAddsRangeThroughOneListener() {
        Weapon wildfire = ship.addWeapon("AL_wildfire");
        Weapon collider = ship.addWeapon("AL_protoncollider");
        engine.addShip(ship);

        // 2 s of 1/16 s frames is 32 frames of wild fire firing. The collider is advanced
        // alongside it so it picks up the same range listener.
        for (float t = 0f; t < 2f; t += FRAME) {
            wildfire.firing = true;
            wildfire.advance(FRAME);
            collider.advance(FRAME);
        }
        assertEquals(0.5f, ((AL_WildFireEveryFrameScript) wildfire.effect).getProgress(), 0f);
        // Half progress moves wild fire's refire delay from 2 to 1.5 and its range from 700 to
        // 750. The collider reads 900, and the ship still holds only one listener.
        assertEquals(1.5f, wildfire.refireDelay, 0f);
        assertEquals(750f, wildfire.getRange(), 1e-3f);
        assertEquals(900f, collider.getRange(), 1e-3f);
        assertEquals(1, ship.listeners.size());

        advance(wildfire, 1f);
        assertEquals(2f, wildfire.refireDelay, 0f);
        assertEquals(700f, wildfire.getRange(), 1e-3f);
    }
}
