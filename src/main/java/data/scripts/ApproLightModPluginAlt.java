package data.scripts;

import data.scripts.utils.AL.ModConfig;
import data.scripts.utils.AL.advanced.MyBaseModPlugin;

public class ApproLightModPluginAlt extends MyBaseModPlugin {

    @Override
    public void onApplicationLoad() throws Exception {
        ModConfig.load();
    }
}
