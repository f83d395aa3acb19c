// Stand-in for the game engine's hull mod spec: a row of data/hullmods/hull_mods.csv and the effect its script column names.
package standin;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HullModSpec implements HullModSpecAPI {
    public final String id, name, desc, sprite;
    public final Set<String> tags = new HashSet<>();
    public final BaseHullMod effect;

    /** Creates the effect from the script class and calls its init with this spec, as the host does once per id. */
    public HullModSpec(JSONObject row) throws ReflectiveOperationException {
        id = row.optString("id");
        // Only the id, name, desc, sprite, tags and script columns are read. The game's spec also
        // takes the costs and other columns of the row.
        name = row.optString("name");
        desc = row.optString("desc");
        sprite = row.optString("sprite");
        for (String tag : row.optString("tags").split(",")) {
            if (!tag.trim().isEmpty()) tags.add(tag.trim());
        }
        effect = (BaseHullMod) Class.forName(row.optString("script")).getDeclaredConstructor().newInstance();
        effect.init(this);
    }

    public BaseHullMod getEffect() {
        return effect;
    }

    /** The description as the host shows it: each %s filled in turn by the effect's getDescriptionParam for the hull size and ship. */
    public String getDescription(ShipAPI.HullSize size, ShipAPI ship) {
        List<Object> params = new ArrayList<>();
        for (int i = 0; i < desc.split("%s", -1).length - 1; i++) params.add(effect.getDescriptionParam(i, size, ship));
        return String.format(desc, params.toArray());
    }

    @Override public String getId() { return id; }
    @Override public String getDisplayName() { return name; }
    @Override public String getSpriteName() { return sprite; }
    @Override public boolean hasTag(String tag) { return tags.contains(tag); }
}
