/*
 * Counts missile hits on each ship and releases a stronger effect on every fourth one. onHit reads
 * a counter stored against the target under DATA_KEY, adds 25 and, on reaching 100, resets it to 0
 * and fires the payload. The payload applies RulerDebuff through AL_CombatBuffManager, spawns a
 * burst of light-blue flicker particles and may add a shield-piercing arc. The counter is written
 * back after every hit, including the reset. Targets that are not ships get no effect.
 */
package data.scripts.weapons.proj;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import data.hullmods.AL_BaseHullMod;
import data.scripts.buff.AL_BaseCombatBuff;
import data.scripts.buff.AL_CombatBuffManager;
import data.scripts.buff.AL_ICombatBuff;
import data.scripts.buff.AL_ICombatBuffFactory;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.visual.particles.ParticleGlow;
import data.scripts.utils.AL.visual.particles.ParticleSystems;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_RulerMissileProjEffect implements OnHitEffectPlugin {
    
    public static final String DATA_KEY = "AL_rulerCountDown";
    public static final float DAMAGE = 300;
    
    @Override
    public void onHit(DamagingProjectileAPI projectile, CombatEntityAPI target, Vector2f point, boolean shieldHit, ApplyDamageResultAPI damageResult, CombatEngineAPI engine) {
        if (target instanceof ShipAPI) {
            Float a = (Float) DataUtils.getData(DATA_KEY, target);
            if (a == null) a = 0f;
            // The counter starts at 0 for a target with no saved value, so hits go 25, 50, 75, 100
            // and the fourth hit triggers.
            a += 25;
            if (a >= 100) {
                a = 0f;
                ShipAPI ship = (ShipAPI) target;
                // The arc is attempted only when AL_BaseHullMod.isChainInstalled holds for the
                // firing ship. The chance is hard flux × shield_pierced_mult, so 0.6 hard flux
                // with a multiplier of 1 gives 60%, and the arc deals DAMAGE as both damage and
                // EMP.
                if(AL_BaseHullMod.isChainInstalled(projectile.getSource())){
                    float chance = ship.getHardFluxLevel();
                    float mult = ship.getMutableStats().getDynamic().getValue("shield_pierced_mult");
                    chance *= mult;
                    if(MyMath.rollChance(chance))
                        engine.spawnEmpArcPierceShields(projectile.getSource(), point, target, target,
                            DamageType.ENERGY, DAMAGE, DAMAGE, 10000f, "tachyon_lance_emp_impact", 10,
                            Constants.SOLID_SLATE_BLUE_0, Constants.SOLID_LIGHT_BLUE_0);
                }

                
                // The debuff is applied on every fourth hit, even when no chain arc is attempted.
                AL_CombatBuffManager.applyBuff(RulerDebuff.FACTORY, projectile.getSource(), ship);
                
                // The 15–25 bound is drawn again on each pass, so the loop stops at the first pass
                // whose index reaches that pass's draw.
                for (int i = 0; i < MathUtils.getRandomNumberInRange(15, 25); i++){
                    // The random point within 150 units of the origin serves as the particle's
                    // velocity, which scatters the sparks in all directions at up to 150 units/s.
                    Vector2f dir = MathUtils.getRandomPointInCircle(null, 150);
                    ParticleSystems.SMOOTH_SQ.addFlickerParticle(
                            point, dir, MathUtils.getRandomNumberInRange(6f, 10f),
                            0, 0, 0, 0.6f, 1, Constants.SOLID_LIGHT_BLUE_0, true)
                            .setGlow(ParticleGlow.DEFAULT);
                }
            }
            DataUtils.saveData(DATA_KEY, target, a);
        }
    }
    
    /**
     * Slows the target's movement and turning, scaled by intensity, for an active duration of 3.
     * RulerMissileProjEffect reaches it through FACTORY.
     */
    public static class RulerDebuff extends AL_BaseCombatBuff{
        public static final AL_ICombatBuffFactory FACTORY = new AL_ICombatBuffFactory(){

            @Override
            public AL_ICombatBuff create(ShipAPI source, ShipAPI target) {
                // Each call builds a fresh RulerDebuff and returns whatever createBuff yields for
                // this source and target.
                return new RulerDebuff().createBuff(source, target);
            }

            @Override
            public String getBuffId() {
                // This id names the debuff for the buff manager, which gets the same factory back
                // from getFactory.
                return "AL_ruler_debuff";
            }
        };
        
        public static final float SPEED_MULTIPLIER = 0.5f;

        @Override
        public float getActiveDuration() {
            return 3;
        }

        @Override
        public AL_ICombatBuffFactory getFactory() {
            return FACTORY;
        }

        @Override
        public void applyBuffs(String id, MutableShipStatsAPI stats, int effectId, float intensity, boolean debuffed) {
            // The multiplier is 1 - 0.5 x intensity, so at intensity 1 speed, acceleration and
            // turning are all halved, and at 0 they are untouched.
            apply(stats.getMaxSpeed()).modifyMult(id, 1 - SPEED_MULTIPLIER * intensity);
            apply(stats.getAcceleration()).modifyMult(id, 1 - SPEED_MULTIPLIER * intensity);
            apply(stats.getDeceleration()).modifyMult(id, 1 - SPEED_MULTIPLIER * intensity);
            apply(stats.getMaxTurnRate()).modifyMult(id, 1 - SPEED_MULTIPLIER * intensity);
            apply(stats.getTurnAcceleration()).modifyMult(id, 1 - SPEED_MULTIPLIER * intensity);
        }
        
    }
}
