// Stand-in for the game engine's campaign clock.
package standin;

import com.fs.starfarer.api.campaign.CampaignClockAPI;

public class Clock implements CampaignClockAPI {
    public static final float SECONDS_PER_DAY = 10f;
    /** The game starts on day 1 of month 1 of this cycle; months have 30 days. */
    public static final int START_CYCLE = 206;
    public static final int DAYS_PER_MONTH = 30, MONTHS_PER_CYCLE = 12;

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

    @Override
    public float convertToSeconds(float days) {
        return days * SECONDS_PER_DAY;
    }

    @Override
    public float getSecondsPerDay() {
        return SECONDS_PER_DAY;
    }

    @Override
    public int getCycle() {
        return START_CYCLE + (int) elapsedDays / (DAYS_PER_MONTH * MONTHS_PER_CYCLE);
    }

    @Override
    public int getMonth() {
        return 1 + (int) elapsedDays / DAYS_PER_MONTH % MONTHS_PER_CYCLE;
    }

    @Override
    public int getDay() {
        return 1 + (int) elapsedDays % DAYS_PER_MONTH;
    }
}
