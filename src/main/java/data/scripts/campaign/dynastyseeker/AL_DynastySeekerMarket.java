/*
 * Keeps one cargo, created on the first call to refresh() and emptied by each call.
 */
package data.scripts.campaign.dynastyseeker;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;

public class AL_DynastySeekerMarket {

    private CargoAPI marketCargo;//兼职管理所有物品

    public void refresh() {
        if (marketCargo == null) {
            marketCargo = Global.getFactory().createCargo(true);
        }
        marketCargo.clear();
    }

    public static int computeCoin(CargoAPI cargo) {
        return 0;
    }
}
