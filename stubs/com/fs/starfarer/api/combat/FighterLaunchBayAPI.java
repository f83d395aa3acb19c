// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.combat;

public interface FighterLaunchBayAPI {
    FighterWingAPI getWing();

    void setExtraDeployments(int extraDeployments);

    void setExtraDeploymentLimit(int extraDeploymentLimit);

    void setExtraDuration(float extraDuration);
}
