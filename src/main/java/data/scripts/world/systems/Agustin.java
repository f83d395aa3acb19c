/*
 * Builds the Agustin star system in one pass: a white star, three planets, a station beside
 * ApproLight, a chaos crack with its fleet manager script and a nebula on the same orbit, then two
 * faction markets and hyperspace jump points. The static getters find the system again later
 * through the chaos crack's entity id, so that id links building to lookup.
 */
package data.scripts.world.systems;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.impl.campaign.ids.Factions;

import data.scripts.campaign.AL_ChaosCrackFleetManager;
import data.scripts.utils.AL.Constants;
import data.scripts.world.AL_MarketUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The approlight home system. Entity names come from the "Agustin" strings, keyed by entity id.
 */
public class Agustin {

    /**
     * Serves as the crack's entity id, name key and custom entity type, and as the lookup key in
     * getChaosCrack, so these must stay equal.
     */
    private static final String CHAOS_CRACK_ID = "chaosCrack";

    private static final String INDUSTRY_PLANETARY_SHIELD = "al_planetaryshield";
    private static final String CONDITION_CRYSTAL_HOLE = "crystalholexi";
    private static final String SUBMARKET_SPECIAL_MILITARY = "AL_specialMilitary";
    private static final String TERRAIN_PRIME_NEBULA = "al_primenebulaterrainplugin";
    private static final float PRIME_NEBULA_EXTENT = 1000f;

    public void generate(SectorAPI sector) {
        StarSystemAPI system = sector.createStarSystem(name("Agustin"));
        // Position of the system in hyperspace coordinates.
        system.getLocation().set(-12000f, -9000f);
        PlanetAPI star = system.initStar("agustin", "star_white", 700f, 400f);

        PlanetAPI approLight = system.addPlanet("ApproLight01", star, name("ApproLight01"), "terran", 30f, 160f, 3200f, 120f);
        PlanetAPI julius = system.addPlanet("port_Julius", star, name("port_Julius"), "barren", 150f, 90f, 4800f, 200f);
        system.addPlanet("seker", star, name("seker"), "gas_giant", 270f, 320f, 7500f, 400f);

        SectorEntityToken unos = system.addCustomEntity("AL_unosStation", name("AL_unosStation"), "AL_unosStation", Constants.FACTION_AL);
        // The station orbits ApproLight rather than the star, so it stays beside that planet.
        unos.setCircularOrbit(approLight, 0f, 400f, 30f);

        SectorEntityToken chaosCrack = system.addCustomEntity(CHAOS_CRACK_ID, name(CHAOS_CRACK_ID), CHAOS_CRACK_ID, Factions.NEUTRAL);
        chaosCrack.setCircularOrbit(star, 210f, 5800f, 300f);
        // The fleet manager is attached as a script on the crack entity and is given that entity.
        chaosCrack.addScript(new AL_ChaosCrackFleetManager(chaosCrack));

        // The nebula's extent around the chaos crack, on the crack's orbit.
        system.addTerrain(TERRAIN_PRIME_NEBULA, PRIME_NEBULA_EXTENT).setCircularOrbit(star, 210f, 5800f, 300f);

        // The markets come after all bodies exist, since each attaches to its planet and uses the
        // planet's name as it was localised in addPlanet.
        AL_MarketUtil.addMarketplace(Constants.FACTION_AL, approLight, null, approLight.getName(), 6,
                list(CONDITION_CRYSTAL_HOLE),
                list("open_market", "storage", SUBMARKET_SPECIAL_MILITARY),
                list("population", INDUSTRY_PLANETARY_SHIELD),
                0.3f, false, true);
        // Port Julius gets no conditions of its own here, and it has a black market in place of
        // the special military submarket.
        AL_MarketUtil.addMarketplace(Constants.FACTION_AL, julius, null, julius.getName(), 4,
                list(),
                list("open_market", "black_market", "storage"),
                list("population"),
                0.3f, false, true);

        // Called after every body is added, so the generated jump points can account for all of
        // them.
        system.autogenerateHyperspaceJumpPoints(true, true);
    }

    /**
     * Null when no Agustin system was generated in this sector.
     */
    public static SectorEntityToken getChaosCrack() {
        // Searches the whole sector by id, so it finds the crack without a reference to the
        // system.
        return Global.getSector().getEntityById(CHAOS_CRACK_ID);
    }

    public static StarSystemAPI getALSystem() {
        SectorEntityToken chaosCrack = getChaosCrack();
        // Reached through the crack, so it is null exactly when getChaosCrack returns null.
        return chaosCrack != null ? chaosCrack.getStarSystem() : null;
    }

    private static String name(String id) {
        // The same id serves as entity id and string key, so every named entity needs a matching
        // entry.
        return Constants.agustin_i18n.get(id);
    }

    private static ArrayList<String> list(String... ids) {
        // Wraps the Arrays.asList view in a new ArrayList, which is resizable where the view is
        // fixed-size.
        return new ArrayList<>(Arrays.asList(ids));
    }
}
