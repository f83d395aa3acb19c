/*
 * Drives the visual and ship-side effects of a charged weapon from its per-frame charge level. A
 * charge starts when the weapon begins firing off cooldown with rising charge: a wave distortion
 * is created, turning is cut by 75%, venting is zeroed, and isFirstDone blocks another start for
 * five seconds. While charge keeps rising, inward-flowing particles and aiming trails converge on
 * the fire point and the distortion grows. On reaching full charge the distortion is cut short and
 * a ripple and recoil are added once. When firing ends the distortion is removed and both stat
 * changes are undone, while firing without flux room aborts the charge with an overload.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import data.scripts.plugins.AL_AimingTrailPlugin;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.SpriteUtils;
import data.scripts.utils.AL.visual.particles.BindingLocTracker;
import data.scripts.utils.AL.visual.particles.ParticleData;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import java.awt.Color;
import java.util.Random;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.dark.shaders.distortion.WaveDistortion;
import org.lazywizard.lazylib.FastTrig;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_DeityGunEveryFrameEffect implements EveryFrameWeaponEffectPlugin {
    private static final Color COLOR1 = new Color(182, 112, 255, 255);
    private static final Color COLOR2 = new Color(207, 163, 255, 255);
    private static final float FAN_A = 300;
    private static final float FAN_B = 100;
    private static final float MIN_RANGE = 30;
    private static final float MAX_SIZE = 12f;
    private static final float MIN_SIZE = 4f;
    private static final Vector2f ZERO = new Vector2f();

    /**
     * Source key for the stat modifiers, so they can be removed by the same key when firing stops.
     */
    private static final String ID = "AL_DeityGunEveryFrameEffect";
    /**
     * Counts five seconds of unpaused time while isFirstDone is set; when it elapses a new charge
     * may start.
     */
    private final IntervalUtil iter = new IntervalUtil(5, 5);
    /**
     * Set once the full-charge release effects have run for the current distortion, so they happen
     * only once per charge.
     */
    private boolean distortionFadeToggle = false;

    /**
     * True from a charge start until iter elapses; blocks a second distortion from being created
     * in that window even if the weapon fires again.
     */
    private boolean isFirstDone = false;
    /**
     * Charge level from the previous frame; a charge counts as building only while the current
     * level is above it.
     */
    private float lastChargeLevel = 0;
    /**
     * Wave distortion of the current charge; null when no charge effect is active, which gates
     * every effect below.
     */
    private WaveDistortion distortion;

    @Override
    public void advance(float v, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine.isPaused()) return;

        float chargeLevel = weapon.getChargeLevel();

        ShipAPI ship = weapon.getShip();
        Random random=new Random();
        // Projects flux one frame ahead at 4000 per second; at 60 fps this adds about 66.7, so
        // firing is cut off once current flux is within that margin of max.
        float tmpFlux = ship.getFluxTracker().getCurrFlux() + 4000f * v;
        boolean hasFluxRoom = tmpFlux < ship.getFluxTracker().getMaxFlux(); //没爆等容
        if (isFirstDone) {
            iter.advance(v);
            if (iter.intervalElapsed()) {
                isFirstDone = false;
            }

        }


        boolean firing = weapon.isFiring();
        // Charge has ended: tear down the distortion and undo the stat penalties, and also disable
        // the weapon if the ship is overloaded or venting at that moment.
        if (distortion != null && !firing) {
            DistortionShader.removeDistortion(distortion);
            distortion = null;

            if (ship.getFluxTracker().isOverloadedOrVenting()) {
                weapon.disable();
            }


            ship.getMutableStats().getVentRateMult().unmodify(ID);
            ship.getMutableStats().getMaxTurnRate().unmodify(ID);
        }


        // Out of flux room while firing: the charge is aborted with a 5-second overload, and
        // returning here skips every effect below.
        if (!hasFluxRoom && firing) {
            weapon.disable();
            ship.getFluxTracker().beginOverloadWithTotalBaseDuration(5f);
            ship.getFluxTracker().showOverloadFloatyIfNeeded(Global.getSettings().getString("Weapon", "deitygun_overload"), Color.white, 5f, false);

            //禁止风扇激发
            lastChargeLevel = chargeLevel;
            return;
        }
        // A new charge starts only off cooldown, with charge rising, while firing, with no active
        // distortion and outside the five-second isFirstDone window.
        if (weapon.getCooldownRemaining() <= 0 && chargeLevel > lastChargeLevel && firing && distortion == null && !isFirstDone) {
            distortion = new WaveDistortion(weapon.getLocation(), ZERO);
            distortion.flip(true);
            // Resets the release flag so this charge gets its own ripple and recoil.
            distortionFadeToggle = false;
            Global.getSoundPlayer().playSound("AL_deitygun_charge", 1, 1, weapon.getLocation(), ZERO);

            DistortionShader.addDistortion(distortion);
            isFirstDone = true;
            // Turn rate drops by 75% and vent rate is multiplied by 0 for the whole charge; both
            // are removed by ID once firing ends.
            ship.getMutableStats().getMaxTurnRate().modifyPercent(ID, -75);
            ship.getMutableStats().getVentRateMult().modifyMult(ID, 0);
        }

        // Without a distortion no charge effect is active, but the charge level is still recorded
        // for the next rising check.
        if (distortion == null) {
            lastChargeLevel = chargeLevel;
            return;
        }

        Vector2f firePoint = weapon.getLocation();
//没开火不要执行

        if (firing) {

            // Build-up effects run only while charge is still rising; after release the charge
            // level falls and they stop.
            if (chargeLevel > lastChargeLevel) {

                // At charge 0.5 the distortion is 300 in size and 30 in intensity, reaching 600
                // and 60 at full charge.
                distortion.setSize(chargeLevel * FAN_A * 2);
                distortion.setIntensity(chargeLevel * FAN_A * 0.2f);

                distortion.setLocation(firePoint);
                // Eases from 0.1 at zero charge to 1 at full charge along a quarter sine; at 0.5
                // it is 0.1 + 0.9 x 0.707, about 0.74.
                float scaleFact = 0.1f + 0.9f * (float) FastTrig.sin(chargeLevel * Math.PI / 2);

                // Spawns particles at 400 per second of frame time; at 60 fps the bound is about
                // 6.67, so i runs 0 to 6, giving 7 per frame.
                for (int i = 0; i < 400 * v; ++i) {
                    // Particles live 0.7 s at zero charge and 0.3 s at full charge, so they arrive
                    // faster as charge builds.
                    float lifetime = 0.3f + 0.4f * (1 - chargeLevel);

                    float fadeInTime = 0.4f * lifetime;
                    float fadeOutTime = 0.6f * lifetime;

                    float fanScale = MathUtils.getRandomNumberInRange(0.25f, 1f);
                    // The fan shrinks as charge builds: length goes from 1200 at zero charge to
                    // 300 at full, width from 800 to 200, and both are scaled by a random 0.25 to
                    // 1 so spawns spread through the fan.
                    float len = (FAN_A * (1 - chargeLevel)) * 3 + FAN_A;
                    float fanwid = FAN_B * (1 - chargeLevel) * 6 + FAN_B * 2f;
                    len *= fanScale;
                    Vector2f spawnPoint = MyMath.getRandomPointInFan(firePoint, len, fanwid * fanScale, weapon.getCurrAngle() + 90, fanwid * 0.5f);

                    // Points from the spawn point back toward the fire point. Its magnitude is the
                    // distance divided by lifetime.
                    Vector2f vel = Vector2f.sub(firePoint, spawnPoint, null);
                    vel.scale(1 / lifetime);

                    //距离超过350后按距离放大速度
                    float petDistW = 1 * (1 - scaleFact + 1) * Math.max(1, MathUtils.getDistance(spawnPoint, firePoint) / 350);
                    // petDistW is (2 - scaleFact) times distance/350 floored at 1; at scaleFact
                    // 0.1 and distance 700 it is 1.9 x 2 = 3.8, stretching particles that start
                    // far out. velR and velW are the particle's length and width.
                    float velR = petDistW * MathUtils.getRandomNumberInRange(150, 200) * (0.75f + 0.25f * chargeLevel);
                    float velW = petDistW * MathUtils.getRandomNumberInRange(20, 30);
                    Vector2f particleSize = new Vector2f(velR, velW);

                    // Faces each streak along its velocity so it points at the fire point.
                    float angle = VectorUtils.getFacing(vel);

                    ParticleData particleData = ParticleSystems.SMOOTH_SQ
                            .addParticle(spawnPoint,
                                    vel,
                                    particleSize,
                                    MyMath.ZERO, angle, 0,
                                    scaleFact * MathUtils.getRandomNumberInRange(0.2f, 1f),
                                    fadeInTime, 0, fadeOutTime, ALMisc.getRandomBlendColor(COLOR1, Constants.SOLID_LIGHT_BLUE_0),
                                    true);
                    // Ties each particle to the weapon through a WeaponLocTracker built from the
                    // weapon and its fire point, and exempts it from gravity fields.
                    particleData.bindLoc(new BindingLocTracker.WeaponLocTracker(weapon, firePoint));
                    particleData.setAffectedByGravityField(false);
                }

                // Aiming trails are spawned only in the first 80% of the charge, at a chance
                // scaled by frame time.
                if (chargeLevel < 0.8f) {
                    if (MyMath.rollChance(60 * v)) {
                        //0~0.8flush
                        Vector2f start = MathUtils.getRandomPointInCircle(firePoint, FAN_A + 450 * chargeLevel);
                        SpriteAPI sprite = SpriteUtils.getZappyTrailSprite();

                        float aimingSpeed = MathUtils.getRandomNumberInRange(300, 600) + 1200 * chargeLevel;
                        float trailDuration = MathUtils.getRandomNumberInRange(0.3f, 0.6f);
                        float trailStartSize = MathUtils.getRandomNumberInRange(20, 60);
                        float trailEndSize = MathUtils.getRandomNumberInRange(10, 20);
                        float ang = VectorUtils.getAngle(start, firePoint) + MathUtils.getRandomNumberInRange(-90, 90);

                        AL_AimingTrailPlugin.AimingTrail trail = new AL_AimingTrailPlugin.AimingTrail(null, start, firePoint, aimingSpeed,
                                MathUtils.getRandomNumberInRange(210, 360), ang, sprite,
                                0,
                                chargeLevel * MathUtils.getRandomNumberInRange(0.4f, 0.6f),
                                trailDuration,
                                trailStartSize,
                                trailEndSize,
                                ALMisc.colorBlend(COLOR2, COLOR1, random.nextFloat()),
                                ALMisc.colorBlend(Constants.SOLID_LIGHT_BLUE_0, Color.white, random.nextFloat()));
                        // A trail is removed once its entity is farther from its start than the
                        // fire point is, that is, once it has travelled past the target distance.
                        trail.setRemoveChecker(new AL_AimingTrailPlugin.AimingTrailChecker() {
                            @Override
                            public boolean shouldRemove(AL_AimingTrailPlugin.AimingTrail trail) {
                                return MathUtils.getDistance(trail.getStartPoint(),trail.getEndPoint())<MathUtils.getDistance(trail.getStartPoint(),trail.getTrailEntity().getLocation());
                            }
                        });

                        AL_AimingTrailPlugin.AddAimingTrail(trail);


                    }
                }

            }
            // Release runs once per charge, on the first frame charge reaches 1.
            if (!distortionFadeToggle && chargeLevel >= 1) {
                //发射
                //持续时间缩短
                float duration = 0.1f;
                // Cuts the wave distortion's life and fades to 0.1 s so it vanishes quickly after
                // the shot.
                distortion.setLifetime(duration);
                distortion.setAutoFadeIntensityTime(duration);
                distortion.setAutoFadeSizeTime(duration );

                RippleDistortion distortion1 = new RippleDistortion(firePoint, ZERO);

                // At full charge the ripple is 600 in size and 150 in intensity, fading in over
                // 0.5 s.
                distortion1.setSize(600 * chargeLevel);
                distortion1.setIntensity(150 * chargeLevel);
                distortion1.fadeInSize(0.5f);
                distortion1.fadeInIntensity(0.5f);
                distortion1.setFrameRate(120);

                DistortionShader.addDistortion(distortion1);

                // Pushes the ship with force 1000 in the direction opposite its facing, as recoil.
                CombatUtils.applyForce(ship, ship.getFacing() - 180, 1000);
                // Hulls whose ID starts with AL_doctor have each other weapon disabled with a 50%
                // chance on every release.
                if(ship.getHullSpec().getHullId().startsWith("AL_doctor")){
                    for (WeaponAPI weapon1 : ship.getAllWeapons()) {
                        if(weapon1==weapon)continue;
                        if(MyMath.RANDOM.nextFloat()<0.5f)weapon1.disable();
                    }
                }

                distortionFadeToggle = true;
            }


            // Adds a glow at the fire point while firing, at a chance scaled by frame time; it
            // lasts 4 to 5 frame times, blends from COLOR1 toward COLOR2 with charge, and its
            // alpha doubles from 0.2 to 0.4 at full charge.
            if (MyMath.rollChance(45 * v)) {
                Color color = ALMisc.colorBlend(COLOR1, COLOR2, chargeLevel);
                color = Misc.scaleAlpha(color, chargeLevel >= 1 ? 0.4f : 0.2f);

                engine.addSmoothParticle(firePoint, MyMath.ZERO, MathUtils.getRandomNumberInRange(400, 450) + 800 * chargeLevel, 1, 0.5f, MathUtils.getRandomNumberInRange((v * 4), (v * 5)), color);
            }
        }
        // Saved for the next frame's rising-charge checks.
        lastChargeLevel = chargeLevel;
    }

}
