/*
 * Runs every combat frame to give certain projectile types their custom flight, visual and on-hit
 * behaviour, chosen by projectile spec id. State for one battle lives in a WeaponPluginsData
 * stored in the engine's custom data under WP_DATA_KEY: init creates it, and both advance and the
 * static spawnCircleEmp read it back. Each frame, advance first ticks pending circle EMPs, then
 * syncs or retires the wave distortions attached to projectiles. Next it walks every projectile
 * and handles its spec id, and last it groups explode-beam hits by target ship to apply a buff.
 */
package data.scripts.plugins;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import data.scripts.buff.AL_CombatBuffManager;
import data.scripts.buff.AL_CombatBuffSettle;
import data.scripts.util.MagicRender;
import data.scripts.utils.AL.ALMisc;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.SpriteUtils;
import data.scripts.utils.AL.visual.particles.ParticleSystems;
import data.scripts.utils.AL_CircleEmp;
import data.scripts.weapons.proj.AL_ElectricalCannonOnHit;
import data.scripts.weapons.proj.AL_PulseCannonOnHitEffect;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.WaveDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.ReadableVector2f;
import org.lwjgl.util.vector.Vector2f;

public class AL_WeaponsPlugins extends BaseEveryFrameCombatPlugin {
    /**
     * Rail gun acceleration in units per second squared, used once the shot has passed its cruise
     * phase.
     */
    private static final float RAIL_GUN_ACCELERATE = 3600f;
    /**
     * Cruise speed the rail gun shot is held at before acceleration begins.
     */
    private static final float RAIL_GUN_VEC_START = 450f;

    private static final String WP_DATA_KEY = "AL_WeaponsPlugins";

    /**
     * Set on a rail gun projectile on its first accelerating frame, so the sound, rings, ripple,
     * explosion and catch-up boost happen once per shot.
     */
    private static final String ONE_TIME_CHECK_KEY = "AL_oneTimeCheck";//always true
    /**
     * Projectile custom-data key holding the per-shot IntervalUtil that paces the respector ripple
     * sprites.
     */
    private static final String INTERVAL_KEY = "AL_projCustomInterval";
    private static final class WeaponPluginsData {
        /**
         * Distortion per projectile, keyed weakly by the projectile; entries are also removed
         * explicitly once the projectile leaves play, so the distortion is ended along with it.
         */
        Map<DamagingProjectileAPI, WaveDistortion> projDistortion=new WeakHashMap<>(8);
        /**
         * Active circle EMPs, advanced each frame by advance and dropped once isDone reports true.
         */
        List<AL_CircleEmp> cEPs=new ArrayList<>(2);
    }
    /**
     * Null until init runs; advance returns early while it is null.
     */
    private CombatEngineAPI engine;
    /**
     * Queues a circle EMP for advance to tick. It does nothing if init has not yet stored the data
     * for this engine. The duplicate check relies on AL_CircleEmp's own equality.
     */
    public static void spawnCircleEmp(CombatEngineAPI engine,ShipAPI source,Vector2f at,float angle,float radius,float disableDuration) {
        WeaponPluginsData data = (WeaponPluginsData) engine.getCustomData().get(WP_DATA_KEY);
        if (data!=null) {
            List<AL_CircleEmp> cEPs=data.cEPs;
            AL_CircleEmp newEmp = new AL_CircleEmp(engine,source, at, angle, radius, disableDuration);
            if (!cEPs.contains(newEmp))cEPs.add(newEmp);
        }
    }
    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        if (engine==null || engine.isPaused())return;
        WeaponPluginsData data = (WeaponPluginsData)engine.getCustomData().get(WP_DATA_KEY);
        Map<DamagingProjectileAPI, WaveDistortion> projDistortion=data.projDistortion;
        // Finished EMPs are removed without one more advance; the others advance by this frame's
        // time.
        Iterator<AL_CircleEmp> iteratorA=data.cEPs.iterator();
        while (iteratorA.hasNext()) {
            AL_CircleEmp next = iteratorA.next();
            if (next.isDone()) {
                iteratorA.remove();
                continue;
            }
            next.advance(amount);
        }
        List<DamagingProjectileAPI> list = engine.getProjectiles();
        {
            Iterator<Map.Entry<DamagingProjectileAPI, WaveDistortion>> iterator = projDistortion.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<DamagingProjectileAPI, WaveDistortion> entry = iterator.next();
                DamagingProjectileAPI key=entry.getKey();
                WaveDistortion value=entry.getValue();
                // The distortion is moved to the projectile first, so it follows the shot even on
                // the frame it starts fading.
                value.setLocation(key.getLocation());
                if (key.didDamage()) {//did damage
                    if (!value.isFading())value.fadeOutIntensity(0.2f);
                }else {
                    // Once the projectile is out of play, a zero lifetime ends the distortion and
                    // the entry is dropped; a projectile that hit something or is fading keeps its
                    // entry and only fades the distortion over 0.2 seconds.
                    if (!engine.isEntityInPlay(key)) {//remove 移除时保证移除分扭曲
                        value.setLifetime(0f);
                        iterator.remove();
                    }else if (key.isFading()){//直到他自己gc
                        if (!value.isFading())value.fadeOutIntensity(0.2f);
                    }
                }
            }
        }
        List<BeamAPI> beamList = engine.getBeams();
        Map<ShipAPI,List<BeamAPI>> targetToBeam = new HashMap<>(2);
        // Created fresh each frame; used for the pulse cannon proximity roll and the chopfire
        // particle colour blend.
        Random random = new Random();
        for (DamagingProjectileAPI proj : list) {
            String id = proj.getProjectileSpecId();
            if (id==null)continue;

            ShipAPI source = proj.getSource();
            // A projectile may have no source ship; sourceVel is then null.
            Vector2f sourceVel = source == null ? null : source.getVelocity();
            Vector2f loc = proj.getLocation();
            Vector2f vel = proj.getVelocity();
            float stateTime = proj.getElapsed();
            Map<String, Object> customData = proj.getCustomData();

            // Projectiles flagged as shadow duplicates get a trail segment added every frame; the
            // trail id is made once and stored as a Float in the projectile's data so that later
            // frames extend the same trail.
            Boolean shadow = (Boolean) customData.get("AL_shadowDuplicated");
            if (shadow!=null && shadow){
                String key = "AL_shadowDuplicated_trail";
                Float trailID = (Float) customData.get(key);
                if (trailID==null) {
                    trailID = MagicTrailPlugin.getUniqueID();
                    proj.setCustomData(key, trailID);
                }
                Color EFFECT_COLOR = Constants.SOLID_LIGHT_BLUE_0;

                ProjectileSpecAPI spec = proj.getProjectileSpec();
                if (spec!=null) {
                    float widthMod = 5;
                    float width = spec.getWidth() + widthMod;
                    // Spec length is scaled to 0..1 at 100 units: a 50-unit shot gives 0.5 and
                    // alphaMult 0.3, and any shot of 100 units or longer gives alphaMult 0.5.
                    float length = Math.min(1, spec.getLength() / 100);
                    float alphaMult = 0.1f + length * 0.4f;
                    float desL = 0.1f;
                    boolean fadeOut = true;
                    MagicTrailPlugin.AddTrailMemberSimple(proj, trailID, SpriteUtils.getSmoothTrailSprite(), loc, 0, proj.getFacing(), width, 2f, EFFECT_COLOR, 0.8f, desL, 0, alphaMult, fadeOut);
                }
            }

            switch (id){
                case "AL_railgun_shot":
                    WeaponAPI gun = proj.getWeapon();
                    Vector2f vec = new Vector2f(vel);
                    // Normalising a zero vector would divide by zero, so a stationary shot keeps a
                    // zero direction.
                    if (!VectorUtils.isZeroVector(vec)) vec.normalise();

                    float vecFacing = VectorUtils.getFacing(vel);
                    float range = gun.getRange();
                    // The shot holds cruise speed, then accelerates so it covers the full range in
                    // the same time a constant-speed shot would. Covered distance is 450*enterTime
                    // + 0.5*3600*(enterTime-acceTime)^2, which equals range. Example: range 900 at
                    // speed 900 gives enterTime 1, remain 450, sqrt(2*450/3600)=0.5, so acceTime
                    // is 0.5.
                    float enterTime = range/gun.getProjectileSpeed();
                    float remain = range-RAIL_GUN_VEC_START*enterTime;
                    float acceTime = enterTime- (float) MyMath.sqrt(2f*remain/RAIL_GUN_ACCELERATE);

                    // During cruise the velocity is overwritten every frame, so the speed the shot
                    // spawned with is replaced by 450 along its current heading.
                    if (stateTime<=acceTime) vel.set((ReadableVector2f) new Vector2f(vec).scale(RAIL_GUN_VEC_START));
                    else {
                        Vector2f acce = new Vector2f(vec);
                        if (!customData.containsKey(ONE_TIME_CHECK_KEY)){
                            proj.setCustomData(ONE_TIME_CHECK_KEY,true);
                            Global.getSoundPlayer().playSound("AL_railgun_accelerate",MathUtils.getRandomNumberInRange(0.95f,1.05f),
                                    MathUtils.getRandomNumberInRange(0.3f,0.5f),loc,vel);
                            for (int i = 0; i < 2; i++) {
                                float ringAngle=MathUtils.clampAngle(vecFacing-180f+MathUtils.getRandomNumberInRange(-30f,30f));
                                float alpha = MathUtils.getRandomNumberInRange(0.2f, 0.4f);
                                float size = MathUtils.getRandomNumberInRange(300f, 400f);
                                // The rings and the ripple drift backwards, opposite the shot's
                                // heading, at 15 and 10 units per second.
                                Vector2f vel1 = MathUtils.getPointOnCircumference(null, 15f, ringAngle);
                                MagicRender.battlespace(SpriteUtils.getFxSprite("AL_ring0"), loc, vel1
                                        , new Vector2f(20,10), new Vector2f(size*0.5f, size), vecFacing, 0, Constants.SOLID_LIGHT_BLUE_0, true, 0, 0,
                                        alpha);
                            }
                            Vector2f vel1 = MathUtils.getPointOnCircumference(null, 10f, vecFacing-180f);
                            MagicRender.battlespace(Global.getSettings().getSprite("fx","AL_ripple0"), loc, vel1
                                    , new Vector2f(0,0), new Vector2f(125f, 400f), vecFacing, 0, Constants.SOLID_LIGHT_BLUE_0, true, 0.15f, 0,
                                    0.15f);

                            engine.spawnExplosion(loc,MyMath.ZERO,Constants.SOLID_LIGHT_BLUE_1,35f,0.25f);

                            // On the first accelerating frame, the added speed is the normal
                            // per-frame step plus a boost that grows with how far the frame
                            // overshot acceTime. When passed is 0, the boost is 0 and only
                            // 3600*amount is added.
                            float passed = stateTime - acceTime;
                            float accePeriod = enterTime - acceTime;
                            acce.scale(RAIL_GUN_ACCELERATE * passed * accePeriod / (accePeriod - passed) * 2f + RAIL_GUN_ACCELERATE * amount);
                        }else {
                            acce.scale(RAIL_GUN_ACCELERATE * amount);
                        }
                        Vector2f.add(vel,acce,vel);

                        //粒子
                        if (!proj.isFading()) {
                            float lerp = (stateTime-acceTime)/(enterTime-acceTime);
                            lerp=MyMath.clamp(0,1,lerp);
                            // Ease-out curve from 0 at the start of acceleration to 1 at
                            // enterTime; lerp 0.5 gives 0.75. Damage is multiplied by
                            // 1+accelLevel, so it reaches twice the base at full acceleration.
                            float accelLevel=(2-lerp)*lerp;
                            proj.getDamage().getModifier().modifyMult("rail_acc",1+accelLevel);//增伤
                            // The chance is scaled by frame time, so the lightning rate tracks
                            // accelLevel per second rather than per frame.
                            if (MyMath.rollChance(75*accelLevel*amount)){//生成一些闪电
                                Vector2f arcPoint = MathUtils.getRandomPointOnLine(loc,MathUtils.getPointOnCircumference(loc,30f,vecFacing-180f));

                                //越动能越多越亮的闪电
                                float arc = accelLevel*proj.getBrightness();
                                // A brighter, more accelerated shot gives more opaque arcs: with
                                // arc 1, alpha is drawn from 70..110. alphaPercent places it in
                                // that span and shortens the particle's timings by up to 0.1
                                // seconds.
                                float min = 10+60*arc;
                                float max = 10+100*arc;

                                float A = MathUtils.getRandomNumberInRange(min, max);
                                float alphaPercent = (A - min) / (max - min);
                                Color color = new Color(MathUtils.getRandomNumberInRange(120,150),
                                        MathUtils.getRandomNumberInRange(160,200),
                                        MathUtils.getRandomNumberInRange(230,255),
                                        (int)A);
                                ParticleSystems.LIGHTNING.addParticle(arcPoint,MyMath.ZERO,new Vector2f(90,30+30*arc),MyMath.ZERO,vecFacing-180f,0,1,0.3f-0.1f*alphaPercent,0,0.3f-0.1f*alphaPercent,
                                        color,true);
                            }
                        }
                    }
                    break;
                case "AL_starimage_shot":
                    // The star image, moonlight, chopfire, respector and rods chopfire shots each
                    // attach one wave distortion on their first frame; they differ only in
                    // intensity and size, and the cleanup loop above handles their removal.
                    if (!projDistortion.containsKey(proj)) {//第一帧检查
                        WaveDistortion distortion = new WaveDistortion(loc, MyMath.ZERO);
                        distortion.setIntensity(5f);
                        distortion.setSize(40f);
                        distortion.flip(true);
                        DistortionShader.addDistortion(distortion);
                        projDistortion.put(proj, distortion);
                    }
                    break;
                case "AL_pulsecannon_shot":
                    boolean remove = false;
                    // The pulse cannon detonates early in three ways: it fades without hitting, it
                    // passes 0.25 seconds and wins a per-frame roll of amount*0.8, or, on about
                    // half the frames, an enemy ship or missile is within 50 units.
                    if ((!proj.didDamage() && proj.isFading()) || (stateTime>0.25f && MyMath.rollChance(amount*0.8f))){
                        remove=true;
                    }else if(random.nextBoolean()){
                        List<CombatEntityAPI> targets = CombatUtils.getEntitiesWithinRange(loc, 50f);
                        for (CombatEntityAPI em : targets) {
                            if ((em instanceof ShipAPI || em instanceof MissileAPI) && em.getOwner()!=proj.getOwner()){
                                remove=true;
                                break;
                            }
                        }
                    }
                    if (remove){
                        // The hit effect runs with no target at the shot's own location, and then
                        // the projectile is removed.
                        AL_PulseCannonOnHitEffect.runHitEffect(proj, null, loc, false, engine);
                        engine.removeEntity(proj);
                    }
                    break;
                case "AL_electricalcannon_shot":
                    // Skips this projectile until it has hit something or started fading.
                    if (!proj.didDamage() && !proj.isFading()) continue;

                    CombatEntityAPI target = proj.getDamageTarget();
                    float dir;
                    // On a ship hit, the EMP centres on the ship and faces from the ship toward
                    // the projectile. Otherwise it sits at the projectile with its facing, and a
                    // null target sets the radius.
                    if (target instanceof ShipAPI) {
                        loc = target.getLocation();
                        dir = VectorUtils.getAngle(loc, proj.getLocation());
                    }else {
                        loc = proj.getLocation();
                        dir = proj.getFacing();
                        target = null;
                    }

                    spawnCircleEmp(engine, proj.getSource(),loc, dir, AL_CircleEmp.getRadiusForTarget(target), 2);
                    AL_ElectricalCannonOnHit.explode(engine,proj.getLocation());

                    engine.removeEntity(proj);
                    break;
                case "AL_moonlight_large_shot":
                    if (!projDistortion.containsKey(proj)) {//第一帧检查
                        WaveDistortion distortion = new WaveDistortion(loc, MyMath.ZERO);
                        distortion.setIntensity(5f);
                        distortion.setSize(50f);
                        distortion.flip(true);
                        DistortionShader.addDistortion(distortion);
                        projDistortion.put(proj, distortion);
                    }
                    break;
                case "AL_chopfire_shot":
                    if (!projDistortion.containsKey(proj)) {//第一帧检查
                        WaveDistortion distortion = new WaveDistortion(loc, MyMath.ZERO);
                        distortion.setIntensity(6f);
                        distortion.setSize(150f);
                        distortion.flip(true);
                        DistortionShader.addDistortion(distortion);
                        projDistortion.put(proj, distortion);
                    }
                    break;
                case "AL_respector_shot":
                    // Each respector shot carries its own 0.1-second interval, so after the first
                    // 0.05 seconds it leaves one backward-drifting red ripple roughly every 0.1
                    // seconds.
                    IntervalUtil interval = (IntervalUtil) customData.get(INTERVAL_KEY);
                    if (interval==null){
                        interval = new IntervalUtil(0.1f,0.1f);
                        proj.setCustomData(INTERVAL_KEY,interval);
                    }
                    interval.advance(amount);

                    if (stateTime>0.05f && interval.intervalElapsed()){
                        float dr = VectorUtils.getFacing(vel);
                        Vector2f vel1 = MathUtils.getPointOnCircumference(null, 10f, dr-180f);
                        MagicRender.battlespace(Global.getSettings().getSprite("fx","AL_ripple1"), loc, vel1
                                , new Vector2f(0,0), new Vector2f(200f, 400f), dr, 0, Constants.SOLID_RED_0, true, 0.05f, 0,
                                0.3f);

                    }
                    if (!projDistortion.containsKey(proj)) {//第一帧检查
                        WaveDistortion distortion = new WaveDistortion(loc, MyMath.ZERO);
                        distortion.setIntensity(4f);
                        distortion.setSize(100f);
                        distortion.flip(true);
                        DistortionShader.addDistortion(distortion);
                        projDistortion.put(proj, distortion);
                    }
                    break;
                case "AL_rodschopfire_shot":
                    if (!projDistortion.containsKey(proj)) {//第一帧检查
                        WaveDistortion distortion = new WaveDistortion(loc, MyMath.ZERO);
                        distortion.setIntensity(10f);
                        distortion.setSize(200f);
                        distortion.flip(true);
                        DistortionShader.addDistortion(distortion);
                        projDistortion.put(proj, distortion);
                    }
                    // After a hit the distortion is kept, but the exhaust particles stop for this
                    // projectile.
                    if (proj.didDamage())continue;
                    boolean fading = proj.isFading();
                    // The damage multiplier, clamped to 0..1, scales the alpha of the particles
                    // and the nebula while the shot fades.
                    float fadePercent = MyMath.clamp(0,1,proj.getDamage().getMultiplier());

                    float facing = proj.getFacing();
                    // Exhaust comes from a point 100 units behind the shot. It emits from two
                    // spots, 0 and 14 units forward, with jitter radii of 0 and 5. Each spot emits
                    // a mirrored pair of particles spraying sideways at 150*vM and facing ± vM*90
                    // degrees, spinning in opposite directions.
                    Vector2f centerLoc = MathUtils.getPointOnCircumference(loc,100f,facing-180f);
                    for (int i = 0; i < 2; i++) {
                        Vector2f pos = MathUtils.getPointOnCircumference(centerLoc,i*14f,facing);
                        Vector2f rPos = MathUtils.getRandomPointInCircle(pos, i * 5f);

                        float size = MathUtils.getRandomNumberInRange(60f, 80f);
                        float dur = MathUtils.getRandomNumberInRange(0.3f, 0.4f);
                        float vM = MathUtils.getRandomNumberInRange(0.8f, 0.9f);
                        for (int k = -1; k <=1; k+=2) {
                            Color c = ALMisc.colorBlend(Constants.TRANSPARENT_CYAN_1, Constants.TRANSPARENT_CYAN_0, random.nextFloat());
                            if (fading) c= Misc.scaleAlpha(c,fadePercent);
                            Vector2f vel1 = MathUtils.getPointOnCircumference(null,150f*vM,facing+vM*90f*k);
                            ParticleSystems.FIERY.addParticle(rPos,vel1,size,size*1.5f, MyMath.getRandomAngle(),30f*k,MathUtils.getRandomNumberInRange(0.4f,0.5f)
                                    ,dur*0.5f,0,dur,c,true);
                        }
                    }
                    if (MyMath.rollChance(amount*45)){
                        float mult = MathUtils.getRandomNumberInRange(0.75f, 1.25f);
                        Color c = new Color(100, 155, 155, (int)(50*fadePercent));
                        engine.addNebulaParticle(centerLoc,MyMath.ZERO,60f*mult,1+0.5f*mult,0.5f,0.25f,0.5f*mult,c);
                    }
                    break;
                case "AL_firebless_shot":
                    // This shot is removed as soon as it begins fading.
                    if (proj.isFading())engine.removeEntity(proj);
                    break;
                case "AL_phoenixyell_control":
                    // The control projectile bursts into 40 fakes: one type-2 fake keeps the spawn
                    // velocity, and 39 more follow. Each of the 39 is type 1 with chance 0.4, type
                    // 2 with chance 0.24, or type 3 with chance 0.36. Its velocity is the
                    // control's velocity rotated by up to ±5 degrees and scaled by 0.8 to 1.2. The
                    // control is then removed.
                    engine.spawnProjectile(source, proj.getWeapon(), "AL_fake_phoenixyell2", loc, proj.getFacing(), sourceVel);

                    for(int i=0;i<39;i++){
                        DamagingProjectileAPI projectile;
                        float angleOffset=MathUtils.getRandomNumberInRange(-5f,5f);
                        Vector2f velX = new Vector2f();
                        VectorUtils.rotate(vel, angleOffset, velX);
                        velX.scale(MathUtils.getRandomNumberInRange(0.8f,1.2f));

                        if(Math.random()<0.4){
                            projectile= (DamagingProjectileAPI) engine.spawnProjectile(source, proj.getWeapon(), "AL_fake_phoenixyell", loc, proj.getFacing(), sourceVel);
                        }else {
                            if(Math.random()<0.4){
                                projectile= (DamagingProjectileAPI) engine.spawnProjectile(source, proj.getWeapon(), "AL_fake_phoenixyell2", loc, proj.getFacing(), sourceVel);
                            }else {
                                projectile= (DamagingProjectileAPI) engine.spawnProjectile(source, proj.getWeapon(), "AL_fake_phoenixyell3", loc, proj.getFacing(), sourceVel);
                            }
                        }
                        projectile.getVelocity().set(velX);
                    }
                    engine.removeEntity(proj);
            }
        }
        // Explode-beam beams are grouped by the living ship they are hitting this frame.
        for (BeamAPI beam : beamList) {
            if (beam.getWeapon().getId().equals("AL_explodebeam")) {
                CombatEntityAPI t = beam.getDamageTarget();
                if (t instanceof ShipAPI){
                    ShipAPI ship = (ShipAPI) t;
                    if (ship.isAlive()){
                        List<BeamAPI> ll = targetToBeam.get(ship);
                        if (ll==null){
                            ll=new ArrayList<>();
                            targetToBeam.put(ship,ll);
                        }
                        ll.add(beam);
                    }
                }
            }
        }
        for (Map.Entry<ShipAPI, List<BeamAPI>> a : targetToBeam.entrySet()) {
            List<BeamAPI> ll = a.getValue();
            // Only a ship hit by two or more explode beams at once triggers the buff, and each of
            // those beams' sources applies it against that ship.
            if (ll.size()>=2) {
                ShipAPI target = a.getKey();
                for (BeamAPI beamAPI : ll) {
                    ShipAPI source = beamAPI.getSource();
                    if (source!=null) {
                        AL_CombatBuffManager.applyBuff(AL_CombatBuffSettle.AL_ExplodeBeamBuff.FACTORY, source, target);
                    }
                }
            }
        }
    }

    @Override
    public void init(CombatEngineAPI engine) {
        this.engine=engine;
        // A new data object per battle starts empty, and spawnCircleEmp and advance both read it
        // from the engine under WP_DATA_KEY.
        engine.getCustomData().put(WP_DATA_KEY,new WeaponPluginsData());
    }
}
