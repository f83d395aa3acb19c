/*
 * Picks the wanted mode of a two-mode fighter system and switches to it. Every 0.1 to 0.2 seconds
 * of unpaused combat, advance tallies the ship's live fighters from
 * AL_PurplePrincipleStats.getFighters, sorting them into bombers, returning bombers and all
 * others. It compares those counts to choose STRIKE or BOMB. It calls useSystem when the choice
 * differs from the mode that getMode reports. Until init stores the engine, advance returns at
 * once.
 */
package data.shipsystems.scripts.ai;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.loading.WingRole;
import com.fs.starfarer.api.util.IntervalUtil;

import data.shipsystems.scripts.AL_PurplePrincipleStats;

import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

//////////////////////////////////////////////////////////////////////////
/////////////////<      A·L      AI     PURPLE      SYSTEM>/////////////////
/////////////////////////////////////////////////////////////////////////

public class AL_PurplePrincipleAI implements ShipSystemAIScript {

    private CombatEngineAPI engine;
    private ShipwideAIFlags flags;
    private ShipAPI ship;
    private ShipSystemAPI system;
    /**
     * A randomised 0.1 to 0.2 second interval spreads the tally over frames instead of running it
     * every tick.
     */
    private final IntervalUtil tracker = new IntervalUtil(0.1f, 0.2f);

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target)
    {
        // Do nothing if we're paused
        if (engine == null || engine.isPaused())
        {
            return;
        }
        tracker.advance(amount);

        if (!tracker.intervalElapsed())
        {
            return;
        }

        // Never activate while overloaded or venting
        if (ship.getFluxTracker().isOverloadedOrVenting())
        {
            return;
        }

        // Count fighters/bombers
        int fighters = 0;
        int bombers = 0;
        int returningBombers = 0;
        for (ShipAPI fighter : AL_PurplePrincipleStats.getFighters(ship))
        {
            // Only living fighters that the engine still has in play count toward the choice.
            if (!fighter.isAlive() || !engine.isEntityInPlay(fighter))
            {
                continue;
            }

            FighterWingAPI wing = fighter.getWing();
            // Only the BOMBER role counts as a bomber; every other wing role adds to fighters.
            if (wing.getRole().equals(WingRole.BOMBER))
            {
                if (wing.isReturning(fighter))
                {
                    returningBombers++;
                }
                // Returning bombers are also counted here, so returningBombers never exceeds
                // bombers.
                bombers++;
            }
            else
            {
                fighters++;
            }
        }

        // If we have more fighters than bombers, start by assuming strike mode
        AL_PurplePrincipleStats.PrincipleMode wantedMode;
        // Ties, including zero and zero, fall to BOMB. Example: 5 fighters, 3 bombers, 3 returning
        // gives 6 > 5 and 3 > 2.25, so BOMB. 3 fighters, 4 bombers, 0 returning gives 6 > 4 and 0
        // < 1, so STRIKE.
        if (fighters > bombers)
        {
            wantedMode = AL_PurplePrincipleStats.PrincipleMode.STRIKE;

            // Except when most of the bombers are returning
            if (bombers * 2 > fighters && returningBombers > bombers * 0.75)
            {
                wantedMode = AL_PurplePrincipleStats.PrincipleMode.BOMB;
            }
        }
        else // Otherwise, bomber mode
        {
            wantedMode = AL_PurplePrincipleStats.PrincipleMode.BOMB;

            // Except when few of the bombers are returning
            if (fighters * 2 > bombers && returningBombers < bombers * 0.25)
            {
                wantedMode = AL_PurplePrincipleStats.PrincipleMode.STRIKE;
            }
        }

        // If our current mode isn't what we want, toggle!
        if (wantedMode != AL_PurplePrincipleStats.getMode(ship) && AIUtils.canUseSystemThisFrame(ship))
        {
            // The mode check runs before canUseSystemThisFrame, so the system is used only when a
            // switch is wanted and allowed.
            ship.useSystem();
        }
    }

    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine)
    {
        this.ship = ship;
        this.flags = flags;
        this.system = system;
        this.engine = engine;
    }
}
