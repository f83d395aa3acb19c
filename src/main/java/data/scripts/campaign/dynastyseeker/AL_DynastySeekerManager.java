/*
 * Holds the seeker state for one save: the seeker person, the trade offers and the intel.
 * getInstance() creates it on first use and stores it in the sector's persistent data, so the same
 * object lasts across saves. checkAndCreateIntel() creates the intel at most once per instance.
 * Trading raises the player's relation with the seeker, and that relation, clamped at zero, is the
 * privilege used to weight offers.
 */
package data.scripts.campaign.dynastyseeker;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;

import data.scripts.utils.AL.string.I18nUtils;

import java.util.Map;

/**
 * use getInstance() to get the instance stored in the sector's persistent data
 */
public class AL_DynastySeekerManager {

    private static final String SECTOR_KEY = "AL_dsm";
    public static final I18nUtils.I18nSection i18n = new I18nUtils.I18nSection("AL_dynastySeeker", "seeker");


    private PersonAPI seeker;
    private AL_DynastySeekerTradeData tradeData;

    /**
     * Stays null until checkAndCreateIntel() runs; isIntelCreated() tests it.
     */
    private AL_DynastySeekerIntel intel;

    public AL_DynastySeekerManager() {
        this.seeker = Global.getSector().getImportantPeople().getPerson("AL_ip_dynastySeeker");
        this.tradeData = new AL_DynastySeekerTradeData();
    }

    /**
     * Returns the stored instance if the key exists; otherwise it creates one and stores it.
     */
    public static AL_DynastySeekerManager getInstance() {
        Map<String, Object> sectorData = Global.getSector().getPersistentData();
        if (sectorData.containsKey(SECTOR_KEY)) {
            return (AL_DynastySeekerManager) sectorData.get(SECTOR_KEY);
        } else {
            AL_DynastySeekerManager data = new AL_DynastySeekerManager();
            sectorData.put(SECTOR_KEY, data);
            return data;
        }
    }

    public static void checkAndCreateIntel() {
        AL_DynastySeekerManager manager = getInstance();
        if (!manager.isIntelCreated()) {
            manager.intel = new AL_DynastySeekerIntel();
        }
    }

    public boolean isIntelCreated() {
        return intel != null;
    }

    public PersonAPI getSeekerPerson() {
        return seeker;
    }

    public static boolean isPersonSeeker(PersonAPI person) {
        MemoryAPI memoryAPI = person.getMemoryWithoutUpdate();
        // Checks for the flag in the person's memory, so any person with that key counts as the
        // seeker.
        return memoryAPI.contains("$AL_dynastySeeker");
    }

    public void increaseRelationShipWithSeeker() {
        if (this.seeker == null) return;
        // Each completed trade adds 0.05 to the relation.
        this.seeker.getRelToPlayer().adjustRelationship(0.05f, null);
    }

    public float getPrivilege() {
        // A negative relation counts as zero privilege, and a missing seeker also gives zero.
        return seeker != null ? Math.max(0, seeker.getRelToPlayer().getRel()) : 0;
    }

    public AL_DynastySeekerTradeData getTradeData() {
        return tradeData;
    }
}
