// Stand-in for the game engine's flux tracker: soft and hard flux against the ship's capacity and dissipation stats.
package standin;

import com.fs.starfarer.api.combat.FluxTrackerAPI;

import java.awt.Color;

public class FluxTracker implements FluxTrackerAPI {
    /** How long an overload from shield damage past capacity lasts, in seconds. */
    public static final float OVERLOAD_TIME = 5f;

    public final Ship ship;
    public float currFlux, hardFlux, overloadTime;
    public boolean venting;

    public FluxTracker(Ship ship) {
        this.ship = ship;
    }

    public float getDissipation() {
        return ship.stats.getFluxDissipation().getModifiedValue();
    }

    /** One frame: overload time runs out, venting empties at twice the dissipation, else soft flux (hard too with shields off) dissipates. */
    public void advance(float amount) {
        if (overloadTime > 0) overloadTime = Math.max(0f, overloadTime - amount);
        if (venting) {
            decreaseFlux(2f * getDissipation() * ship.stats.getVentRateMult().getModifiedValue() * amount);
            venting = currFlux > 0;
            return;
        }
        float dissipation = getDissipation() * amount;
        float soft = Math.min(currFlux - hardFlux, dissipation);
        currFlux -= soft;
        boolean shieldUp = ship.shield != null && ship.shield.on;
        float hardShare = shieldUp ? ship.stats.getHardFluxDissipationFraction().getModifiedValue() : 1f;
        float hard = Math.min(hardFlux, (dissipation - soft) * hardShare);
        hardFlux -= hard;
        currFlux -= hard;
    }

    public void ventFlux() {
        if (!isOverloaded()) venting = true;
    }

    /** Adds flux from damage to the shield: past capacity the ship overloads with full flux. */
    public void takeShieldFlux(float amount, boolean hard) {
        if (currFlux + amount > getMaxFlux()) {
            if (hard) hardFlux += getMaxFlux() - currFlux;
            currFlux = getMaxFlux();
            beginOverloadWithTotalBaseDuration(OVERLOAD_TIME);
            return;
        }
        currFlux += amount;
        if (hard) hardFlux += amount;
    }

    @Override public float getCurrFlux() { return currFlux; }
    @Override public float getHardFlux() { return hardFlux; }
    @Override public float getMaxFlux() { return ship.stats.getFluxCapacity().getModifiedValue(); }
    @Override public float getFluxLevel() { return getMaxFlux() <= 0 ? 0f : currFlux / getMaxFlux(); }

    /** Refused (nothing added, false) when it would pass capacity. */
    @Override
    public boolean increaseFlux(float amount, boolean hardFlux) {
        if (currFlux + amount > getMaxFlux()) return false;
        currFlux += amount;
        if (hardFlux) this.hardFlux += amount;
        return true;
    }

    /** Soft flux goes first, then hard. */
    @Override
    public void decreaseFlux(float amount) {
        float soft = Math.min(currFlux - hardFlux, amount);
        float hard = Math.min(hardFlux, amount - soft);
        hardFlux -= hard;
        currFlux -= soft + hard;
    }

    @Override public boolean isOverloaded() { return overloadTime > 0; }
    @Override public boolean isVenting() { return venting; }
    @Override public boolean isOverloadedOrVenting() { return isOverloaded() || venting; }
    @Override public float getOverloadTimeRemaining() { return overloadTime; }
    @Override public float getTimeToVent() { return currFlux / Math.max(1f, 2f * getDissipation() * ship.stats.getVentRateMult().getModifiedValue()); }

    @Override
    public void beginOverloadWithTotalBaseDuration(float duration) {
        overloadTime = duration;
        venting = false;
        if (ship.shield != null) ship.shield.on = false;
    }

    /**
     * Empty in this stub, unlike the game, which shows an overload floating text over the ship.
     */
    @Override public void showOverloadFloatyIfNeeded() { }
    /** The last overload floaty text shown. */
    public String floaty;

    /**
     * This stub only records the text in floaty; it draws nothing and ignores the colour, offset
     * and always flag, unlike the game.
     */
    @Override public void showOverloadFloatyIfNeeded(String text, Color color, float yOffset, boolean always) { floaty = text; }
}
