/*
 * Tracks the player's running donation total to the foundation and turns it into an access tier
 * that gates which content can be reached. A single instance is kept in the sector's persistent
 * data under MANAGER_KEY and fetched through getInstance. donate adds to the total and recomputes
 * the tier, and isAccessible compares tiers by their declaration order.
 */
package data.scripts.campaign.unos;

import com.fs.starfarer.api.Global;

/**
 * Mainly for control which of foundation's content player can reach.
 */
public class AL_FoundationManager {

    public static final String MANAGER_KEY = "AL_FoundationManager";

    private float donationFromPlayer = 0f;
    private AccessLevel accessLevel = AccessLevel.NONE;

    public AL_FoundationManager getInstance() {
        AL_FoundationManager manager = (AL_FoundationManager) Global.getSector().getPersistentData().get(MANAGER_KEY);
        if (manager == null) {
            manager = new AL_FoundationManager();
            Global.getSector().getPersistentData().put(MANAGER_KEY, manager);
        }

        return manager;
    }

    public void donate(float amount) {
        donationFromPlayer += amount;
        AccessLevel newAccessLevel = AccessLevel.NONE;
        for(AccessLevel accessLevel : AccessLevel.values()) {
            // The test is strict and the loop keeps the highest threshold passed, so a total of
            // exactly 500000 stays NONE, 500001 gives GAMMA and 2500000 gives BETA. The tier is
            // rebuilt from NONE on every call, so a negative amount can lower it.
            if(this.donationFromPlayer > accessLevel.leastDonation &&
                    newAccessLevel.leastDonation < accessLevel.leastDonation) {
                newAccessLevel = accessLevel;
            }
        }

        if(newAccessLevel != accessLevel) {
            accessLevel = newAccessLevel;
        }
    }

    public boolean isAccessible(AccessLevel accessLevel) {
        return this.accessLevel.ordinal() >= accessLevel.ordinal();
    }
    public AccessLevel getAccessLevel() {
        return this.accessLevel;
    }

    public enum AccessLevel {
        NONE(0f),
        GAMMA(500000f),
        BETA(2000000f),
        ALPHA(10000000f),;
        AccessLevel(float leastDonation){
            this.leastDonation = leastDonation;
        }
        float leastDonation;
    }
}
