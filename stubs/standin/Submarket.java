// Stand-in for the game engine's submarket: its id, market, cargo and the plugin made from data/campaign/submarkets.csv.
package standin;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.api.impl.campaign.submarkets.MilitarySubmarketPlugin;

public class Submarket implements SubmarketAPI {
    public final String id;
    public final MarketAPI market;
    public final Cargo cargo = new Cargo();
    public MilitarySubmarketPlugin plugin;

    public Submarket(String id, MarketAPI market) {
        this.id = id;
        this.market = market;
        cargo.mothballedShips = new Fleet(id + "_ships", null);
    }

    @Override public CargoAPI getCargo() { return cargo; }
    @Override public FactionAPI getFaction() { return market.getFaction(); }
    @Override public MarketAPI getMarket() { return market; }
    /**
     * Gives the id, while the game gives the submarket's display name.
     */
    @Override public String getNameOneLine() { return id; }
}
