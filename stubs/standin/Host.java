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
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.mission.FleetSide;
import com.fs.starfarer.api.mission.MissionDefinitionPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class Host {
    public static final float FRAME = 0.1f;
    public static final String PLAYER_FACTION = "player";
    /** Where a mission's ships start: the sides this far from the centre line, the ships of a side this far apart. */
    public static final float BATTLE_DISTANCE = 1500f, BATTLE_SPACING = 400f;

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

    /** The host's own sector comes first, then the mod's part. */
    public void newGame() {
        makeSector();
        plugin.onNewGame();
        plugin.onNewGameAfterEconomyLoad();
        plugin.onGameLoad(true);
    }

    /**
     * A plain stand-in of the host's own sector: a ruins-themed and a remote star system with a planet and no market, and a
     * populated one with an independent market, a pirate market with a black market and, when that mod is enabled, a
     * Diable Avionics market.
     */
    void makeSector() {
        system("Ruins", 16000f, 6000f, "barren").tags.add("theme_ruins");
        system("Remote", -30000f, 0f, "frozen");
        StarSystem core = system("Core", 3000f, -2000f, null);
        market(core, "independent", 0f);
        market(core, "pirates", 120f, "black_market");
        if (settings.getEnabledMods().contains("diableavionics")) market(core, "diableavionics", 240f);
    }

    private StarSystem system(String name, float x, float y, String planetType) {
        StarSystem system = (StarSystem) sector.createStarSystem(name);
        system.location.set(x, y);
        system.initStar(name.toLowerCase() + "_star", "star_yellow", 500f, 300f);
        if (planetType != null) system.addPlanet(name.toLowerCase() + "_planet", system.star, name + " I", planetType, 0f, 100f, 2500f, 100f);
        return system;
    }

    private void market(StarSystem system, String factionId, float angle, String... submarkets) {
        Planet planet = (Planet) system.addPlanet(factionId + "_planet", system.star, factionId + " world", "terran", angle, 150f, 3000f, 100f);
        Market market = new Market(planet.id + "_market", planet.name, 5);
        market.factionId = planet.factionId = factionId;
        market.primaryEntity = planet;
        planet.market = market;
        for (String id : submarkets) market.addSubmarket(id);
        sector.economy.addMarket(market, false);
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

    /** The mission's definition, from the MissionDefinition class in the folder of its row in data/missions/mission_list.csv. */
    public MissionDefinition defineMission(String id) throws Exception {
        JSONArray rows = settings.getMergedSpreadsheetDataForMod("mission", "data/missions/mission_list.csv", "ApproLight");
        boolean listed = false;
        for (int i = 0; i < rows.length(); i++) listed |= id.equals(rows.getJSONObject(i).getString("mission"));
        if (!listed) throw new IllegalArgumentException("No mission " + id + " in data/missions/mission_list.csv");
        MissionDefinition mission = new MissionDefinition();
        ((MissionDefinitionPlugin) Class.forName("data.missions." + id + ".MissionDefinition").getDeclaredConstructor().newInstance())
                .defineMission(mission);
        return mission;
    }

    /**
     * The battle the mission defines, on the stand-in combat engine (set in Global): each side's ships in a line facing the other
     * (player side owner 0 at y -1500, enemy owner 1 at y 1500), the player's flagship as player ship, the mod plugin for missile
     * AIs, and every combat plugin data/config/settings.json lists, added (and so init) in the order of their ids.
     */
    public CombatEngine startBattle(MissionDefinition mission) throws Exception {
        CombatEngine engine = new CombatEngine();
        Global.setCombatEngine(engine);
        engine.modPlugin = plugin;
        for (Map.Entry<FleetSide, MissionDefinition.Side> entry : mission.fleets.entrySet()) {
            int owner = entry.getKey() == FleetSide.PLAYER ? 0 : 1;
            List<MissionDefinition.Member> members = entry.getValue().members;
            for (int i = 0; i < members.size(); i++) {
                MissionDefinition.Member member = members.get(i);
                Ship ship = new Ship(member.variantId, null, owner);
                ship.fleetMember.shipName = member.name != null ? member.name : entry.getValue().shipNamePrefix + " " + (i + 1);
                ship.fleetMember.flagship = member.flagship;
                ship.location.set((i - (members.size() - 1) / 2f) * BATTLE_SPACING, owner == 0 ? -BATTLE_DISTANCE : BATTLE_DISTANCE);
                ship.facing = owner == 0 ? 90f : 270f;
                engine.addShip(ship);
                if (owner == 0 && (engine.playerShip == null || member.flagship)) engine.playerShip = ship;
            }
        }
        JSONObject plugins = settings.settingsJson().getJSONObject("plugins");
        for (String id : new TreeSet<>(plugins.keySet())) {
            Object combatPlugin = settings.getPlugin(id);
            if (combatPlugin instanceof EveryFrameCombatPlugin) engine.addPlugin((EveryFrameCombatPlugin) combatPlugin);
        }
        return engine;
    }

    public static void printMission(String id, MissionDefinition mission, PrintStream out) throws Exception {
        out.println("mission " + id + ": " + Global.getSettings().loadJSON("data/missions/" + id + "/descriptor.json").optString("title"));
        for (Map.Entry<FleetSide, MissionDefinition.Side> entry : mission.fleets.entrySet()) {
            MissionDefinition.Side side = entry.getValue();
            out.println(entry.getKey() + " fleet \"" + side.tagline + "\" (prefix " + side.shipNamePrefix + ", " + side.goal
                    + (side.useDefaultAI ? ", default AI" : "") + ", command rating " + side.commandRating + "): " + side.members);
        }
        for (String item : mission.briefing) out.println("briefing: " + item);
        for (String name : mission.defeatOnShipLoss) out.println("defeat on loss of: " + name);
        if (mission.map != null) out.println("map: x " + mission.map[0] + " to " + mission.map[1] + ", y " + mission.map[2] + " to " + mission.map[3]);
        for (List<MissionDefinition.MapItem> items : List.of(mission.objectives, mission.nebulae, mission.asteroidFields, mission.planets)) {
            for (MissionDefinition.MapItem item : items) out.println("  " + item);
        }
    }

    /** What the battle holds and what the combat plugins keep in the engine's custom data. */
    public static void printBattle(CombatEngine engine, PrintStream out) {
        out.println("after " + Math.round(engine.getTotalElapsedTime(false)) + " s: " + engine.ships.stream().filter(ShipAPI::isAlive).count()
                + " ships alive, " + engine.ships.stream().filter(ShipAPI::isHulk).count() + " hulks, " + engine.projectiles.size()
                + " projectiles, " + engine.missiles.size() + " missiles, " + engine.beams.size() + " beams, " + engine.empArcs.size()
                + " EMP arcs, " + engine.explosions.size() + " explosions, " + engine.particles + " particles");
        for (EveryFrameCombatPlugin combatPlugin : engine.plugins) out.println("combat plugin: " + combatPlugin.getClass().getName());
        for (Object renderer : engine.renderers) out.println("layered renderer: " + renderer.getClass().getName());
        for (Map.Entry<String, Object> data : new TreeMap<>(engine.customData).entrySet()) {
            out.println("custom data: " + data.getKey() + " = " + describe(data.getValue()));
        }
        for (String status : engine.statuses.values()) out.println("player ship status: " + status);
    }

    /** A list or map by its size; another object by its class and the sizes of the lists and maps it holds. */
    private static String describe(Object value) {
        if (value instanceof Collection<?> c) return c.size() + " entries";
        if (value instanceof Map<?, ?> m) return m.size() + " entries";
        StringBuilder text = new StringBuilder(value.getClass().getSimpleName());
        for (Field field : value.getClass().getDeclaredFields()) {
            if (!Collection.class.isAssignableFrom(field.getType()) && !Map.class.isAssignableFrom(field.getType())) continue;
            try {
                field.setAccessible(true);
                text.append(", ").append(field.getName()).append(' ').append(describe(field.get(value)));
            } catch (ReflectiveOperationException | RuntimeException e) {
                text.append(", ").append(field.getName()).append(" ?");
            }
        }
        return text.toString();
    }

    /**
     * Usage: Host [days] — starts a new game with the mod and advances the sector that many days (default 30);
     * Host mission <id> [seconds] — defines the mission and fights its battle with the combat plugins for that many seconds (default 10).
     */
    public static void main(String[] args) throws Exception {
        Host host = new Host(new Settings(Settings.defaultModDir()));
        host.load();
        System.out.println("Loaded " + host.plugin.getClass().getName());
        if (args.length > 1 && args[0].equals("mission")) {
            MissionDefinition mission = host.defineMission(args[1]);
            printMission(args[1], mission, System.out);
            CombatEngine engine = host.startBattle(mission);
            engine.advanceSeconds(args.length > 2 ? Float.parseFloat(args[2]) : 10f);
            printBattle(engine, System.out);
            return;
        }
        host.newGame();
        host.advanceDays(args.length > 0 ? Float.parseFloat(args[0]) : 30f);
        host.print(System.out);
    }
}
