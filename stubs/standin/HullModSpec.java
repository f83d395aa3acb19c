// Stand-in for the game engine's hull mod spec: a row of data/hullmods/hull_mods.csv and the effect its script column names.
package standin;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HullModSpec implements HullModSpecAPI {
    public final String id, name;
    public final Set<String> tags = new HashSet<>();
    public final BaseHullMod effect;

    /** Creates the effect from the script class and calls its init with this spec, as the host does once per id. */
    public HullModSpec(JSONObject row) throws ReflectiveOperationException {
        id = row.optString("id");
        name = row.optString("name");
        for (String tag : row.optString("tags").split(",")) {
            if (!tag.trim().isEmpty()) tags.add(tag.trim());
        }
        effect = (BaseHullMod) Class.forName(row.optString("script")).getDeclaredConstructor().newInstance();
        effect.init(this);
    }

    public BaseHullMod getEffect() {
        return effect;
    }

    @Override public String getId() { return id; }
    @Override public String getDisplayName() { return name; }
    @Override public String getSpriteName() { return ""; }
    @Override public boolean hasTag(String tag) { return tags.contains(tag); }
}
