// Stand-in for the game engine's special item spec: a row of data/campaign/special_items.csv and the plugin its plugin column names.
package standin;

import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.SpecialItemSpecAPI;
import com.fs.starfarer.api.campaign.impl.items.BaseSpecialItemPlugin;
import org.json.JSONObject;

public class SpecialItemSpec implements SpecialItemSpecAPI {
    public final String id, name, iconName, plugin;
    public final float basePrice;

    public SpecialItemSpec(JSONObject row) {
        id = row.optString("id");
        name = row.optString("name");
        iconName = row.optString("icon");
        plugin = row.optString("plugin");
        basePrice = (float) row.optDouble("base_price", 0);
    }

    /** Creates the plugin class for a stack and inits it with the stack, as the host does for each stack. */
    public BaseSpecialItemPlugin createPlugin(CargoStackAPI stack) {
        try {
            BaseSpecialItemPlugin item = (BaseSpecialItemPlugin) Class.forName(plugin).getDeclaredConstructor().newInstance();
            item.init(stack);
            return item;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't create item plugin " + plugin, e);
        }
    }

    @Override public String getId() { return id; }
    @Override public String getName() { return name; }
    @Override public String getIconName() { return iconName; }
    @Override public float getBasePrice() { return basePrice; }
}
