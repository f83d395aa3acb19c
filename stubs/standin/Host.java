// Stand-in for the game engine's launcher: does the host's part of loading and starting the mod, and no more.
package standin;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.intel.bar.events.BarEventManager;
import org.json.JSONObject;

import java.io.PrintStream;

public class Host {
    public static final float FRAME = 0.1f;
    public static final String PLAYER_FACTION = "player";

    public final Settings settings;
    public final Sector sector = new Sector();
    public BaseModPlugin plugin;

    public Host(Settings settings) {
        this.settings = settings;
        Global.setSettings(settings);
        Global.setSector(sector);
        Global.setFactory(new Factory());
        Global.setSoundPlayer(new SoundPlayer());
        sector.playerFleet = new Fleet("player_fleet", PLAYER_FACTION);
        sector.playerPerson = sector.playerFleet.getCommander();
        sector.playerFaction = sector.getFaction(PLAYER_FACTION);
        sector.campaignUI = new CampaignUI();
    }

    /** Reads mod_info.json, enables the mod and its dependencies, creates the plugin it names and calls onApplicationLoad. */
    public BaseModPlugin load() throws Exception {
        JSONObject info = settings.loadJSON("mod_info.json");
        settings.getEnabledMods().add(info.getString("id"));
        plugin = (BaseModPlugin) Class.forName(info.getString("modPlugin")).getDeclaredConstructor().newInstance();
        plugin.onApplicationLoad();
        return plugin;
    }

    public void newGame() {
        plugin.onNewGame();
        plugin.onNewGameAfterEconomyLoad();
        plugin.onGameLoad(true);
    }

    /** What the host does when a save is loaded: drops what is not saved, then calls onGameLoad(false). */
    public void loadGame() {
        sector.transientScripts.clear();
        sector.transientListeners.clear();
        sector.plugins.removeIf(CampaignPlugin::isTransient);
        plugin.onGameLoad(false);
    }

    public void advanceDays(float days) {
        int frames = Math.round(days * Clock.SECONDS_PER_DAY / FRAME);
        for (int i = 0; i < frames; i++) sector.advance(FRAME);
    }

    public void print(PrintStream out) {
        out.println("Day " + Math.round(sector.getClock().getElapsedDays()));
        for (StarSystemAPI system : sector.starSystems) {
            out.println("star system: " + system.getName());
            for (SectorEntityToken entity : system.getAllEntities()) {
                out.println("  entity: " + entity.getId() + " (" + entity.getName() + ", " + ((Entity) entity).factionId + ")"
                        + (entity instanceof Fleet fleet ? " ships " + fleet.members.stream().map(FleetMemberAPI::getHullId).toList() : ""));
                for (EveryFrameScript script : ((Entity) entity).scripts) out.println("    script: " + script.getClass().getName());
            }
        }
        for (MarketAPI market : sector.getEconomy().getMarketsCopy()) {
            Market m = (Market) market;
            out.println("market: " + m.id + " " + m.factionId + " size " + m.size + " conditions " + m.conditions + " industries " + m.industries
                    + " submarkets " + m.submarkets.keySet() + " comm directory " + m.commDirectory.people.stream().map(PersonAPI::getId).toList());
        }
        for (EveryFrameScript script : sector.scripts) out.println("script: " + script.getClass().getName());
        for (EveryFrameScript script : sector.transientScripts) out.println("transient script: " + script.getClass().getName());
        for (CampaignEventListener listener : sector.getAllListeners()) out.println("listener: " + listener.getClass().getName());
        for (CampaignPlugin campaignPlugin : sector.plugins) out.println("campaign plugin: " + campaignPlugin.getClass().getName());
        for (Object creator : BarEventManager.getInstance().getCreators()) out.println("bar event creator: " + creator.getClass().getName());
        for (IntelInfoPlugin intel : ((IntelManager) sector.getIntelManager()).intel) out.println("intel: " + intel.getClass().getName());
        for (String key : sector.persistentData.keySet()) out.println("persistent data: " + key);
    }

    /** Usage: Host [days] — starts a new game with the mod and advances the sector that many days (default 30). */
    public static void main(String[] args) throws Exception {
        Host host = new Host(new Settings(Settings.defaultModDir()));
        host.load();
        System.out.println("Loaded " + host.plugin.getClass().getName());
        host.newGame();
        host.advanceDays(args.length > 0 ? Float.parseFloat(args[0]) : 30f);
        host.print(System.out);
    }
}
