// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

import java.awt.Color;

public interface FluxTrackerAPI {
    float getCurrFlux();

    float getHardFlux();

    float getMaxFlux();

    float getFluxLevel();

    boolean increaseFlux(float amount, boolean hardFlux);

    void decreaseFlux(float amount);

    boolean isOverloaded();

    boolean isVenting();

    boolean isOverloadedOrVenting();

    float getOverloadTimeRemaining();

    float getTimeToVent();

    void beginOverloadWithTotalBaseDuration(float duration);

    void showOverloadFloatyIfNeeded();

    void showOverloadFloatyIfNeeded(String text, Color color, float yOffset, boolean always);
}
