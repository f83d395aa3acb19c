/*
 * Checks how AL_CombatBuffManager stacks, times and cleans up buffs. Buffs are applied to a
 * cruiser target, and the engine is then stepped with AL_CombatPlugins registered. setUp gives
 * every test a new engine and target. Effects on stats are only checked after at least one engine
 * frame, because the buffs are advanced by the plugin.
 */
package data.scripts.buff;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import data.scripts.TestSupport;
import data.scripts.buff.AL_CombatBuffSettle.AL_DyingBlazeBeamBuff;
import data.scripts.buff.AL_CombatBuffSettle.AL_ExplodeBeamBuff;
import data.scripts.buff.AL_CombatBuffSettle.AL_ThunderHitBuff;
import data.scripts.plugins.AL_CombatPlugins;
import org.junit.Before;
import org.junit.Test;
import standin.CombatEngine;
import standin.Ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The buff framework's rules as the weapons and systems use it: applyBuff, advanced by the combat plugin each frame. */
public class CombatBuffTest {
    private CombatEngine engine;
    private Ship target;

    @Before
    public void setUp() {
        engine = TestSupport.engine();
        // The plugin is added before any buff is applied, so every later frame advances the buffs.
        engine.addPlugin(new AL_CombatPlugins());
        target = ship(1);
    }

    private Ship ship(int owner) {
        Ship s = new Ship("AL_test_Hull", HullSize.CRUISER, owner);
        engine.addShip(s);
        return s;
    }

    @Test
    public void eachDistinctSourceIsOneStackUpToTheCap() {
        Ship a = ship(0), b = ship(0);
        AL_CombatBuffManager.applyBuff(AL_ExplodeBeamBuff.FACTORY, a, target);
        AL_CombatBuffManager.applyBuff(AL_ExplodeBeamBuff.FACTORY, a, target);
        AL_CombatBuffManager.applyBuff(AL_ExplodeBeamBuff.FACTORY, b, target);
        engine.advance(CombatEngine.FRAME);
        assertTrue(AL_CombatBuffManager.hasBuff("AL_explodebeam_buff", target));
        // Three applies from two sources give 1.2: each distinct source is one stack of 0.1 over
        // the base of 1, and the repeated apply from a adds nothing.
        assertEquals(1.2f, target.stats.getShieldDamageTakenMult().getModifiedValue(), 1e-5f);

        // With five distinct sources in all, the value stops at 1.3, so stacks are capped at
        // three: 1 + 3 × 0.1.
        for (int i = 0; i < 3; i++) AL_CombatBuffManager.applyBuff(AL_ExplodeBeamBuff.FACTORY, ship(0), target);
        engine.advance(CombatEngine.FRAME);
        assertEquals(1.3f, target.stats.getShieldDamageTakenMult().getModifiedValue(), 1e-5f);
    }

    @Test
    public void aRefreshedBuffHoldsThenChargesDownAndRemovesItsStats() {
        Ship source = ship(0);
        AL_CombatBuffManager.applyBuff(AL_ThunderHitBuff.FACTORY, source, target);
        engine.advanceSeconds(1.9f);
        // The modifier key joins the buff id with the target's id. At 1.9 s the full 0.7 still
        // holds.
        assertEquals(0.7f, target.stats.getAcceleration().getMultMods().get("AL_thunderhit_buff_" + target.getId()).value, 1e-5f);
        AL_CombatBuffManager.applyBuff(AL_ThunderHitBuff.FACTORY, source, target);
        // The refresh restarted the hold: 3.8 s after the first apply, turn rate still carries the
        // full 0.7.
        engine.advanceSeconds(1.9f);
        assertEquals(0.7f, target.stats.getMaxTurnRate().getMultMods().get("AL_thunderhit_buff_" + target.getId()).value, 1e-5f);

        engine.advanceSeconds(0.6f);
        float mult = target.stats.getMaxTurnRate().getMultMods().get("AL_thunderhit_buff_" + target.getId()).value;
        // 0.6 s later the multiplier is between 0.75 and 0.95, so it is charging back toward 1
        // rather than dropping off at once.
        assertTrue(mult > 0.75f && mult < 0.95f);
        engine.advanceSeconds(1f);
        assertFalse(AL_CombatBuffManager.hasBuff("AL_thunderhit_buff", target));
        // Expiry removes both of the buff's modifiers, leaving the stat maps empty.
        assertTrue(target.stats.getMaxTurnRate().getMultMods().isEmpty());
        assertTrue(target.stats.getAcceleration().getMultMods().isEmpty());
    }

    @Test
    public void aDeadShipLosesItsBuffsAtOnce() {
        AL_CombatBuffManager.applyBuff(AL_DyingBlazeBeamBuff.FACTORY, ship(0), target);
        engine.advanceSeconds(0.5f);
        assertEquals(1.1f, target.stats.getArmorDamageTakenMult().getModifiedValue(), 0.01f);
        target.alive = false;
        // A single frame after the ship dies is enough to remove the buff and restore the
        // multiplier to exactly 1.
        engine.advance(CombatEngine.FRAME);
        assertFalse(AL_CombatBuffManager.hasBuff("AL_dyingblaze_buff", target));
        assertEquals(1f, target.stats.getArmorDamageTakenMult().getModifiedValue(), 0f);
    }
}
