// Stand-in for the game engine's settings: reads the mod's own files from the mod folder.
package standin;

import com.fs.starfarer.api.ModManagerAPI;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.characters.SkillSpecAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.impl.campaign.missions.hub.HubMission;
import com.fs.starfarer.api.loading.AbilitySpecAPI;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.loading.PersonMissionSpec;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.plugins.OfficerLevelupPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Settings implements SettingsAPI {
    /** Libraries whose stand-ins do their work here; GraphicsLib's shaders need a display, so it is not one. */
    public static final List<String> STANDIN_MODS = Arrays.asList("lw_lazylib", "MagicLib");
    /** The stand-in has no display; these are the screen sizes it reports. */
    private static final float SCREEN_WIDTH = 1920f, SCREEN_HEIGHT = 1080f;
    public static final int MAX_SHIPS_IN_FLEET = 30;

    private final File modDir;
    private final Set<String> enabledMods = new HashSet<>();
    private JSONObject strings;
    private JSONObject settingsJson;
    /** Specs the launcher or a test puts in; none by default. The level-up plugin is also the host plugin "officerLevelUp". */
    public OfficerLevelupPlugin levelupPlugin = new LevelupPlugin();
    public final Map<String, PersonMissionSpec> missionSpecs = new LinkedHashMap<>();
    public final Map<String, SkillSpecAPI> skillSpecs = new LinkedHashMap<>();
    public final Map<String, FighterWingSpecAPI> wingSpecs = new LinkedHashMap<>();
    public final Map<String, HullModSpecAPI> hullModSpecs = new LinkedHashMap<>();
    public final Map<String, SpecialItemSpec> specialItemSpecs = new LinkedHashMap<>();
    /** Weapon and projectile specs, each read from its file on the first look-up. */
    public final Map<String, WeaponSpec> weaponSpecs = new LinkedHashMap<>();
    public final Map<String, ProjectileSpec> projectileSpecs = new LinkedHashMap<>();
    /** No ship or variant files: the variant ids getAllVariantIds lists and each hull's size (else a cruiser) are put in here. */
    public final List<String> variantIds = new ArrayList<>();
    public final Map<String, ShipAPI.HullSize> hullSizes = new LinkedHashMap<>();

    public Settings(File modDir) {
        this.modDir = modDir;
        enabledMods.addAll(STANDIN_MODS);
    }

    /** The folder named by the system property standin.modDir, else the working folder. */
    public static File defaultModDir() {
        return new File(System.getProperty("standin.modDir", "."));
    }

    public File getModDir() {
        return modDir;
    }

    public Set<String> getEnabledMods() {
        return enabledMods;
    }

    @Override
    public String loadText(String path) throws IOException {
        // Only the mod folder is read here, while the game looks the path up among the enabled
        // mods and its own core data.
        return new String(Files.readAllBytes(new File(modDir, path).toPath()), StandardCharsets.UTF_8);
    }

    @Override
    public JSONObject loadJSON(String path) throws IOException, JSONException {
        return new JSONObject(loadText(path));
    }

    /** Each row of the CSV becomes a JSONObject of its columns; blank rows and rows starting with # are left out. */
    @Override
    public JSONArray getMergedSpreadsheetDataForMod(String idColumn, String path, String modId) throws IOException, JSONException {
        // idColumn and modId are ignored and only this mod's file is read here, while the game
        // merges the rows of every mod's copy of the file by the id column.
        List<List<String>> rows = parseCsv(loadText(path));
        JSONArray result = new JSONArray();
        if (rows.isEmpty()) return result;
        List<String> header = rows.get(0);
        for (List<String> row : rows.subList(1, rows.size())) {
            if (row.isEmpty() || String.join("", row).trim().isEmpty() || row.get(0).startsWith("#")) continue;
            JSONObject object = new JSONObject();
            for (int i = 0; i < header.size(); i++) {
                object.put(header.get(i), i < row.size() ? row.get(i) : "");
            }
            result.put(object);
        }
        return result;
    }

    static List<List<String>> parseCsv(String text) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    cell.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\n') {
                row.add(cell.toString());
                cell.setLength(0);
                rows.add(row);
                row = new ArrayList<>();
            } else if (c != '\r') {
                cell.append(c);
            }
        }
        if (cell.length() > 0 || !row.isEmpty()) {
            row.add(cell.toString());
            rows.add(row);
        }
        return rows;
    }

    /** Reads data/strings/strings.json; a missing category or key throws, as the host does. */
    @Override
    public String getString(String category, String id) {
        try {
            if (strings == null) strings = loadJSON("data/strings/strings.json");
            return strings.getJSONObject(category).getString(id);
        } catch (IOException | JSONException e) {
            throw new RuntimeException("No string " + category + "/" + id, e);
        }
    }

    @Override
    public ModManagerAPI getModManager() {
        // The mods that STANDIN_MODS lists count as enabled here, while the game's mod manager
        // reports the mods the player has enabled.
        return enabledMods::contains;
    }

    /** Named by its row in data/campaign/commodities.csv; an id without a row is named by itself. */
    @Override
    public CommoditySpecAPI getCommoditySpec(String commodityId) {
        JSONObject row = Market.row("data/campaign/commodities.csv", commodityId);
        String name = row == null ? commodityId : row.optString("name");
        return () -> name;
    }

    @Override
    public boolean isDevMode() {
        // Always false here, while the game returns true when dev mode is turned on in its
        // settings.
        return false;
    }

    /** The host's own images the mod names (category/id or path): the host holds them, the mod folder does not. */
    public static final Set<String> HOST_SPRITES = Set.of("ui/bpOverlayShip", "ui/scanline21", "misc/nebula_particles",
            "illustrations/jump_point_normal", "graphics/backgrounds/hyperspace_bg_cool.jpg", "graphics/planets/atmosphere.png",
            "graphics/planets/atmosphere2.png", "graphics/planets/aurorae.png", "graphics/fx/hit_glow.png",
            "graphics/icons/hullsys/burn_drive.png", "graphics/icons/hullsys/emp_emitter.png", "graphics/icons/hullsys/high_energy_focus.png",
            "graphics/icons/hullsys/targeting_feed.png", "graphics/icons/reports/production24.png");

    /** An image file of the mod folder, one the host holds, a hull's (hulls are made from ids) or the sprite of a weapon spec the host loaded. */
    public boolean hasImage(String path) {
        return path != null && (new File(modDir, path).isFile() || HOST_SPRITES.contains(path) || path.startsWith("graphics/ships/")
                || weaponSpecs.values().stream().anyMatch(spec -> path.equals(spec.getTurretSpriteName())));
    }

    /** A path with no image fails, as on the host. */
    @Override
    public SpriteAPI getSprite(String path) {
        if (!hasImage(path)) throw new RuntimeException("No sprite " + path);
        return new Sprite(path);
    }

    /** A name settings.json's "graphics" does not list fails, as on the host. */
    @Override
    public SpriteAPI getSprite(String category, String id) {
        String name = getSpriteName(category, id);
        if (name == null) throw new RuntimeException("No sprite " + category + "/" + id);
        return new Sprite(name);
    }

    /** A missing name gives an empty sprite if asked for, else null. */
    @Override
    public SpriteAPI getSprite(String category, String id, boolean emptySpriteIfMissing) {
        String name = getSpriteName(category, id);
        return name != null ? new Sprite(name) : emptySpriteIfMissing ? new Sprite("") : null;
    }

    /** The path settings.json's "graphics" gives the category and id; the host's own are named category/id; else null. */
    @Override
    public String getSpriteName(String category, String id) {
        if (HOST_SPRITES.contains(category + "/" + id)) return category + "/" + id;
        try {
            JSONObject graphics = settingsJson().optJSONObject("graphics");
            JSONObject names = graphics == null ? null : graphics.optJSONObject(category);
            return names == null ? null : names.optString(id, null);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    @Override
    public HullModSpecAPI getHullModSpec(String modId) {
        if (hullModSpecs.isEmpty()) {
            try {
                JSONArray rows = getMergedSpreadsheetDataForMod("id", "data/hullmods/hull_mods.csv", "approlight");
                for (int i = 0; i < rows.length(); i++) {
                    hullModSpecs.put(rows.getJSONObject(i).optString("id"), new HullModSpec(rows.getJSONObject(i)));
                }
            } catch (IOException | JSONException | ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return hullModSpecs.get(modId);
    }

    @Override
    public ShipHullSpecAPI getHullSpec(String hullId) {
        // A new spec is built on every call here, while the game hands out the one spec it loaded
        // for the hull, shared by every caller.
        HullSpec spec = new HullSpec(hullId);
        spec.hullSize = hullSizes.getOrDefault(hullId, spec.hullSize);
        return spec;
    }

    @Override
    public WeaponSpecAPI getWeaponSpec(String weaponId) {
        WeaponSpec spec = weaponSpecs.get(weaponId);
        if (spec == null) weaponSpecs.put(weaponId, spec = new WeaponSpec(weaponId));
        return spec;
    }

    public ProjectileSpec getProjectileSpec(String projectileId) {
        return projectileSpecs.computeIfAbsent(projectileId, ProjectileSpec::new);
    }

    @Override
    public AbilitySpecAPI getAbilitySpec(String abilityId) {
        return () -> abilityId;
    }

    @Override
    public FactionAPI createBaseFaction(String factionId) {
        return new Faction(factionId);
    }

    @Override
    public List<String> getAllVariantIds() {
        return variantIds;
    }

    /** The default key of the one control the mod asks for (venting). */
    @Override
    public String getControlStringForEnumName(String name) {
        // Any other name comes back unchanged here, while the game gives the key the player has
        // bound to that control.
        return name.equals("SHIP_VENT_FLUX") ? "V" : name;
    }

    @Override
    public float getScreenWidth() {
        // A fixed value here, while the game reports the size of its actual window.
        return SCREEN_WIDTH;
    }

    @Override
    public float getScreenHeight() {
        return SCREEN_HEIGHT;
    }

    @Override
    public float getScreenWidthPixels() {
        return SCREEN_WIDTH;
    }

    @Override
    public float getScreenHeightPixels() {
        return SCREEN_HEIGHT;
    }

    /** data/config/settings.json, read once. */
    JSONObject settingsJson() throws IOException, JSONException {
        if (settingsJson == null) settingsJson = loadJSON("data/config/settings.json");
        return settingsJson;
    }

    /** Reads the key from data/config/settings.json; 0 when it is not there. */
    @Override
    public float getFloat(String key) {
        try {
            return (float) settingsJson().optDouble(key, 0);
        } catch (IOException | JSONException e) {
            return 0f;
        }
    }

    /** Creates the class named under "plugins" in data/config/settings.json; else the host's own, or null. */
    @Override
    public Object getPlugin(String id) {
        try {
            JSONObject plugins = settingsJson().optJSONObject("plugins");
            String className = plugins == null ? null : plugins.optString(id, null);
            if (className == null && "officerLevelUp".equals(id)) return levelupPlugin;
            return className == null ? null : Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Can't create plugin " + id, e);
        }
    }

    @Override
    public OfficerLevelupPlugin getLevelupPlugin() {
        return levelupPlugin;
    }

    @Override
    public int getMaxShipsInFleet() {
        // A fixed value here, while the game takes it from its settings, where it can be changed.
        return MAX_SHIPS_IN_FLEET;
    }

    /** A row of data/campaign/person_missions.csv creates its plugin class, read on the first look-up. */
    @Override
    public PersonMissionSpec getMissionSpec(String missionId) {
        if (missionSpecs.isEmpty()) {
            try {
                JSONArray rows = getMergedSpreadsheetDataForMod("id", "data/campaign/person_missions.csv", "ApproLight");
                for (int i = 0; i < rows.length(); i++) {
                    String plugin = rows.getJSONObject(i).optString("plugin");
                    missionSpecs.put(rows.getJSONObject(i).optString("id"), () -> {
                        try {
                            return (HubMission) Class.forName(plugin).getDeclaredConstructor().newInstance();
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e);
                        }
                    });
                }
            } catch (IOException | JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return missionSpecs.get(missionId);
    }

    /** The rows of data/campaign/special_items.csv, read on the first look-up; not a member the mod calls. */
    public SpecialItemSpec getSpecialItemSpec(String itemId) {
        if (specialItemSpecs.isEmpty()) {
            try {
                JSONArray rows = getMergedSpreadsheetDataForMod("id", "data/campaign/special_items.csv", "ApproLight");
                for (int i = 0; i < rows.length(); i++) specialItemSpecs.put(rows.getJSONObject(i).optString("id"), new SpecialItemSpec(rows.getJSONObject(i)));
            } catch (IOException | JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return specialItemSpecs.get(itemId);
    }

    @Override
    public SkillSpecAPI getSkillSpec(String skillId) {
        return skillSpecs.get(skillId);
    }

    @Override
    public List<String> getSortedSkillIds() {
        return new ArrayList<>(skillSpecs.keySet());
    }

    /** Made from its id, as hulls are. */
    @Override
    public FighterWingSpecAPI getFighterWingSpec(String wingId) {
        return wingSpecs.computeIfAbsent(wingId, WingSpec::new);
    }

    @Override
    public String getRoman(int number) {
        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] numerals = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder roman = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            for (; number >= values[i]; number -= values[i]) roman.append(numerals[i]);
        }
        return roman.toString();
    }

    /** No display: textures are not loaded. */
    @Override
    public void loadTexture(String path) {
    }
}
