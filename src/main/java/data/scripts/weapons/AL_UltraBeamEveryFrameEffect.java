/*
 * Drives the visuals, sound and self-damage of a charging beam weapon, frame by frame. While the
 * charge level is rising, inward-flying particles, a glow and a fan of six fake aiming beams
 * converge on the fire point. The first such frame creates the beams and starts the charge sound,
 * and later frames reshape the beams. As soon as charge stops rising or firing ends, the sound
 * stops and the beam array is cleared, so the next charge starts fresh.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SoundAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.plugins.AL_FakeBeamPlugin;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.OwnerUtils;
import data.scripts.utils.AL.visual.particles.BindingLocTracker;
import data.scripts.utils.AL.visual.particles.ParticleData;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;
import java.util.Arrays;

import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_UltraBeamEveryFrameEffect implements EveryFrameWeaponEffectPlugin{
    
    /**
     * Total width in degrees of the aiming fan; each beam sits at most half of it, 90 degrees, off
     * the weapon's current angle.
     */
    private static final float UNFOLD_ANGLE_RANGE = 180f;
    
    private static final Color color1=new Color(255,0,0,120);
    private static final Color CHARGEUP_PARTICLE_COLOR = new Color(255,0,50,255);
    private static final Color CHARGEUP_PARTICLE_COLOR2 = new Color(100,0,255,75);
    
    private boolean fired=false;
    private float lastChargeLevel=0;
    private SoundAPI chargeSound;
    
    /**
     * Six fake beams for the aiming fan: all null outside a charge cycle, and filled on its first
     * frame.
     */
    private AL_FakeBeamPlugin.FakeBeam[] aimingBeam=new AL_FakeBeamPlugin.FakeBeam[6];
    
    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        final float chargeLevel=weapon.getChargeLevel();
        final Vector2f firePoint=weapon.getFirePoint(0);
        final float currAngle=weapon.getCurrAngle();
        
        if(weapon.isFiring()){
            ShipAPI s=weapon.getShip();
            // The roll chance scales with frame time, and an arc only fires if another weapon with
            // the same id on this ship is also firing; the arc runs from this fire point into the
            // ship itself.
            if(OwnerUtils.isShipOwnedByPlayer(s) && MyMath.rollChance(5f*amount)){
                if(!s.isStationModule() && !s.isStation()){
                    for(WeaponAPI w:s.getAllWeapons()){
                        if(w!=weapon && w.isFiring() && w.getId().contentEquals(weapon.getId())){
                            engine.spawnEmpArc(s, firePoint, s, s, DamageType.ENERGY, 50f, 200f, 150f, null,
                                    MathUtils.getRandomNumberInRange(10f, 20f), Constants.SOLID_RED_0, Constants.SOLID_PURPLE_0);
                            break;
                        }
                    }
                }
            }
        }
        float range=weapon.getRange();
        
        // Charge-up effects run only while charge is strictly rising; once charge holds at full or
        // falls during cooldown, the else branch resets everything.
        if(chargeLevel>lastChargeLevel && weapon.isFiring()){
            //charge
            float lifetime=0.8f*(1f-chargeLevel);
            // Lifetime shrinks as charge grows: at charge 0.5 it is 0.4 s, split into a 0.24 s
            // fade-in and a 0.16 s fade-out.
            float fadeInTime=0.6f*lifetime;
            float fadeOutTime=0.4f*lifetime;
            // The particle count scales with frame time: at 1/60 s the bound is about 3.3, which
            // gives four particles that frame.
            for(int i=0;i<200f*amount;i++){
                // The spawn radius shrinks with charge, from 160 to 200 units at charge 0 down to
                // 80 to 100 units at full charge.
                Vector2f loc=MathUtils.getPointOnCircumference(firePoint, MathUtils.getRandomNumberInRange(80f, 100f)*(2f-chargeLevel), MyMath.getRandomAngle());
                // Velocity points at the fire point and grows as the lifetime shrinks.
                Vector2f v=Vector2f.sub(firePoint, loc, null);
                // Dividing the offset by the lifetime makes each particle cover the distance to
                // the fire point over exactly its life.
                v.scale(1f/lifetime);
                Vector2f size=new Vector2f(MathUtils.getRandomNumberInRange(100f, 120f), MathUtils.getRandomNumberInRange(10f, 15f));
                Vector2f growth=new Vector2f(MathUtils.getRandomNumberInRange(-80f, -90f), MathUtils.getRandomNumberInRange(-2f, 0f));
                float angle=VectorUtils.getFacing(v);
                Color c2=Misc.interpolateColor(CHARGEUP_PARTICLE_COLOR2, Constants.SOLID_ORANGE_0, chargeLevel);
                ParticleData pd=ParticleSystems.SMOOTH_SQ.addParticle(
                        loc,
                        v,
                        size,
                        growth,
                        angle,
                        0,
                        MathUtils.getRandomNumberInRange(0.8f, 1f),
                        fadeInTime,
                        0,
                        fadeOutTime,
                        ALMisc.getRandomBlendColor(CHARGEUP_PARTICLE_COLOR, c2),
                        true
                );
                pd.bindLoc(new BindingLocTracker.WeaponLocTracker(weapon, firePoint));
                pd.setAffectedByGravityField(false);
            }
            engine.addSmoothParticle(firePoint, new Vector2f(), 200f*chargeLevel, 1f, 0.5f, amount*3f, Misc.interpolateColor(CHARGEUP_PARTICLE_COLOR2, Constants.SOLID_ORANGE_0, chargeLevel));
            if(!fired){
                fired=true;
                
                //make beam follow actual beam direction
                for(int i=0;i<6;i++){
                    final float centerIndex=2.5f;
                    // In the initial fan the angle offset is (i-2.5)/2.5 times 90, giving -90,
                    // -54, -18, 18, 54 and 90 degrees around the aim; alpha starts at 0 and fades
                    // in on later frames.
                    aimingBeam[i]=AL_FakeBeamPlugin.renderFakeBeam(firePoint, range, currAngle+(i-centerIndex)/centerIndex*UNFOLD_ANGLE_RANGE*0.5f, 20f, 0.6f, 0.5f, 0f, null, color1);
                    aimingBeam[i].setAlphaMultiplier(0f);
                }
                
                chargeSound=Global.getSoundPlayer().playSound("AL_ultrabeam_charge", 1.0f, 1f, firePoint, MyMath.ZERO);
            }else{
                // beaming
                
                float spreadFactor=Math.max(0, 1f-chargeLevel);
                
                for(int i=0;i<6;i++){
                    final float centerIndex=2.5f;
                    // The fan collapses as charge rises: at charge 0.5 the outer beams sit at plus
                    // or minus 45 degrees, and at full charge all six lie on the aim line.
                    Vector2f to=MathUtils.getPointOnCircumference(firePoint, range, currAngle+spreadFactor*((i-centerIndex)/centerIndex)*UNFOLD_ANGLE_RANGE*0.5f);
                    aimingBeam[i].setFrom(new Vector2f(firePoint));
                    aimingBeam[i].setTo(to);
                    aimingBeam[i].setColor(ALMisc.colorBlend(Color.blue, color1, (float)FastTrig.sin(chargeLevel*Math.PI*0.5)));
                    // Below 0.9 charge, the duration and fade-out are reset to 0.1 s every frame;
                    // from 0.9 on they are no longer refreshed.
                    if(chargeLevel<0.9f){
                        aimingBeam[i].setDuration(0.1f);
                        aimingBeam[i].setFadeOutDuration(0.1f);
                    }
                    aimingBeam[i].setWidth((20f+(30f*chargeLevel)));
                    // Each frame, alpha closes a frame-time fraction of its gap to 1, for example
                    // from 0 to about 0.017 on a 1/60 s frame.
                    aimingBeam[i].setAlphaMultiplier(Misc.interpolate(aimingBeam[i].getAlphaMultiplier(), 1f, amount));
                }

                // Each successful roll gives one or two visual arcs, because the loop bound is
                // re-rolled on each pass; arc ends spread up to 250 units at charge 0 and stay
                // within 50 units at full charge.
                if(MyMath.rollChance(7f*amount)){
                    for(int i=0;i<MyMath.RANDOM.nextInt(2)+1;i++){
                        final Vector2f loc=MathUtils.getRandomPointInCircle(firePoint, 50f+MathUtils.getRandomNumberInRange(150f, 200f)*(1f-chargeLevel));
                        final float width=MathUtils.getRandomNumberInRange(4f, 10f);
                        engine.spawnEmpArcVisual(firePoint, weapon.getShip(), loc, null, width, CHARGEUP_PARTICLE_COLOR, Color.white);
                    }
                }
            }
        }else{
            // Clearing the array drops the old beam references, so the next charge cycle builds
            // new ones.
            fired=false;
            lastChargeLevel=0;
            if(chargeSound!=null)
                chargeSound.stop();
            chargeSound=null;
            Arrays.fill(aimingBeam, null);
        }
        lastChargeLevel=chargeLevel;
    }
    
}
