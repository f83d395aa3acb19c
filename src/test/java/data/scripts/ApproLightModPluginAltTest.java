/*
 * Checks the mod plugin's startup work through the host. Loading must pick this plugin, and
 * starting and then loading a game must register each campaign script, listener, bar event creator
 * and intel the expected number of times. The plugin must hand out the mod's own AI only for its
 * own weapon and missile ids. A last test scans every Java source file for sprite names and checks
 * that each resolves to an image the settings know, then checks the names the code builds at
 * runtime.
 */
package data.scripts;

import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.campaign.intel.bar.events.BarEventManager;
import data.scripts.campaign.AL_CampaignManager;
import data.scripts.campaign.AL_CampaignPlugin;
import data.scripts.campaign.AL_FleetManager;
import data.scripts.campaign.AL_OriginemCloneManager;
import data.scripts.campaign.AL_OriginemManager;
import data.scripts.campaign.boc.BC_FactionManager;
import data.scripts.campaign.events.bars.AL_LaplaceBarEvent2Creator;
import data.scripts.campaign.events.bars.AL_LaplaceBarEventCreator;
import data.scripts.campaign.events.bars.AL_LockBoxBarEventCreator;
import data.scripts.campaign.intel.AL_CluesIntel;
import data.scripts.campaign.ration.AL_RationCardData;
import data.scripts.utils.AL.visual.SpriteUtils;
import data.scripts.weapons.ai.AL_DeityGunAI;
import data.scripts.weapons.ai.AL_MissileAI;
import org.junit.Test;
import standin.Host;
import standin.IntelManager;
import standin.Sector;
import standin.Settings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

public class ApproLightModPluginAltTest {

    @Test
    public void hostLoadsThePluginNamedInModInfo() throws Exception {
        Host host = TestSupport.host();
        host.load();
        assertTrue(host.plugin instanceof ApproLightModPluginAlt);
    }

    @Test
    public void eachLoadRegistersEveryJobOnce() {
        Host host = TestSupport.newGame();
        assertRegisteredOnce(host);
        // Loading after the new game must not add a second copy of any job, so the same count is
        // checked again.
        host.loadGame();
        assertRegisteredOnce(host);
    }

    private static void assertRegisteredOnce(Host host) {
        Sector sector = host.sector;
        // Every place a job can be registered is pooled into one list, so a duplicate anywhere
        // fails the count.
        List<Object> all = new ArrayList<>(sector.scripts);
        all.addAll(sector.getAllListeners());
        all.addAll(sector.plugins);
        all.addAll(BarEventManager.getInstance().getCreators());
        all.addAll(((IntelManager) sector.getIntelManager()).intel);
        for (Class<?> c : List.of(AL_CampaignPlugin.class, AL_CampaignManager.class, AL_FleetManager.class, AL_OriginemManager.class,
                BC_FactionManager.class, AL_OriginemCloneManager.class, AL_LaplaceBarEventCreator.class,
                AL_LaplaceBarEvent2Creator.class, AL_LockBoxBarEventCreator.class, AL_CluesIntel.class)) {
            // AL_CampaignManager is both a script and the listener it registers.
            long expected = c == AL_CampaignManager.class ? 2 : 1;
            // isInstance also counts subclasses of each listed class.
            assertEquals(c.getName(), expected, all.stream().filter(c::isInstance).count());
        }
    }

    @Test
    public void pluginPicksTheModsAIsForItsWeaponAndMissiles() {
        ApproLightModPluginAlt plugin = new ApproLightModPluginAlt();
        List<Object[]> calls = new ArrayList<>();
        WeaponAPI deityGun = TestSupport.recorder(WeaponAPI.class, calls, "getId", "AL_deitygun");
        WeaponAPI other = TestSupport.recorder(WeaponAPI.class, calls, "getId", "AL_chopfire");
        assertTrue(plugin.pickWeaponAutofireAI(deityGun).plugin instanceof AL_DeityGunAI);
        // A null answer leaves the weapon to the host's default autofire AI.
        assertNull(plugin.pickWeaponAutofireAI(other));

        // The launcher has a live ship target, which the missile takes.
        ShipAPI launcher = TestSupport.recorder(ShipAPI.class, calls);
        MissileAPI thunder = TestSupport.recorder(MissileAPI.class, calls, "getProjectileSpecId", "AL_thunder_mrm");
        MissileAPI mote = TestSupport.recorder(MissileAPI.class, calls, "getProjectileSpecId", "AL_mana_motelauncher");
        AL_MissileAI ai = (AL_MissileAI) plugin.pickMissileAI(thunder, launcher).plugin;
        assertNotNull(ai.getTarget());
        // Only AL_thunder_mrm gets AL_MissileAI; the mote launcher gets null and so keeps the
        // host's default.
        assertNull(plugin.pickMissileAI(mote, launcher));
    }

    /**
     * Every sprite the mod's code names, by category and id (directly, through SpriteUtils, or as a
     * portrait id) or by path, is one the host gives: an image of the mod folder or the host's own.
     */
    @Test
    public void everySpriteTheModNamesResolves() throws Exception {
        Host host = TestSupport.newGame();
        Settings settings = host.settings;
        // Groups 1 and 2 take a category and an id literal from the four call forms, with the
        // lookahead skipping ids that are joined with + to more text. Groups 3 and 4 take an Fx or
        // Preload getter with a single id. Group 5 takes a quoted portraits_ id, and group 6 a
        // literal graphics path ending in png or jpg.
        Pattern named = Pattern.compile("(?:getSprite|getSpriteName|showImagePortion|InteractionDialogImageVisual)\\(\\s*\"(\\w+)\",\\s*\"(\\w+)\"(?!\\s*\\+)"
                + "|get(Fx|Preload)Sprite(?:Name)?\\(\"(\\w+)\"\\)|\"(portraits_\\w+)\"|\"(graphics/[^\"]+\\.(?:png|jpg))\"");
        List<String> missing = new ArrayList<>();
        List<Path> files;
        try (var walk = Files.walk(Path.of("src/main/java"))) {
            files = walk.filter(p -> p.toString().endsWith(".java")).toList();
        }
        for (Path file : files) {
            // The two concatenated constants are replaced by their values, AL_ and AL_chainedmod,
            // so ids built from them become plain literals the pattern can match.
            String code = Files.readString(file).replace("\" + AL_PREFIX + \"", "AL_").replace("\" + OUTSET_MOD_CHAIN_ID + \"", "AL_chainedmod");
            for (Matcher m = named.matcher(code); m.find(); ) {
                // A path is checked as it stands; the other forms are turned into a sprite name
                // through settings, with Fx mapped to the fx category and Preload to
                // AL_preloadIcon.
                String name = m.group(6) != null ? m.group(6) : m.group(5) != null ? settings.getSpriteName("portraits", m.group(5))
                        : m.group(4) != null ? settings.getSpriteName(m.group(3).equals("Fx") ? "fx" : "AL_preloadIcon", m.group(4))
                        : settings.getSpriteName(m.group(1), m.group(2));
                if (!settings.hasImage(name)) missing.add(file.getFileName() + ": " + m.group());
            }
        }
        // Misses are gathered before the single assertion, so a failure lists all of them at once.
        assertEquals(List.of(), missing);

        // The names the code builds: the trails, and the ration card of each level.
        SpriteUtils.getSmoothTrailSprite();
        SpriteUtils.getZappyTrailSprite();
        SpriteUtils.getZappy2TrailSprite();
        for (int level = 1; level <= 5; level++) {
            // Each pass refreshes the card level and checks its sprite, then raises the
            // relationship by 0.2, so five passes cover the card at five increasing relationship
            // values.
            AL_RationCardData.getCurCardData().refreshLevel();
            assertTrue(settings.hasImage(AL_RationCardData.getCurCardData().getCardSpriteName()));
            AL_OriginemManager.getOriginem().getRelToPlayer().adjustRelationship(0.2f, null);
        }
    }
}
