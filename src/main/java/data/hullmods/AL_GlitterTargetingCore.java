/*
 * A hull modification that adds a hull-size-based percentage range bonus to ballistic and energy
 * weapons before ship creation, and in combat raises energy weapon damage with the ship's current
 * flux level. Each combat frame it rewrites the energy damage multiplier under the spec id, so the
 * bonus follows flux and doesn't stack up, and the player's own ship gets a status line showing
 * it. The same range tables feed both the stat changes and the tooltip parameters, so the
 * description and the effect use one set of numbers.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.string.DescriptionParams;
import data.scripts.utils.AL.visual.SpriteUtils;

import java.util.EnumMap;
import java.util.Map;

public class AL_GlitterTargetingCore extends AL_BaseHullMod {
    /**
     * Percent range bonuses per hull size; entries exist only for the four warship sizes, e.g. a
     * cruiser gets +25% ballistic and +50% energy range.
     */
    private static final Map<HullSize, Float> BALLISTIC_RANGE = new EnumMap<>(HullSize.class);
    private static final Map<HullSize, Float> ENERGY_RANGE = new EnumMap<>(HullSize.class);
    /**
     * The energy damage bonus is ENERGY_MIN_BONUS plus the flux level times ENERGY_ADD_BONUS, so
     * it runs from 5% at zero flux to 10% at full flux.
     */
    private static final float ENERGY_MIN_BONUS = 0.05f;
    private static final float ENERGY_ADD_BONUS = 0.05f;

    static {
        BALLISTIC_RANGE.put(HullSize.FRIGATE, 5f);
        BALLISTIC_RANGE.put(HullSize.DESTROYER, 10f);
        BALLISTIC_RANGE.put(HullSize.CRUISER, 25f);
        BALLISTIC_RANGE.put(HullSize.CAPITAL_SHIP, 40f);

        ENERGY_RANGE.put(HullSize.FRIGATE, 15f);
        ENERGY_RANGE.put(HullSize.DESTROYER, 30f);
        ENERGY_RANGE.put(HullSize.CRUISER, 50f);
        ENERGY_RANGE.put(HullSize.CAPITAL_SHIP, 70f);
    }

    @Override
    public void init(HullModSpecAPI spec) {
        super.init(spec);
        setNotCompatible("dedicated_targeting_core", "targetingunit", "advancedcore");
    }

    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        MutableShipStatsAPI stats = ship.getMutableStats();
        // Example: at flux level 0.5 the bonus is 0.05 + 0.5 * 0.05 = 0.075, the multiplier is
        // 1.075, and the status text shows "7%" because the int cast truncates 7.5.
        float energyDmgBonus = ENERGY_MIN_BONUS + ship.getFluxLevel() * ENERGY_ADD_BONUS;
        stats.getEnergyWeaponDamageMult().modifyMult(spec.getId(), 1f + energyDmgBonus);
        CombatEngineAPI engine = Global.getCombatEngine();
        // The status entry is refreshed every frame, and only while this ship is the one the
        // player controls.
        if (ship == engine.getPlayerShip()) {
            engine.maintainStatusForPlayerShip(
                    spec.getId(),
                    SpriteUtils.getSpriteName("AL_preloadIcon", "Glitter_System"),
                    spec.getDisplayName(),
                    Constants.hullMod_i18n.format(
                            "gc_statsActive", ((int) (100 * energyDmgBonus)) + "%"
                    ),
                    false
            );

        }
    }

    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String slotId) {
        stats.getBallisticWeaponRangeBonus().modifyPercent(slotId, BALLISTIC_RANGE.get(hullSize));
        stats.getEnergyWeaponRangeBonus().modifyPercent(slotId, ENERGY_RANGE.get(hullSize));
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        removeBlockedMod(ship);
    }

    @Override
    public DescriptionParams createDescriptionsParams(int index, HullSize hullSize) {
        // Indices 0 and 1 pass the whole range tables, so the tooltip can show every hull size.
        // Indices 2 and 3 are the 5% minimum and the 10% full-flux energy bonus, written as
        // literals that must track the two constants above.
        if (index == 0) {
            return DescriptionParams.build(BALLISTIC_RANGE).setPercentage();
        } else if (index == 1) {
            return DescriptionParams.build(ENERGY_RANGE).setPercentage();
        } else if (index == 2) {
            return DescriptionParams.build(5f).setPercentage();
        } else if (index == 3) {
            return DescriptionParams.build(10f).setPercentage();
        } else {
            return super.createDescriptionsParams(index, hullSize);
        }
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        addSupposedDescriptionSection(tooltip, ship, false);
    }
}
