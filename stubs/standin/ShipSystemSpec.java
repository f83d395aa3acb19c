// Stand-in for the game engine's ship system spec: data/shipsystems/<id>.system read as JSON.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.loading.ShipSystemSpecAPI;
import org.json.JSONObject;

public class ShipSystemSpec implements ShipSystemSpecAPI {
    public final String id, statsScript, aiScript;
    public final JSONObject json;
    public final float in, active, out, cooldown;
    public final int maxUses;

    public ShipSystemSpec(String id) {
        this.id = id;
        try {
            json = Global.getSettings().loadJSON("data/shipsystems/" + id + ".system");
        } catch (Exception e) {
            throw new RuntimeException("No ship system " + id, e);
        }
        statsScript = json.optString("statsScript", null);
        aiScript = json.optString("aiScript", null);
        in = (float) json.optDouble("in", 0);
        active = (float) json.optDouble("active", 0);
        out = (float) json.optDouble("out", 0);
        cooldown = (float) json.optDouble("cooldown", 0);
        maxUses = json.optInt("maxUses", Integer.MAX_VALUE);
    }

    /**
     * The path is built from the id here, while the game takes the icon named in the system's row
     * of ship_systems.csv.
     */
    @Override public String getIconSpriteName() { return "graphics/icons/" + id + ".png"; }
    @Override public JSONObject getSpecJson() { return json; }
}
