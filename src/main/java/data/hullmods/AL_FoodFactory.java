/*
 * A campaign hull mod that adds food to the player fleet's cargo once per in-game day for each
 * member carrying it. The amount is the member's CR times a random number from 2 to 8, capped by
 * free cargo space.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import data.scripts.utils.AL.string.DescriptionParams;

import java.util.Map;
import java.util.WeakHashMap;

import org.lazywizard.lazylib.MathUtils;

public class AL_FoodFactory extends AL_BaseHullMod {
    private static final float MIN_FOOD_TO_PRODUCE = 2f;
    private static final float MAX_FOOD_TO_PRODUCE = 8f;
    private static final String FOOD_ID = "food";
    /**
     * One day-long timer per fleet member. Weak keys let entries go once a member is no longer
     * referenced elsewhere.
     */
    private static Map<FleetMemberAPI, IntervalUtil> map = new WeakHashMap<>();

    @Override
    public void advanceInCampaign(FleetMemberAPI member, float amount) {
        float num;
        IntervalUtil interval = map.get(member);
        if (interval == null) {
            interval = new IntervalUtil(1f, 1f);
            map.put(member, interval);
        }
        // Frame time is converted to in-game days so the one-day interval follows the sector
        // clock.
        interval.advance(Global.getSector().getClock().convertToDays(amount));
        if (interval.intervalElapsed()) {
            // Members outside a fleet, or in any fleet but the player's, produce nothing.
            if (member.getFleetData().getFleet() == null) {
                return;
            }
            if (member.getFleetData().getFleet() != Global.getSector().getPlayerFleet()) {
                return;
            }
            float cr = member.getRepairTracker().getCR();
            CargoAPI cargo = member.getFleetData().getFleet().getCargo();
            float random = MathUtils.getRandomNumberInRange(MIN_FOOD_TO_PRODUCE, MAX_FOOD_TO_PRODUCE);
            // Example: CR 0.7 with a roll of 5 gives 3.5 food.
            num = cr * random;
            cargo.addCommodity(FOOD_ID, Math.min(num, cargo.getSpaceLeft()));
        }
    }

    @Override
    public DescriptionParams createDescriptionsParams(int index, final HullSize hullSize) {
        if (index == 0) return DescriptionParams.build(MIN_FOOD_TO_PRODUCE);
        if (index == 1) return DescriptionParams.build(MAX_FOOD_TO_PRODUCE);
        return super.createDescriptionsParams(index, hullSize);
    }
}
