/*
 * Declares one market-opening method whose body takes no action.
 */
package data.scripts.campaign.unos;

import com.fs.starfarer.api.campaign.econ.MarketAPI;

public class AL_UnosManager {

    public void openMarket(MarketAPI api) {
    }
}
