/*
 * Gives a ship a projectile field and a shield bonus. Each combat frame it changes the velocity of
 * hostile projectiles and fizzling missiles within range along the line to the ship, pushing or
 * pulling depending on projectile kind and whether the ship system is active. Before ship creation
 * it lowers shield damage taken based on the variant's vents and capacitors. Per-ship FieldData,
 * reached through DataUtils, tracks system on/off changes and supplies a short decaying force
 * boost after each change.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.DataUtils;
import data.scripts.utils.AL.MyMath;
import data.scripts.utils.AL.OwnerUtils;
import data.scripts.utils.AL.string.DescriptionParams;

import java.awt.Color;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_BrainAI extends AL_BaseHullMod {
    /**
     * Projectiles farther than this many units from the ship are left alone.
     */
    private static final float CONFLICT_RANGE = 1000f;
    private static final float MAX_ABSORB_BONUS = 20f;
    /**
     * Half a percent per vent or capacitor, so 40 of them together reach the 20 percent cap.
     */
    private static final float PER_POINT_BONUS = 0.5f;

    public void advanceInCombat(ShipAPI ship, float amount) {
        if (!ship.isAlive()) return;

        FieldData data = DataUtils.getData(FieldData.CREATOR, ship);

        // Advanced before the loop so this frame's boost already reflects a system toggle.
        data.advance(ship, amount);

        List<DamagingProjectileAPI> projectiles = Global.getCombatEngine().getProjectiles();
        boolean systemActive = ship.getSystem() != null && ship.getSystem().isActive();
        Vector2f shipLoc = ship.getLocation();

        for (DamagingProjectileAPI proj : projectiles) {
            // Projectiles of another owner are affected, and so are fizzling missiles of any
            // owner, including the ship's own.
            if (!OwnerUtils.isSameOwner(proj, ship) || ((proj instanceof MissileAPI) && ((MissileAPI) proj).isFizzling())) {
                Vector2f projLoc = proj.getLocation();
                float distance = MathUtils.getDistance(shipLoc, projLoc);

                if (distance > CONFLICT_RANGE) continue;

                // missiles are pushed away while the system is idle; everything else is pulled in
                float direction = -1;

                if (!systemActive && (proj instanceof MissileAPI)) direction = -direction;

                // Right after a toggle the boost is 0.5, making the push or pull 1.5 times as
                // strong.
                direction *= (1 + data.extraForceBonus);

                // Scale is 2 × frame time × min(0.7, 1 − distance/1000) × speed. Example: amount
                // 0.016, distance 500, speed 600 gives 2 × 0.016 × 0.5 × 600 = 9.6 per frame.
                // Within 300 units the distance term stays at 0.7.
                direction = direction * 2 * amount * Math.min(0.7f, 1 - distance / CONFLICT_RANGE) * (float) MyMath.sqrt(proj.getVelocity().lengthSquared());
                // The vector points from the ship to the projectile, so a negative scale pulls
                // toward the ship.
                Vector2f vector = VectorUtils.getDirectionalVector(shipLoc, projLoc);
                vector.scale(direction);

                // The projectile's velocity vector is changed in place.
                Vector2f.add(vector, proj.getVelocity(), proj.getVelocity());
            }
        }
    }

    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
        ShipAPI ship = (ShipAPI) stats.getEntity();

        // With no ship entity there is no variant to count, so no bonus is applied.
        if (ship == null) return;

        // Example: 30 vents and 20 capacitors give 50 × 0.5 = 25, capped to 20.
        float absorption = Math.min(MAX_ABSORB_BONUS, (ship.getVariant().getNumFluxVents() + ship.getVariant().getNumFluxCapacitors()) * PER_POINT_BONUS);
        String hullId = ship.getHullSpec().getHullId();

        // Both named hulls get the same 1.1 factor, which lifts the cap to 22.
        if (hullId.equals("AL_brain_attack")) absorption *= 1.1f;
        else if (hullId.equals("AL_klistamanas")) absorption *= 1.1f;

        // A 20 point absorption gives a multiplier of 0.8; 22 gives 0.78.
        stats.getShieldDamageTakenMult().modifyMult(id, 1 - absorption * 0.01f);
    }

    @Override
    public DescriptionParams createDescriptionsParams(int index, ShipAPI.HullSize size) {
        // Indices 0–4 are localized words; 5 and 6 are the per-point and cap values as
        // percentages; 7 joins the two boosted hull names; 8 is that factor written as text.
        if (index == 0) return DescriptionParams.build(Constants.hullMod_i18n.get("repulsion"));
        if (index == 1) return DescriptionParams.build(Constants.hullMod_i18n.get("missile"));
        if (index == 2) return DescriptionParams.build(Constants.hullMod_i18n.get("combat_system"));
        if (index == 3) return DescriptionParams.build(Constants.hullMod_i18n.get("attraction"));
        if (index == 4) return DescriptionParams.build(Constants.hullMod_i18n.get("projectile"));
        if (index == 5) return DescriptionParams.build(PER_POINT_BONUS).setPercentage();
        if (index == 6) return DescriptionParams.build(MAX_ABSORB_BONUS).setPercentage();
        if (index == 7) return DescriptionParams
                .build(Global.getSettings().getHullSpec("AL_brain_attack").getHullName()
                        + "/" + Global.getSettings().getHullSpec("AL_klistamanas").getHullName());
        if (index == 8) return DescriptionParams.build("1.1");

        return super.createDescriptionsParams(index, size);
    }

    @Override
    public Color getNameColor() {
        return Constants.SOLID_PINK_0;
    }

    @Override
    public Color getBorderColor() {
        return Constants.SOLID_DARK_PURPLE_0;
    }

    public int getDisplaySortOrder() {
        return 0;
    }

    private static class FieldData {
        public static final DataUtils.BaseCustomDataCreator<FieldData> CREATOR = new DataUtils.BaseCustomDataCreator<FieldData>() {
            @Override
            public FieldData create(ShipAPI ship) {
                return new FieldData(ship);
            }
        };

        /**
         * Ranges from 0 to 0.5: set to 0.5 on each system toggle, then eased back toward 0.
         */
        private float extraForceBonus = 0.0f;
        private boolean hasNoSystem = false;
        private boolean previousActiveState = false;

        public FieldData(ShipAPI ship) {
            // Ships without a system never get a boost, since advance returns at once.
            if (ship.getSystem() == null) hasNoSystem = true;
        }

        public void advance(ShipAPI ship, float amount) {
            if (hasNoSystem) return;

            // Eases toward 0 at a rate of 1.5 × frame time; the 0 check skips the call once
            // settled.
            if (extraForceBonus != 0.0f)
                extraForceBonus = MyMath.lerpAndStopWhileClose(extraForceBonus, 0.0F, 1.5f * amount);

            boolean curActiveState = ship.getSystem().isActive();

            // Any change counts, turning on or off, and each one restarts the boost at 0.5.
            if (curActiveState != previousActiveState) {
                extraForceBonus = 0.5f;
                previousActiveState = curActiveState;
            }
        }
    }
}
