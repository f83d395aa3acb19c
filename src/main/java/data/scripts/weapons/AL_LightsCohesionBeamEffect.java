/*
 * Animates a beam by comparing the weapon's charge with the previous frame's. While charge rises
 * below 1, the beam widens from 3 toward 10 and particles drift out from its origin. Once charge
 * reaches 1 or falls, the width is set to 20 on random frames and particles drift forward along
 * the beam. In that phase, a sharp flare occasionally appears at the end point when the beam has a
 * damage target. When charge is unchanged below 1, neither branch runs.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import data.scripts.util.MagicLensFlare;

import java.util.Random;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_LightsCohesionBeamEffect implements BeamEffectPlugin {
    private static final float MIN_WIDTH = 8f;
    private static final float MAX_WIDTH = 20f;
    /**
     * Charge level from the previous call, starting at 0.
     */
    private float lastChargeLevel;

    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        if (beam.getWeapon() == null) return;
        WeaponAPI weapon = beam.getWeapon();

        Random randomGenerator = new Random();
        float level = weapon.getChargeLevel();

        //level == 1 means beam is done charging and is currently firing
        if (level == 1 || level < lastChargeLevel) {
            // Reached at full charge or while charge is falling.
            float aimAngle = VectorUtils.getAngle(beam.getFrom(), beam.getTo());
            //Replacing the beam width
            if (randomGenerator.nextBoolean()) {
                // Set on about half of frames; nothing in this branch lowers it again.
                beam.setWidth(MAX_WIDTH);
                float allowedRadius = MathUtils.getRandomNumberInRange(20f, 30f);

                // The beam line is shortened by allowedRadius at both ends. A random point on it
                // is then jittered within that radius.
                Vector2f lineFrom = MathUtils.getPointOnCircumference(beam.getFrom(), allowedRadius, aimAngle);
                Vector2f lineTo = MathUtils.getPointOnCircumference(beam.getTo(), allowedRadius, aimAngle + 180f);
                Vector2f rand = MathUtils.getRandomPointOnLine(lineFrom, lineTo);

                float speed = MathUtils.getRandomNumberInRange(30f, 90f);
                float flakLifetime = MathUtils.getRandomNumberInRange(0.3f, 0.6f);
                float size = MathUtils.getRandomNumberInRange(8f, 12f);
                float brightness = MathUtils.getRandomNumberInRange(0.5f, 1f);
                // Velocity is speed / lifetime along the aim. For example, 60 / 0.4 gives 150
                // units per second forward.
                engine.addSmoothParticle(
                        MathUtils.getRandomPointInCircle(rand, allowedRadius),
                        MathUtils.getPointOnCircumference(null, speed / flakLifetime, aimAngle),
                        size,
                        brightness,
                        flakLifetime,
                        beam.getFringeColor());
                //Random flak spaming
            }
            // The chance per frame equals amount, roughly one flare per second while the beam has
            // a damage target.
            if (randomGenerator.nextFloat() < amount && beam.getDamageTarget() != null) {
                MagicLensFlare.createSharpFlare(
                        engine,
                        beam.getSource(),
                        beam.getTo(),
                        10,
                        700f + (200f * randomGenerator.nextFloat()),
                        0f,
                        beam.getFringeColor(),
                        beam.getCoreColor()
                );
            }
        }

        // ramp up effect when charging
        else if (level > lastChargeLevel) {
            // Width runs 3 + 7 × charge: 3 at 0, 6.5 at 0.5, 10 at 1.
            beam.setWidth(3f + weapon.getChargeLevel() * 7f);
            // The chance per frame is amount × 30 × level. At level 0.5 and amount 0.016 that is
            // 0.24.
            if (randomGenerator.nextFloat() < amount * 30f * level) {
                // A random speed up to 30-120 in any direction.
                Vector2f vel = MathUtils.getRandomPointInCircle(null, 30f + 90f * level);
                float duration = MathUtils.getRandomNumberInRange(0.75f, 1.5f);
                float size = MathUtils.getRandomNumberInRange(3f, 9f);

                engine.addSmoothParticle(
                        beam.getFrom(),
                        vel,
                        size,
                        level,
                        duration,
                        beam.getFringeColor());
            }
        }

        lastChargeLevel = level;
    }
}
