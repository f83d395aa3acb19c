// Stand-in for the game engine's settings: reads the mod's own files from the mod folder.
package standin;

import com.fs.starfarer.api.ModManagerAPI;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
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
import java.util.List;
import java.util.Set;

public class Settings implements SettingsAPI {
    /** Libraries whose stand-ins do their work here; GraphicsLib's shaders need a display, so it is not one. */
    public static final List<String> STANDIN_MODS = Arrays.asList("lw_lazylib", "MagicLib");

    private final File modDir;
    private final Set<String> enabledMods = new HashSet<>();
    private JSONObject strings;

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
        return new String(Files.readAllBytes(new File(modDir, path).toPath()), StandardCharsets.UTF_8);
    }

    @Override
    public JSONObject loadJSON(String path) throws IOException, JSONException {
        return new JSONObject(loadText(path));
    }

    /** Each row of the CSV becomes a JSONObject of its columns; blank rows and rows starting with # are left out. */
    @Override
    public JSONArray getMergedSpreadsheetDataForMod(String idColumn, String path, String modId) throws IOException, JSONException {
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
        return enabledMods::contains;
    }

    @Override
    public CommoditySpecAPI getCommoditySpec(String commodityId) {
        return () -> commodityId;
    }

    @Override
    public boolean isDevMode() {
        return false;
    }
}
