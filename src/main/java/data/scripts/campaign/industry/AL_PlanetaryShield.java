/*
 * Adapts the planetary shield industry to set its own income and upkeep, multiply the market's
 * ground defenses, and paint a custom shield texture. apply() runs the base setup, adds the
 * defense multiplier, then applies the visuals while functional or falls back to unapply(). The
 * tooltip hook restates the same bonus.
 */
package data.scripts.campaign.industry;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.impl.campaign.econ.impl.PlanetaryShield;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.awt.Color;

public class AL_PlanetaryShield extends PlanetaryShield {

    /**
     * Added to 1 to form the ground defense multiplier, so the value 1 doubles defenses (1 + 1 =
     * 2); the tooltip section reads the same field.
     */
    public static float DEFENSE_BONUS = 1;

    @Override
    public void apply() {
        super.apply(false);

        applyIncomeAndUpkeep(5);

        // The multiplier is keyed by getModId(), so applying again replaces it instead of
        // stacking.
        market.getStats().getDynamic().getMod("ground_defenses_mod").modifyMult(getModId(), 1f + DEFENSE_BONUS, getNameForModifier());

        if (isFunctional()) {
            applyVisuals(market.getPlanetEntity());
        } else {
            // A non-functional shield goes through unapply() instead of getting the custom
            // visuals.
            unapply();
        }
    }

    /**
     * Static so it can be called for any planet; a null planet is skipped, and applySpecChanges()
     * pushes the edited spec values to the rendered planet.
     */
    public static void applyVisuals(PlanetAPI planet) {
        if (planet != null) {
            planet.getSpec().setShieldTexture(Global.getSettings().getSpriteName("industry", "AL_planetary_shield"));
            planet.getSpec().setShieldThickness(0.1f);
            planet.getSpec().setShieldColor(new Color(255, 255, 255, 85));
            planet.applySpecChanges();
        }
    }

    @Override
    protected void addPostDemandSection(TooltipMakerAPI tooltip, boolean hasDemand, IndustryTooltipMode mode) {
        // do not remove this, otherwise ground defense bonus wouldn't be mentioned
        if (mode != IndustryTooltipMode.NORMAL || isFunctional()) {
            // Shown in every tooltip mode except NORMAL, and in NORMAL only while the industry is
            // functional.
            addGroundDefensesImpactSection(tooltip, DEFENSE_BONUS, (String[]) null);
        }
    }

}
