// Stand-in for the game engine's terrain entity: holds and advances the plugin made from data/config/terrain.json.
package standin;

import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;
import com.fs.starfarer.api.impl.campaign.terrain.HyperspaceTerrainPlugin;

public class Terrain extends Entity implements CampaignTerrainAPI {
    public final CampaignTerrainPlugin plugin;

    public Terrain(String type, CampaignTerrainPlugin plugin) {
        super(type, type, type, null);
        this.plugin = plugin;
    }

    @Override public CampaignTerrainPlugin getPlugin() { return plugin; }

    @Override
    public void advance(float amount) {
        super.advance(amount);
        // Only hyperspace plugins are advanced here, while the game advances every terrain's
        // plugin.
        if (plugin instanceof HyperspaceTerrainPlugin clouds) clouds.advance(amount);
    }
}
