/*
 * Adds hit effects to a beam. On every frame with a damage target, it makes a particle burst at
 * the beam end, scaled by brightness. Against ships at full brightness, every 0.4–0.6 s it rolls a
 * 33% gate and then a pierce chance based on the firing ship's own flux level. A success spawns a
 * shield-piercing energy arc that deals 150 damage.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL_WeaponMethods;

import org.lwjgl.util.vector.Vector2f;

public class AL_RespectBeamEffect implements BeamEffectPlugin {

    private IntervalUtil fireInterval = new IntervalUtil(0.4f, 0.6f);

    @Override
    public void advance(float amount, CombatEngineAPI engine, BeamAPI beam) {

        CombatEntityAPI target = beam.getDamageTarget();

        if(target != null) {
            AL_WeaponMethods.ParticleParams params = new AL_WeaponMethods.ParticleParams();

            params.point = beam.getTo();

            params.color = beam.getFringeColor();

            params.minBrightness = 0.6f * beam.getBrightness();
            params.maxBrightness = 1f * beam.getBrightness();

            params.minSize = 4;
            params.maxSize = 8;

            params.minDistance = 40;
            params.maxDistance = 90;

            params.minDuration = 0.3f;
            params.maxDuration = 0.5f;

            // The last argument, 0.5 times brightness, scales the burst, so a dimming beam throws
            // fewer particles.
            AL_WeaponMethods.particleExploder(engine, params, 0.5f*beam.getBrightness());
        }

        // The interval only advances while the beam is at full brightness on a ship, so charging
        // or fading time does not count.
        if(target instanceof ShipAPI && beam.getBrightness() >= 1f){

            fireInterval.advance(amount);

            if(fireInterval.intervalElapsed()){
                // Roughly two thirds of interval ticks end here, leaving about a one-in-three
                // chance to continue.
                if(MyMath.RANDOM.nextFloat() > 0.33f) return;

                ShipAPI targetShip = (ShipAPI)target;
                ShipAPI beamShip = beam.getSource();

                boolean shieldHit = target.getShield() != null && target.getShield().isWithinArc(beam.getTo());
                float pierceChance;

                // On a shield hit the firer must be above 50% flux: at 80% flux and multiplier 1
                // the chance is 0.3. On a hull hit it is half the flux level, so 80% flux gives
                // 0.4.
                if(shieldHit){
                    pierceChance = beamShip.getFluxTracker().getFluxLevel() - 0.5f;
                    pierceChance *= targetShip.getMutableStats().getDynamic().getValue("shield_pierced_mult");
                }
                else{
                    pierceChance = beamShip.getFluxTracker().getFluxLevel()*0.5f;
                }

                // Hull hits also need this roll; a firer at zero flux never arcs.
                boolean piercedShield = MyMath.RANDOM.nextFloat() < pierceChance;

                if (piercedShield) {

                    // The arc starts 5 units back from the beam tip along the beam. The length
                    // check avoids normalising a zero vector when both ends coincide.
                    Vector2f end = Vector2f.sub(beam.getTo(), beam.getFrom(), new Vector2f());
                    if (end.lengthSquared() > 0) {
                        end.normalise();
                    }

                    end.scale(5f);
                    Vector2f.sub(beam.getTo(), end, end);

                    engine.spawnEmpArcPierceShields(beam.getSource(), end, beam.getDamageTarget(), beam.getDamageTarget(),
                            DamageType.ENERGY,
                            150f, // damage
                            0f, // emp
                            100000f, // max range
                            null,
                            beam.getWidth() + 1f,
                            beam.getFringeColor(),
                            beam.getCoreColor()
                    );
                }
            }
        }
    }
}
