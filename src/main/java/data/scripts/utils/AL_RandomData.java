/*
 * Keeps named random seeds in the sector's persistent data so they are saved with the game and
 * reproduce the same values after reload. getInstance creates and stores the single holder the
 * first time it is requested, and getSeed creates a seed on the first use of a name.
 * getMonthRandom builds a generator that is identical for every call within one campaign month.
 */
package data.scripts.utils;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignClockAPI;
import com.fs.starfarer.api.util.Misc;
import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AL_RandomData {

    private static final String SECTOR_KEY = "AL_rnd";

    private Map<String, Long> randomSeeds = new HashMap<>();

    public static AL_RandomData getInstance() {
        if (Global.getSector().getPersistentData().containsKey(SECTOR_KEY)) {
            return (AL_RandomData) Global.getSector().getPersistentData().get(SECTOR_KEY);
        } else {
            AL_RandomData inst = new AL_RandomData();
            Global.getSector().getPersistentData().put(SECTOR_KEY, inst);
            return inst;
        }
    }

    /**
     * Load all the seeds you want here
     */
    public static void load() {
        AL_RandomData randomData = AL_RandomData.getInstance();
        randomData.addSeed("lockBox");
        randomData.addSeed("AL_uniSeed");
    }

    public static long getSeed(String name) {
        AL_RandomData randomData = AL_RandomData.getInstance();
        if (!randomData.randomSeeds.containsKey(name)) {
            long seed = Misc.genRandomSeed();
            randomData.randomSeeds.put(name, seed);
            return seed;
        }
        return randomData.randomSeeds.get(name);
    }

    private void addSeed(String name) {
        if (!randomSeeds.containsKey(name)) randomSeeds.put(name, Misc.genRandomSeed());
    }

    public static Random getMonthRandom() {
        CampaignClockAPI clock = Global.getSector().getClock();
        // For universal seed S in cycle 206, month 3, the seed is S + 453200 + 13188 = S + 466388.
        // The long multipliers keep the sum in long arithmetic.
        return new Random(AL_RandomData.getSeed("AL_uniSeed") + clock.getCycle() * 2200L + clock.getMonth() * 4396L);
    }

    public static void configureXStream(XStream stream) {
        stream.alias("AL_rnd_data", AL_RandomData.class);
        // Shortens the class and field names written into the save's XML.
        stream.aliasAttribute(AL_RandomData.class, "randomSeeds", "seeds");
    }
}
