/*
 * Drains flux from the user ship into one chosen target ship while the system runs. During IDLE
 * and COOLDOWN, apply calls findTarget every frame and stores the result in a TransferTargetData
 * kept in the combat engine's custom data under the ship id plus TRANSFER_DATA_KEY_SUFFIX. The
 * static getCurrentTarget reads that same entry, so isUsable and getInfoText only see a target
 * after apply has run for the ship. In the other states, each frame moves a share of the ship's
 * max flux, split into hard and soft parts, onto the stored target and sends particles toward it.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.FluxTrackerAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.util.Misc;

import data.scripts.utils.AL.Constants;

import java.awt.Color;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.CombatUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_FluxTransferArrayStats extends BaseShipSystemScript {

    /**
     * Appended to the ship id, this gives one custom-data entry per ship, which the instance
     * method apply and the static getCurrentTarget both use.
     */
    public static final String TRANSFER_DATA_KEY_SUFFIX = "_fluxtransfer_targetData";

    /**
     * Percent of the user's max flux moved per second. Example: 10000 max flux at 60 fps gives
     * 10000 * 0.01 * 67 / 60 ≈ 111.7 flux per frame.
     */
    public static final float TRANSFER_PERCENT_PER_SECONDS = 67f;

    /**
     * Limits both the locked ship target and the mouse-picked candidates in findTarget.
     */
    private static final float SYSTEM_RANGE = 800f;
    private static final Color JITTER_COLOR = new Color(100, 50, 255, 255);

    /**
     * 获得充能目标
     * @param ship 充能船
     * @return 充能目标，如果没有则返回null
     */
    public static ShipAPI getCurrentTarget(ShipAPI ship) {
        final String targetDataKey = ship.getId() + TRANSFER_DATA_KEY_SUFFIX;
        if (Global.getCombatEngine().getCustomData().containsKey(targetDataKey)) {
            // The stored target is returned only while it is non-null and alive, so a destroyed
            // target makes isUsable return false.
            TransferTargetData data = (TransferTargetData) Global.getCombatEngine().getCustomData().get(targetDataKey);
            //检测数据是否过期
            if ((data.target != null && data.target.isAlive())) return data.target;
        }
        return null;
    }

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        // Only ship entities take part; anything else leaves the system with no effect.
        if (!(stats.getEntity() instanceof ShipAPI)) return;

        final ShipAPI ship = (ShipAPI) stats.getEntity();
        final String targetDataKey = ship.getId() + TRANSFER_DATA_KEY_SUFFIX;

        TransferTargetData data;
        // The entry is created on the first apply for this ship and reused afterwards, so the
        // target picked while idle carries over into the active states.
        if (!Global.getCombatEngine().getCustomData().containsKey(targetDataKey)) {
            data = new TransferTargetData(ship);
            Global.getCombatEngine().getCustomData().put(targetDataKey, data);
        } else data = (TransferTargetData) Global.getCombatEngine().getCustomData().get(targetDataKey);

        // 准备阶段找目标
        if (state == State.IDLE || state == State.COOLDOWN) {
            // The target is refreshed each idle or cooldown frame and stays fixed once the system
            // leaves those states.
            data.target = findTarget(ship);
            return;
        }

        // 系统活动期传输
        final ShipAPI target = data.target;
        ship.setJitterUnder(this, JITTER_COLOR, effectLevel, Math.round(effectLevel * 20f), ship.getCollisionRadius() * effectLevel);

        FluxTrackerAPI shipFlux = ship.getFluxTracker();
        FluxTrackerAPI targetFlux = target.getFluxTracker();

        float transferCurrFlux = shipFlux.getMaxFlux() * 0.01f * TRANSFER_PERCENT_PER_SECONDS * Global.getCombatEngine().getElapsedInLastFrame();
        float softRatio = 1f;
        // 如果目标超载则不传输
        if (targetFlux.isOverloaded()) return;

        // The frame's amount is clamped to the flux the ship holds, and softRatio records the
        // fraction available. Example: 111.7 wanted with 50 held gives softRatio ≈ 0.45 and a
        // transfer of 50.
        if (transferCurrFlux > shipFlux.getCurrFlux()) {
            softRatio = shipFlux.getCurrFlux() / transferCurrFlux;
            transferCurrFlux = shipFlux.getCurrFlux();
        }

        float transferHardFlux = 0f;
        float transferSoftFlux = transferCurrFlux;

        // Soft flux (current minus hard) is used up first, and any excess counts as hard. Example:
        // current 500, hard 450, transfer 111.7 gives 61.7 hard and 50 soft.
        if (shipFlux.getHardFlux() + transferCurrFlux > shipFlux.getCurrFlux()) {
            transferHardFlux = shipFlux.getHardFlux() + transferCurrFlux - shipFlux.getCurrFlux();
            transferSoftFlux = transferCurrFlux - transferHardFlux;
        }

        shipFlux.decreaseFlux(transferCurrFlux);
        targetFlux.increaseFlux(transferHardFlux, true);
        targetFlux.increaseFlux(transferSoftFlux, false);

        // Up to 10 particles per frame, thinned by softRatio and effectLevel. Example: 10 * 0.45 *
        // 1 truncates to 4.
        for (int i = 0; i < (int) (10 * softRatio * effectLevel); i++) {
            Vector2f spawn = MathUtils.getRandomPointInCircle(ship.getLocation(), ship.getCollisionRadius() * 0.6f);
            float duration = MathUtils.getRandomNumberInRange(0.25f, 0.5f);
            // Speed is distance over lifetime, so each particle reaches the target's position as
            // it expires.
            float speed = MathUtils.getDistance(spawn, target.getLocation()) / duration;
            float size = MathUtils.getRandomNumberInRange(20f, 80f);
            Vector2f velocity = MathUtils.getPointOnCircumference(null, speed, VectorUtils.getAngle(spawn, target.getLocation()));
            Global.getCombatEngine().addSmoothParticle(spawn, velocity, size, effectLevel, duration, JITTER_COLOR);
        }
    }

    /**
     * A locked non-fighter ship within range wins, whatever its side. Otherwise the candidate
     * nearest the mouse is picked among alive, non-fighter, non-shuttle ships of another owner.
     * The result is null when neither applies.
     */
    public ShipAPI findTarget(ShipAPI ship) {
        ShipAPI result = null;
        if (ship.getShipTarget() != null && (ship.getShipTarget().getHullSize() != ShipAPI.HullSize.FIGHTER)) {
            ShipAPI shipTarget = ship.getShipTarget();
            if (Misc.getDistance(ship.getLocation(), shipTarget.getLocation()) <= SYSTEM_RANGE) return shipTarget;
            result = null;
        }

        if (ship.getMouseTarget() != null) {
            List<ShipAPI> list = CombatUtils.getShipsWithinRange(ship.getLocation(), SYSTEM_RANGE);
            float minMouseDist = Float.MAX_VALUE;
            for (ShipAPI tmp : list) {
                if (tmp.getHullSize() == ShipAPI.HullSize.FIGHTER) continue;
                if (!tmp.isAlive()) continue;
                if (tmp.isShuttlePod()) continue;
                if (ship.isPhased()) continue;
                if (ship.getOwner() == tmp.getOwner()) continue;
                if (tmp.getOwner() == 100) continue;

                float dist = MathUtils.getDistance(ship.getLocation(), tmp.getLocation());
                // Each candidate's center distance is checked against SYSTEM_RANGE again here.
                if (dist > SYSTEM_RANGE) continue;

                float mouseDist = MathUtils.getDistance(ship.getMouseTarget(), tmp.getLocation());
                if (mouseDist < minMouseDist) {
                    result = tmp;
                    minMouseDist = mouseDist;
                }
            }
        }
        return result;
    }

    @Override
    public String getInfoText(ShipSystemAPI system, ShipAPI ship) {
        // Text is shown only while the system is idle and has ammo.
        if (system.isOutOfAmmo()) return null;
        if (system.getState() != ShipSystemAPI.SystemState.IDLE) return null;
        ShipAPI target = this.getCurrentTarget(ship);
        if (target == null || target == ship) {
            // With no stored target but a locked ship, the locked ship must be out of range, so
            // "out_of_range" is shown.
            return target == null && ship.getShipTarget() != null ?
                    Constants.sys_i18n.get("out_of_range") : Constants.sys_i18n.get("no_targets");
        }
        return Constants.sys_i18n.get("ready");
    }

    @Override
    public boolean isUsable(ShipSystemAPI system, ShipAPI ship) {
        // An active system stays usable. Otherwise it needs a stored live target other than the
        // ship itself.
        if (system.isActive()) return true;
        ShipAPI target = this.getCurrentTarget(ship);
        return !(target == null || target == ship);
    }

    /**
     * One instance per ship lives in engine custom data, and apply reassigns its target field.
     */
    public static class TransferTargetData {
        public ShipAPI target = null;
        public ShipAPI ship;

        public TransferTargetData(ShipAPI s) {
            this.ship = s;
        }
    }
}
