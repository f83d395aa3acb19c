/*
 * Runs a charged beam in two phases keyed on time since the effect began. For the first second the
 * beam is thin and black-cored, and its damage multiplier under BEAM_DAMAGE_MULTIPLIER_KEY is
 * zero. After that the multiplier is 2.75, width and colours pulse, and a looping sound plays.
 * Every 0.1 s it also spawns muzzle explosions, flares, and chance-based EMP arcs that also apply
 * corrosion. One-shot flags make the charge and fire sounds play once per instance.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.EmpArcEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import data.scripts.plugins.AL_FieryCorrosionPlugin;
import data.scripts.util.MagicLensFlare;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;

import java.awt.Color;

import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_PrecollimationBeamEffect implements BeamEffectPlugin {

    /**
     * Scaled by brightness*0.4 at the spawn site, so a full-brightness beam gives a 32-unit
     * explosion.
     */
    private final static float EXPLOSION_RADIUS = 80f;
    private final static float EXPLOSION_DURATION = 0.25f;
    public final static String BEAM_DAMAGE_MULTIPLIER_KEY = "AL_precollimation_multiplier";

    /**
     * A fixed 0.1 s interval gates all hit effects, so they fire about ten times a second whatever
     * the frame rate.
     */
    private final IntervalUtil hitEffectInterval = new IntervalUtil(0.1f, 0.1f);
    private float elapsed = 0f;

    private boolean chargeSoundPlayed = false;
    private boolean isFired = false;

    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {
        if(!chargeSoundPlayed){
            chargeSoundPlayed = true;
            Global.getSoundPlayer().playSound("AL_precollimation_charge", 1f, 1f, beam.getFrom(), beam.getSource().getVelocity());
        }

        elapsed += amount;
        if(elapsed <= 1f){
            // Both phases write the same key, so the later 2.75 replaces this zero rather than
            // stacking with it.
            beam.getDamage().getModifier().modifyMult(BEAM_DAMAGE_MULTIPLIER_KEY, 0f);
            beam.setCoreColor(Color.black);
            beam.setWidth(5f);
        }
        else{
            if(!isFired){
                isFired = true;
                Global.getSoundPlayer().playSound("AL_precollimation_fire", MathUtils.getRandomNumberInRange(1f, 1.1f), 1f, beam.getFrom(), beam.getSource().getVelocity());
            }

            beam.getDamage().getModifier().modifyMult(BEAM_DAMAGE_MULTIPLIER_KEY, 2.75f);
            // sin(elapsed*20*pi) has a 0.1 s period; pulse maps it onto 0..1, so at full
            // brightness the width swings between 10 and 20.
            float pulse = (1f + (float)FastTrig.sin(elapsed*20f*3.1415927f))*0.5f;
            float brightness = beam.getBrightness();
            beam.setWidth(10f + 10f*pulse * brightness);

            Global.getSoundPlayer().playLoop("AL_precollimation_loop", beam, 1f, brightness, beam.getFrom(), beam.getSource().getVelocity());

            beam.setCoreColor(Misc.interpolateColor(Constants.SOLID_SLATE_BLUE_0, Color.white, pulse));
            beam.setFringeColor(Misc.interpolateColor(Constants.SOLID_BLUE_0, Constants.SOLID_PURPLE_1, pulse));

            hitEffectInterval.advance(amount);
            if(hitEffectInterval.intervalElapsed()){
                Vector2f from = beam.getFrom();
                Vector2f shipVel = beam.getSource().getVelocity();
                float angle = VectorUtils.getAngle(from, beam.getTo());
                // The third argument is a velocity: the ship velocity plus 250–300 along the beam
                // direction. The puff therefore spawns at the origin and drifts forward along the
                // beam.
                engine.spawnExplosion(from, MathUtils.getPointOnCircumference(shipVel, MathUtils.getRandomNumberInRange(250f, 300f), angle), Constants.SOLID_PURPLE_1, EXPLOSION_RADIUS*brightness*0.4f, EXPLOSION_DURATION);
                // The muzzle flare appears only above half brightness, which keeps it off a fading
                // beam.
                if(brightness > 0.5f) {
                    MagicLensFlare.createSharpFlare(engine, beam.getSource(), from, 5f, 300f, 0f, beam.getFringeColor(), beam.getCoreColor());
                }

                CombatEntityAPI target = beam.getDamageTarget();

                // A 75% roll gates each interval's arc attempt, and only ship targets can receive
                // arcs.
                if(target instanceof ShipAPI && MyMath.rollChance(0.75f)) {
                    ShipAPI targetShip = (ShipAPI)target;
                    boolean shieldHit = target.getShield() != null && target.getShield().isWithinArc(beam.getTo());

                    // The chance rises with the target's hard flux. At 60% hard flux and a
                    // multiplier of 1 it is 0.5; below 10% hard flux it is negative and can never
                    // succeed.
                    float pierceChance = ((ShipAPI) target).getHardFluxLevel() - 0.1f;
                    pierceChance *= targetShip.getMutableStats().getDynamic().getValue("shield_pierced_mult");

                    boolean piercedShield = shieldHit && MyMath.RANDOM.nextFloat() < pierceChance;
                    // Hits on hull always arc, while hits on a shield arc only when the pierce
                    // roll succeeds.
                    if (!shieldHit || piercedShield) {
                        Vector2f arcTarget = beam.getRayEndPrevFrame();
                        float arcEmp = 200f;
                        // The arc deals no direct damage, only 200 EMP, and its width follows the
                        // beam's current pulsing width.
                        EmpArcEntityAPI arc = engine.spawnEmpArcPierceShields(beam.getSource(), arcTarget, beam.getDamageTarget(), beam.getDamageTarget(),
                                DamageType.ENERGY,
                                0f, // damage
                                arcEmp, // emp
                                100000f, // max range
                                "tachyon_lance_emp_impact",
                                beam.getWidth() + 5f,
                                beam.getFringeColor(),
                                beam.getCoreColor()
                        );

                        // Corrosion is applied where the arc landed, and its strength is given the
                        // same value as the arc's EMP.
                        AL_FieryCorrosionPlugin.addCorrosion(1f, beam.getSource(), (ShipAPI) target, arcEmp, 2f, arc.getTargetLocation(), 30f);
                    }
                }

                // The impact flare at the beam tip is drawn every interval, whether or not there
                // is a target.
                MagicLensFlare.createSharpFlare(engine, beam.getSource(), beam.getTo(), 8f, 300f, 0f, Constants.SOLID_PURPLE_1, Color.white);
            }
        }
    }
}
