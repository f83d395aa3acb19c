/*
 * Keeps up to four immortal light fleets alive around a chaos crack entity and switches its music
 * on and off. The spawn tracker takes its bounds from ModConfig and is forced to elapse at
 * construction. On each elapsed interval, advance drops dead, empty or expired fleets from the
 * list and then spawns one new fleet if the list is under the cap. Each new fleet gets an
 * IL_FleetAI tied to the origin. Despawn events remove entries as well, and configureXStream gives
 * the saved fields short aliases.
 */
package data.scripts.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BaseCampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.thoughtworks.xstream.XStream;

import data.scripts.campaign.il.IL_FleetAI;
import data.scripts.campaign.il.IL_FleetFactory;
import data.scripts.utils.AL.Constants;
import data.scripts.utils.AL.ModConfig;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class AL_ChaosCrackFleetManager extends BaseCampaignEventListener implements EveryFrameScript {
    private final SectorEntityToken origin;
    private final IntervalUtil tracker;
    private final List<ExistentFleetData> aliveFleets;

    /**
     * Each name key is added with the same default weight, so each is picked about equally often.
     */
    private static final WeightedRandomPicker<String> FLEET_NAME_KEYS = new WeightedRandomPicker<>();
    private static final int MAX_FLEETS_NUMBER = 4;

    static {
        FLEET_NAME_KEYS.add("chaosDisputer");
        FLEET_NAME_KEYS.add("holyAvenger");
        FLEET_NAME_KEYS.add("deepDevotion");
        FLEET_NAME_KEYS.add("mindContender");
    }

    public AL_ChaosCrackFleetManager(SectorEntityToken chaosCrack) {
        super(true);
        aliveFleets = new LinkedList<>();
        origin = chaosCrack;
        tracker = new IntervalUtil(ModConfig.getIL_spawnMinInterval(), ModConfig.getIL_spawnMaxInterval());
        // Forcing the interval lets the first check after construction spawn a fleet instead of
        // waiting a full interval.
        tracker.forceIntervalElapsed();
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public boolean runWhilePaused() {
        return false;
    }

    @Override
    public void advance(float amount) {
        // Music is checked every frame, outside the spawn interval.
        checkMusic();

        float daysAdvanced = Global.getSector().getClock().convertToDays(amount);
        tracker.advance(daysAdvanced);
        if (tracker.intervalElapsed()) {
            ListIterator<ExistentFleetData> iterator = aliveFleets.listIterator();
            while (iterator.hasNext()) {
                CampaignFleetAPI existentFleet = iterator.next().fleet;
                if (!existentFleet.isAlive() || existentFleet.isEmpty() || existentFleet.isExpired()) {
                    iterator.remove();
                }
            }

            // At most one fleet spawns per interval, so refilling from zero takes four intervals.
            if (aliveFleets.size() < MAX_FLEETS_NUMBER) {
                CampaignFleetAPI fleet = IL_FleetFactory.generateImmortalLightFleet(getRandomILFleetName(), 1.2f);
                // The spawn point is a random offset within 30 units of the origin.
                Vector2f loc = MathUtils.getRandomPointInCircle(null, 30f);
                origin.getContainingLocation().spawnFleet(origin, loc.x, loc.y, fleet);
                fleet.addScript(new IL_FleetAI(fleet, origin));
                ExistentFleetData data = new ExistentFleetData(fleet);
                data.source = origin;
                aliveFleets.add(data);
            }
        }
    }

    private void checkMusic() {
        String musicId = Global.getSoundPlayer().getCurrentMusicId();
        if (origin.getContainingLocation().isCurrentLocation()) {
            // The flag expires after one day, so the distance check runs at most once a day while
            // the player is in this location.
            if (!origin.getMemoryWithoutUpdate().contains("$mem_AL_chaosrift_music_flag")) {
                origin.getMemoryWithoutUpdate().set("$mem_AL_chaosrift_music_flag", true, 1f);
                float distance = MathUtils.getDistance(Global.getSector().getPlayerFleet().getLocation(), origin.getLocation());
                // The music starts under 7000 units and stops over 8500; between the two it is
                // left alone, so it does not flip back and forth near a single threshold.
                if (distance < 7000) {
                    if (!musicId.contentEquals("ApproLight_bg_chaosrift.ogg"))
                        Global.getSoundPlayer().playCustomMusic(1, 1, "ApproLight_chaosrift_music", true);
                } else if (distance > 8500) {
                    if (musicId.contentEquals("ApproLight_bg_chaosrift.ogg"))
                        Global.getSoundPlayer().playCustomMusic(1, 1, null);
                }
            }
        } else {
            // When the player is in another location, the rift track is stopped if it is playing.
            if (musicId.contentEquals("ApproLight_bg_chaosrift.ogg"))
                Global.getSoundPlayer().playCustomMusic(1, 1, null);
        }
    }

    public static String getRandomILFleetName() {
        // The picked key gets the ilname_ prefix before the i18n lookup.
        return Constants.fleet_i18n.get("ilname_" + FLEET_NAME_KEYS.pick());
    }

    public static void configureXStream(XStream x) {
        x.alias("AL_CCF_M", AL_ChaosCrackFleetManager.class);
        // Short aliases are used in the save data, so renaming these fields means updating the
        // aliases too.
        x.aliasAttribute(AL_ChaosCrackFleetManager.class, "aliveFleets", "fts");
        x.aliasAttribute(AL_ChaosCrackFleetManager.class, "origin", "og");
        x.aliasAttribute(AL_ChaosCrackFleetManager.class, "tracker", "tk");
    }

    @Override
    public void reportFleetDespawned(CampaignFleetAPI fleet, CampaignEventListener.FleetDespawnReason reason, Object param) {
        ListIterator<ExistentFleetData> iterator = aliveFleets.listIterator();
        while (iterator.hasNext()) {
            // Fleets are matched by reference, and only the first matching entry is removed.
            if (iterator.next().fleet == fleet) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Pairs a spawned fleet with the entity it came from; advance sets source after construction.
     */
    public static final class ExistentFleetData {
        public CampaignFleetAPI fleet;
        public SectorEntityToken source;

        public ExistentFleetData(CampaignFleetAPI fleet) {
            this.fleet = fleet;
        }
    }
}
