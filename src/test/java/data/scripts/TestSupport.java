/*
 * Builds the shared starting points for the tests: a Host on the mod folder, a combat engine
 * registered with Global, ships, fleets, dialogs, and a proxy that records calls made on any API
 * interface. engine(), battle() and newGame() each build their own Host. hullMod, fleet, talkTo
 * and rationClerk read from Global or from the sector, so they only work once a host has been
 * built and, for the sector's entities, once a game has been loaded. newGame() is the usual entry
 * point for campaign tests and is used directly in field initializers.
 */
package data.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;
import data.scripts.campaign.ration.AL_RationCenterManager;
import data.scripts.world.systems.Agustin;
import standin.Dialog;
import standin.Entity;
import standin.Fleet;
import standin.FleetMember;
import standin.Host;
import standin.HullModSpec;
import standin.Market;
import standin.Rules;
import standin.Settings;
import standin.Variant;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** Shared test set-up: the stand-in host on this mod folder, and a recorder for API callbacks. */
public final class TestSupport {
    public static Host host() {
        return new Host(new Settings(Settings.defaultModDir()));
    }

    /**
     * An API object that records each call's method name and arguments in calls, answers the
     * methods named in answers (name, value, name, value...), and otherwise returns false, zero,
     * null or another such object.
     */
    @SuppressWarnings("unchecked")
    public static <T> T recorder(Class<T> type, List<Object[]> calls, Object... answers) {
        // A JDK dynamic proxy routes equals, hashCode and toString through this handler as well,
        // so those calls are recorded and answered by the same rules as any API method.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(new Object[]{method.getName(), args});
            // Answers are read as name/value pairs, and the first pair whose name matches wins, so
            // a name listed twice always answers with its earlier value.
            for (int i = 0; i < answers.length; i += 2) {
                if (answers[i].equals(method.getName())) return answers[i + 1];
            }
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            // The proxy unboxes the returned object into the declared primitive, so each type gets
            // a zero boxed as itself: float 0f, int 0, long 0L, and 0d for any other type.
            if (r.isPrimitive() && r != void.class) return r == float.class ? (Object) 0f : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : (Object) 0d;
            // Interface results are new recorders that write to the same calls list but carry no
            // answers, so chained calls such as a().b() are logged in call order; class and void
            // results are null.
            return r.isInterface() ? recorder(r, calls) : null;
        });
    }

    /** An empty stand-in battle on a new host, set as Global's combat engine; no plugins. */
    public static standin.CombatEngine engine() {
        // The Host is dropped at once; only the effects of constructing it are kept.
        host();
        standin.CombatEngine engine = new standin.CombatEngine();
        // Registering the engine lets code that asks Global for the combat engine see this battle.
        Global.setCombatEngine(engine);
        return engine;
    }

    /** A ship of the hull size for the owner at the point, its armor cells emptied so that all damage reaches the hull, in the battle. */
    public static standin.Ship unarmoredShip(standin.CombatEngine engine, ShipAPI.HullSize size, int owner, float x, float y) {
        standin.Ship ship = new standin.Ship("AL_test_" + size, size, owner);
        ship.location.set(x, y);
        // The grid's columns are zeroed in place, so hits on this ship go straight to its hull.
        for (float[] column : ship.armorGrid.grid) Arrays.fill(column, 0f);
        engine.addShip(ship);
        return ship;
    }

    /** The effect that the hull mod's hull_mods.csv row creates. */
    public static BaseHullMod hullMod(String id) {
        // The cast assumes the settings return HullModSpec instances, which the host's settings
        // do.
        return ((HullModSpec) Global.getSettings().getHullModSpec(id)).getEffect();
    }

    /** A battle with no ships on a new host: the mod plugin for the AI picks, and every combat plugin settings.json lists. */
    public static standin.CombatEngine battle() throws Exception {
        Host host = host();
        // The plugin is set before startBattle so that the battle uses it for its AI picks.
        host.plugin = new ApproLightModPluginAlt();
        return host.startBattle(new standin.MissionDefinition());
    }

    /** A new game as the launcher starts one: the host loads the mod (with these other mods enabled) and starts the game. */
    public static Host newGame(String... enabledMods) {
        Host host = host();
        // The mod ids are added before load(), so loading already sees them as enabled.
        host.settings.getEnabledMods().addAll(List.of(enabledMods));
        try {
            host.load();
        } catch (Exception e) {
            // The checked exception is wrapped so that newGame() can be called from field
            // initializers.
            throw new IllegalStateException(e);
        }
        host.newGame();
        return host;
    }

    /** A fleet of the faction with that many AL_mumber_Strike ships, in Agustin. */
    public static Fleet fleet(String factionId, int ships) {
        Fleet fleet = new Fleet(factionId + "_test", factionId);
        addShips(fleet, ships);
        Agustin.getALSystem().addEntity(fleet);
        return fleet;
    }

    /** Adds that many AL_mumber_Strike ships to the fleet (a player's fleet strong enough to win a battle). */
    public static void addShips(Fleet fleet, int ships) {
        for (int i = 0; i < ships; i++) fleet.addFleetMember(new FleetMember(new Variant("AL_mumber_Strike")));
    }

    /** A ship with the antimatter refinery hull mod. */
    public static FleetMember refinery() {
        FleetMember member = new FleetMember(new Variant("AL_mumber_Strike"));
        member.getVariant().addPermaMod("AL_amrefiningfactory");
        return member;
    }

    /** The rules dialog of a comm link call to the person. */
    public static Dialog talkTo(PersonAPI person) {
        // The comm entity carries the person's faction id, and activePerson makes the rules dialog
        // speak as that person.
        Entity link = new Entity("comm", "comm", null, person.getFaction().getId());
        link.activePerson = person;
        return new Dialog(link, new Rules()).open();
    }

    /** The ration center's clerk, added to ApproLight01's comm directory. */
    public static PersonAPI rationClerk(Host host) {
        Market market = (Market) host.sector.getEntityById("ApproLight01").getMarket();
        // The center is added first so the clerk is in the directory; findFirst().get() throws
        // NoSuchElementException if no person has the id AL_rationCenter.
        AL_RationCenterManager.tryAddRationCenterToMarket(market);
        return market.commDirectory.people.stream().filter(p -> p.getId().equals("AL_rationCenter")).findFirst().get();
    }
}
