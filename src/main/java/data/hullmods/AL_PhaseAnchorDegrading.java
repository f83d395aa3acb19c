/*
 * Hull mod that cuts long weapon range and adds a further multiplier to the phase anchor's bonuses
 * while phased. Before ship creation, range past 800 units counts at a quarter. In combat, on
 * ships carrying the phase anchor listener, it multiplies dissipation, rate of fire and ammo regen
 * while fully phased and removes those modifiers otherwise. It is marked incompatible with
 * safetyoverrides.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.hullmods.PhaseAnchor;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import data.scripts.utils.AL.advanced.MyBaseHullMod;

public class AL_PhaseAnchorDegrading extends MyBaseHullMod {
    private static final float RANGE_THRESHOLD = 800f;
    private static final float RANGE_MULT = 0.25f;

    /**
     * Chosen so that multiplying it by PhaseAnchor.PHASE_DISSIPATION_MULT gives 1.5.
     */
    private static final float PHASE_MULT_REVERSE = 1.5f / PhaseAnchor.PHASE_DISSIPATION_MULT;

    @Override
    public void init(HullModSpecAPI spec) {
        super.init(spec);

        setNotCompatible("safetyoverrides");
    }

    @Override
    public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI mutableStats, String id) {
        mutableStats.getWeaponRangeThreshold().modifyFlat(id, RANGE_THRESHOLD);
        // Range beyond 800 counts at 25 percent, so a 1000-unit weapon reaches 800 + 200 * 0.25 =
        // 850.
        mutableStats.getWeaponRangeMultPastThreshold().modifyMult(id, RANGE_MULT);
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        // Ships without the phase anchor listener are never touched.
        if (ship.hasListenerOfClass(PhaseAnchor.PhaseAnchorScript.class)) {
            boolean phased = ship.isPhased();
            // Charge-down counts as not phased, so the modifiers are only set while the ship is
            // fully phased, and removed otherwise.
            if (ship.getPhaseCloak() != null && ship.getPhaseCloak().isChargedown()) {
                phased = false;
            }
            // A fixed ID is used so that unmodify removes exactly the modifiers that modifyMult
            // set. The else branch runs every frame the ship is not phased, clearing them as soon
            // as phase ends or starts to charge down.
            String id = "phase_anchor_reverse";
            MutableShipStatsAPI s = ship.getMutableStats();
            if (phased) {

                s.getFluxDissipation().modifyMult(id, PHASE_MULT_REVERSE);

                s.getBallisticRoFMult().modifyMult(id, PHASE_MULT_REVERSE);
                s.getEnergyRoFMult().modifyMult(id, PHASE_MULT_REVERSE);
                s.getMissileRoFMult().modifyMult(id, PHASE_MULT_REVERSE);
                s.getBallisticAmmoRegenMult().modifyMult(id, PHASE_MULT_REVERSE);
                s.getEnergyAmmoRegenMult().modifyMult(id, PHASE_MULT_REVERSE);
                s.getMissileAmmoRegenMult().modifyMult(id, PHASE_MULT_REVERSE);
            } else {
                s.getFluxDissipation().unmodify(id);
                s.getBallisticRoFMult().unmodify(id);
                s.getEnergyRoFMult().unmodify(id);
                s.getMissileRoFMult().unmodify(id);
                s.getBallisticAmmoRegenMult().unmodify(id);
                s.getEnergyAmmoRegenMult().unmodify(id);
                s.getMissileAmmoRegenMult().unmodify(id);
            }
        }
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        addNotCompatibleModTipsToTooltip(tooltip, ship, 10f);
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        if (index == 0) return "800";
        HullModSpecAPI spec;
        if (index == 1) {
            spec = Global.getSettings().getHullModSpec("phase_anchor");
            // Uses the phase anchor's display name padded with spaces, or a plain literal if that
            // spec is not found.
            return spec != null ? " " + spec.getDisplayName() + " " : "Phase Anchor";
        }
        if (index == 2) return "50%";
        return null;
    }
}
