// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

public interface CampaignClockAPI {
    float convertToDays(float realSeconds);

    float convertToSeconds(float days);

    int getCycle();

    int getMonth();

    int getDay();

    float getSecondsPerDay();
}
