/*
 * Adds visuals and on-hit effects to a beam each frame. Smoke is shed at the beam origin at
 * random; on frames that deal damage, the beam width jitters and sparks, streaks and dark puffs
 * spray back from the hit point. Against living ships it adds corrosion on armor hits, applies the
 * DyingBlaze buff and raises beam damage by up to 50% with the target's lost hull fraction, unless
 * the hit lands inside the shield arc.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import data.scripts.buff.AL_CombatBuffManager;
import data.scripts.buff.AL_CombatBuffSettle;
import data.scripts.plugins.AL_FieryCorrosionPlugin;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DamageUtils;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_DyingBlazeBeamEffect implements BeamEffectPlugin {

    private static final float BEAM_WIDTH = 18f;
    /**
     * Key of the beam damage multiplier; setting and clearing use the same key, so each set
     * replaces the previous value.
     */
    public static final String DYING_BLAZE_MODIFIER_KEY = "AL_dyingblaze";

    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        if (engine == null || engine.isPaused() || beam == null) {
            return;
        }

        float bright = beam.getBrightness();
        ShipAPI source = beam.getSource();


        //光束上一帧的末端
        Vector2f oldEnd = beam.getRayEndPrevFrame();
        //武器头位置
        Vector2f f = beam.getFrom();

        {
            // Sheds smoke at the weapon origin at a chance scaled by frame time, drifting along
            // the weapon angle at 150 to 200 speed: a gray negative nebula under a 1.5x larger
            // purple one.
            if (MyMath.rollChance(amount * 15)) {
                Vector2f vel = MathUtils.getPointOnCircumference(null, MathUtils.getRandomNumberInRange(150, 200), beam.getWeapon().getCurrAngle());
                float size = MathUtils.getRandomNumberInRange(15, 20f);
                float opa = MathUtils.getRandomNumberInRange(0.3f, 0.5f);
                engine.addNegativeNebulaParticle(f, vel, size, 2f, 0.5f, 0, opa, Color.gray);
                engine.addNebulaParticle(f, vel, size * 1.5f, 2f, 0.5f, 0, opa, Constants.SOLID_PURPLE_0);
            }
        }

        CombatEntityAPI t = beam.getDamageTarget();
        //尾迹
        if (beam.didDamageThisFrame() && t != null) {

            // Averages the current width with 18 x a random 0.5 to 2 (9 to 36), so the width
            // wanders around that range instead of jumping each frame.
            beam.setWidth(0.5f * (beam.getWidth() + BEAM_WIDTH * MathUtils.getRandomNumberInRange(0.5f, 2)));

            Vector2f hitLoc = new Vector2f(oldEnd);


            engine.spawnExplosion(hitLoc, MyMath.ZERO, Constants.SOLID_PURPLE_1, bright * 75, 0.25f);
            engine.addHitParticle(hitLoc, MyMath.ZERO, bright * 400, 0.4f, (MyMath.RANDOM.nextFloat() * 3f) * amount + 3f * amount, Constants.SOLID_PURPLE_1);
            // Spray count is random below 300 x frame time; at 60 fps the cast truncates it to 0
            // to 4.
            int count = (int) MathUtils.getRandomNumberInRange(0, 300f * amount);
            for (int i = 0; i < count; i++) {
                // Points away from the target: the angle from the hit point to the target's center
                // plus 180, spread by up to 105 degrees either side.
                float angle = MathUtils.clampAngle(VectorUtils.getAngle(oldEnd,
                        beam.getDamageTarget().getLocation()) + 180
                        + MyMath.RANDOM.nextFloat() * 210 - 105);
                Vector2f vel = MathUtils.getPointOnCircumference(null, MyMath.RANDOM.nextFloat() * 150 + 200, angle);

                float radius = MathUtils.getRandomNumberInRange(6, 15);
                float lifetime = MyMath.RANDOM.nextFloat() * 0.25f + 0.25f;
                // Half the particles are bright hit sparks, half of which also get a long purple
                // streak; the other half are gray negative puffs at half speed.
                if (MyMath.RANDOM.nextBoolean()) {
                    if (MyMath.RANDOM.nextBoolean())
                        ParticleSystems.SMOOTH_SQ.addParticle(oldEnd, vel,
                                        new Vector2f(MathUtils.getRandomNumberInRange(80, 160), MathUtils.getRandomNumberInRange(10, 20)),
                                        new Vector2f(), VectorUtils.getFacing(vel), 0, MathUtils.getRandomNumberInRange(0.4f, 1f),
                                        lifetime * 0.5f, 0, (lifetime) * 0.5f, ALMisc.getRandomBlendColor(Constants.SOLID_PURPLE_1, Constants.SOLID_DARK_PURPLE_0), true)
                                .setAffectedByGravityField(false);

                    engine.addHitParticle(hitLoc, vel, radius, 1f, lifetime, Constants.SOLID_PURPLE_1);
                } else {
                    vel.scale(0.5f);
                    engine.addNegativeNebulaParticle(hitLoc,
                            vel, radius * 2f, 2f,
                            0.5f, 0, lifetime, Color.gray);

                }


            }

            if (t instanceof ShipAPI) {
                ShipAPI s = (ShipAPI) t;
                // A dead ship gets only the visual spray.
                if (!s.isAlive()) return;

                // Corrosion is added only when the hit point is on armor.
                if (DamageUtils.isArmorHit(oldEnd, s)) {
                    AL_FieryCorrosionPlugin.addCorrosion(0.1f, source, s, 300,
                            1,  oldEnd, 40);
                }

                // The buff is reapplied on every frame the beam damages the ship.
                AL_CombatBuffManager.applyBuff(AL_CombatBuffSettle.AL_DyingBlazeBeamBuff.FACTORY, source, s);

                // Lost hull fraction: a ship at 40% hull gives 0.6, so the multiplier below is 1 +
                // 0.6 x 0.5 = 1.3.
                float hullLossPortion = 1f - t.getHitpoints() / t.getMaxHitpoints();

                // The multiplier is set only when the end point is outside the shield arc. A
                // shield hit clears it.
                boolean shieldHit = t.getShield() != null && t.getShield().isWithinArc(oldEnd);
                if (!shieldHit) {
                    beam.getDamage().getModifier().modifyMult(DYING_BLAZE_MODIFIER_KEY, 1 + hullLossPortion * 0.5f);
                } else beam.getDamage().getModifier().unmodify(DYING_BLAZE_MODIFIER_KEY);

            } else {
                // Non-ship targets clear any multiplier left from an earlier ship target.
                beam.getDamage().getModifier().unmodify(DYING_BLAZE_MODIFIER_KEY);
            }
        }
    }
}
