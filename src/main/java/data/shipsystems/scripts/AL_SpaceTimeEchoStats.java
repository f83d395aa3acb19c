/*
 * Ship system script that works with a per-ship mirror manager held in AL_DataContainer; a ship
 * without one gets no effect at all. On the first apply of an activation it builds three more
 * mirrors. Each frame it then randomly draws harmless arcs from the ship's hull to its mirrors,
 * and strikes nearby enemy ships and missiles with damaging arcs when they lie in the angular
 * sector of a mirror that fired that frame. It also grants armor, dissipation and turning bonuses
 * that grow with mirror count. It slows the whole battle when the ship is the player's while
 * speeding up the ship itself, and tunes the manager's mirror range and rotation speed by phase.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;

import data.scripts.plugins.AL_CombatPlugins;
import data.scripts.plugins.AL_DataContainer;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.MyMath;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.lazywizard.lazylib.CollisionUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_SpaceTimeEchoStats extends BaseShipSystemScript {
    public static final Color LIGHTNING_COLOR = new Color(120, 80, 255, 255);

    private static final float LIGHTNING_PER_MIRROR_COUNT = 8f;

    private static final float ANGLE_SPREAD_FACTOR = 0.35f;
    private static final float BASE_DAMAGE = 400f;

    /**
     * Set on the first apply of an activation and cleared in unapply, so mirrors are built once
     * per use.
     */
    private boolean toggle = false;
    /**
     * Kept so getStatusData can report the count.
     */
    private int mirrorsCount = 0;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, ShipSystemStatsScript.State state, float effectLevel) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (!(stats.getEntity() instanceof ShipAPI)) return;

        float amount = engine.getElapsedInLastFrame();

        ShipAPI ship = (ShipAPI) stats.getEntity();
        Map higgsMaps = AL_DataContainer.LocalData.getCurrent().higgsMaps;

        if (higgsMaps.containsKey(ship)) {
            AL_CombatPlugins.HiggsManager manager = (AL_CombatPlugins.HiggsManager) higgsMaps.get(ship);
            if (!toggle) {
                toggle = true;
                manager.buildNewMirror();
                manager.buildNewMirror();
                manager.buildNewMirror();
            }

            mirrorsCount = manager.getMirrors().size();
            // Each mirror owns an equal slice of the circle. With 6 mirrors that is 60°, and at
            // full effect arcs and hits spread ±0.35 of it, 21° either side of the mirror's angle.
            float thresholdAngle = 360f / mirrorsCount;
            float anglePointShift = effectLevel * ANGLE_SPREAD_FACTOR;

            Map<Float, Float> mirrorAngles = new HashMap();

            for (AL_CombatPlugins.HiggsMirror mirror : manager.getMirrors()) {
                // Each mirror fires with chance effectLevel × frame time × 8 per frame: about 0.13
                // at full effect and 60 frames per second, roughly eight arcs per second.
                if(MyMath.RANDOM.nextFloat() > (effectLevel * amount * LIGHTNING_PER_MIRROR_COUNT)) continue;

                // Only mirrors that fired this frame record their angle and range, and only those
                // sectors can deal damage below; two mirrors at the same angle share one entry.
                mirrorAngles.put(mirror.getCurrAngleOffSet(), mirror.getCurrRange());

                float shift = MathUtils.getRandomNumberInRange(-(thresholdAngle * anglePointShift), thresholdAngle * anglePointShift);

                Vector2f mirrorPointA = MathUtils.getPointOnCircumference(ship.getLocation(), ship.getCollisionRadius(), mirror.getCurrAngleOffSet() + shift);
                Vector2f center = ship.getLocation();
                Vector2f mirrorPointB = center;

                // Casts from the ship's radius inward to find the hull point on the mirror's side;
                // a miss drops the arc.
                Vector2f collisionPoint = CollisionUtils.getCollisionPoint(mirrorPointA, mirrorPointB, ship);
                if (collisionPoint == null) continue;

                // Casts back from two radii beyond the opposite side to find the hull point facing
                // away from the mirror.
                mirrorPointB = CollisionUtils.getCollisionPoint(MathUtils.getPointOnCircumference(collisionPoint, ship.getCollisionRadius() * 2f, mirror.getCurrAngleOffSet() - 180f), collisionPoint, ship);
                if (mirrorPointB == null) continue;

                // Rotating that point by the facing difference, then shifting it, places it on an
                // image of the ship sitting at the mirror with the mirror's facing.
                float turnShift = MathUtils.getShortestRotation(ship.getFacing(),mirror.getCurrFacing());

                float dist = MathUtils.getDistance(ship.getLocation(), mirrorPointB);
                float facing = VectorUtils.getAngle(ship.getLocation(), mirrorPointB);
                mirrorPointB = MathUtils.getPointOnCircumference(ship.getLocation(), dist, facing + turnShift);

                // shift the point from the ship's center to the mirror's position
                moveCenter(ship.getLocation(), mirror.getProperLoc(), mirrorPointB);

                float thickness = MathUtils.getRandomNumberInRange(6f, 12f);
                // Cosmetic arc with zero damage and EMP, running from the mirrored hull point to
                // the mirror entity.
                engine.spawnEmpArc(
                        ship,
                        mirrorPointB,
                        mirror.getEntity(),
                        ship,
                        DamageType.ENERGY,
                        0f, // damage
                        0f, // emp
                        10000f, // max range
                        null, // sound
                        thickness,
                        LIGHTNING_COLOR,
                        LIGHTNING_COLOR
                );
            }

            float maxRangeCheck = manager.getMirrorsAnchorRange();
            Iterator<CombatEntityAPI> nearIt = CombatUtils.getEntitiesWithinRange(ship.getLocation(), maxRangeCheck).iterator();
            while (nearIt.hasNext()) {
                CombatEntityAPI nearEntity = nearIt.next();

                if (!((nearEntity instanceof ShipAPI)||(nearEntity instanceof MissileAPI))) continue;

                // Each candidate passes with chance 15 × frame time × effect level, about 0.25 per
                // frame at full effect and 60 frames per second.
                if (MyMath.RANDOM.nextFloat() > (15f * amount * effectLevel)) continue;

                if (nearEntity instanceof ShipAPI) {
                    ShipAPI nearShip = (ShipAPI) nearEntity;
                    // Skips the ship itself, allies and same-owner ships; missiles are skipped
                    // only by owner.
                    if (nearShip == ship || nearShip.isAlly() || (nearShip.getOwner() == ship.getOwner())) continue;
                } else if (nearEntity.getOwner() == ship.getOwner()) {
                    continue;
                }

                for (Float mirrorAngle : mirrorAngles.keySet()) {
                    float nearEntityAngle = VectorUtils.getAngle(ship.getLocation(),nearEntity.getLocation());
                    // The target must lie within the same angular spread used for arc jitter and
                    // closer than that mirror's range. Each matching sector spawns its own 400
                    // energy arc, so a target in overlapping sectors can be hit more than once per
                    // frame.
                    if (Math.abs(MathUtils.getShortestRotation(nearEntityAngle,mirrorAngle)) < thresholdAngle * anglePointShift) {
                        if(MathUtils.getDistance(ship,nearEntity) >= mirrorAngles.get(mirrorAngle)) continue;

                        float thickness = MathUtils.getRandomNumberInRange(6f, 12f);
                        engine.spawnEmpArc(
                                ship,
                                nearEntity.getLocation(),
                                null,
                                nearEntity,
                                DamageType.ENERGY,
                                BASE_DAMAGE,
                                0f, // emp
                                10000f, // max range
                                "AL_higgs_hit", // sound
                                thickness,
                                LIGHTNING_COLOR,
                                LIGHTNING_COLOR
                        );
                    }
                }
            }

            // Bonuses scale with mirror count: 6 mirrors at full effect give +60% effective armor
            // and +15% dissipation, turn rate and turn acceleration.
            stats.getEffectiveArmorBonus().modifyPercent(id, 10f * mirrorsCount * effectLevel);
            stats.getFluxDissipation().modifyPercent(id, 2.5f * mirrorsCount * effectLevel);
            stats.getMaxTurnRate().modifyPercent(id, 2.5f * mirrorsCount * effectLevel);
            stats.getTurnAcceleration().modifyPercent(id, 2.5f * mirrorsCount * effectLevel);

            // Repair times are multiplied by zero while the system applies.
            stats.getCombatEngineRepairTimeMult().modifyMult(id, 0);
            stats.getCombatWeaponRepairTimeMult().modifyMult(id, 0);

            // At full effect timeFactor is 0.5. The battle runs at half speed only when this is
            // the player's ship, while the ship's own time multiplier of 2 applies in every case;
            // for an AI ship the global slowdown is removed.
            float timeFactor = 1 - (effectLevel * 0.5f);
            if (ship == engine.getPlayerShip()) {
                engine.getTimeMult().modifyMult(id, timeFactor);
            } else {
                engine.getTimeMult().unmodify(id);
            }
            stats.getTimeMult().modifyMult(id, 1 / timeFactor);

            // OUT restores the manager's defaults. ACTIVE sets the anchor range factor to 3 ×
            // level + 3 and the angle per second to 45 × level + 15, which is 6 and 60 at full
            // effect.
            if (state == ShipSystemStatsScript.State.OUT) {
                manager.resetMirrorsAnchorRange();
                manager.resetAnglePerSeconds();
            } else if (state == ShipSystemStatsScript.State.ACTIVE) {
                manager.setMirrorsAnchorRange((3f * effectLevel) + 3f);
                manager.setAnglePerSeconds((45f * effectLevel) + 15f);
            }
        }
    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        stats.getEffectiveArmorBonus().unmodify(id);
        stats.getFluxDissipation().unmodify(id);
        stats.getMaxTurnRate().unmodify(id);
        stats.getTurnAcceleration().unmodify(id);
        stats.getCombatEngineRepairTimeMult().unmodify(id);
        stats.getCombatWeaponRepairTimeMult().unmodify(id);
        stats.getTimeMult().unmodify(id);
        Global.getCombatEngine().getTimeMult().unmodify(id);

        // Allows the next activation to build mirrors again.
        toggle = false;
    }

    @Override
    public StatusData getStatusData(int index, ShipSystemStatsScript.State state, float effectLevel) {
        if (index == 0) {
            return new StatusData(Constants.sys_i18n.format("higgs_s_desc", "" + mirrorsCount), false);
        }
        return null;
    }

    private void moveCenter(Vector2f center, Vector2f mirrorLoc, Vector2f point){
        // Translates the point in place by mirrorLoc − center; with center (100, 0), mirror (300,
        // 50) and point (120, 10), the point becomes (320, 60).
        point.set(point.x - center.x + mirrorLoc.x,point.y - center.y+mirrorLoc.y);
    }
}
