/*
 * Drives two render helpers directly. One is ParticleSystem's fixed-size pool, which reuses its
 * oldest particle when full. The other is LensFlare's angle following the entity it is attached
 * to. The particle test needs no engine, while the flare test first sets up the host and a fresh
 * combat engine through Global.
 */
package data.scripts.plugins;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import data.scripts.TestSupport;
import data.scripts.utils.AL.visual.LensFlare;
import data.scripts.utils.AL.visual.particles.ParticleData;
import data.scripts.utils.AL.visual.particles.ParticleSystem;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;
import standin.CombatEngine;
import standin.Ship;
import standin.Sprite;

import java.awt.Color;
import java.lang.reflect.Field;

import static org.junit.Assert.*;

/** The render helpers the combat plugins drive: the particle pool and lens flares on entities. */
public class RenderHelpersTest {

    @Test
    public void fullParticleSystemReusesItsOldestParticleAndKeepsItLive() {
        // The pool's maximum size is 2, so the four adds below overflow it.
        ParticleSystem system = new ParticleSystem(new Sprite("fx/particle"), 2, CombatEngineLayers.ABOVE_PARTICLES);
        ParticleData last = null;
        for (int i = 0; i < 4; i++) {
            // As the mod's callers do, the third number is the size and the fourth its growth.
            last = system.addParticle(new Vector2f(), new Vector2f(), 10f, 0f, 1f, 0.1f, 1f, 0.1f, Color.WHITE, false);
        }
        // maxSize + 1 particles are made; the fourth reuses the first and stays in the list that is advanced and drawn.
        assertEquals(3, system.getParticles().size());
        assertSame(last, system.getParticles().getLast());
        // Half a second in, all three are still live; two seconds later every one has expired.
        system.advance(0.5f);
        assertEquals(3, system.getParticles().size());
        system.advance(2f);
        assertTrue(system.getParticles().isEmpty());
    }

    @Test
    public void flareAttachedAtItsShipsCentreTurnsWithTheShip() throws Exception {
        // Sets up the host so Global answers, then gives it a fresh engine for the flare.
        TestSupport.host();
        Global.setCombatEngine(new CombatEngine());
        Ship ship = new Ship("AL_brain_Support", ShipAPI.HullSize.CRUISER, 0);
        ship.facing = 30f;
        LensFlare flare = LensFlare.addAnamorphicFlare(ship.getLocation(), 60f, 600f, ship.getFacing() + 90f, Color.WHITE, Color.CYAN);
        flare.attachToEntity(ship, ship.getLocation(), true);

        ship.facing = 100f;
        flare.advance(0.01f);
        // angle is private, so it is read by reflection. It began at 30 + 90 = 120, and turning
        // the ship 70 degrees (to 100) moves it to 190.
        Field angle = LensFlare.class.getDeclaredField("angle");
        angle.setAccessible(true);
        assertEquals(190f, (float) angle.get(flare), 0.001f);
    }
}
