// Stand-in for the game engine's campaign clock.
package standin;

import com.fs.starfarer.api.campaign.CampaignClockAPI;

public class Clock implements CampaignClockAPI {
    public static final float SECONDS_PER_DAY = 10f;

    private float elapsedDays = 0f;

    public void advance(float seconds) {
        elapsedDays += convertToDays(seconds);
    }

    public float getElapsedDays() {
        return elapsedDays;
    }

    @Override
    public float convertToDays(float realSeconds) {
        return realSeconds / SECONDS_PER_DAY;
    }
}
