// Stand-in for the game engine's economy: the markets added to it.
package standin;

import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import java.util.ArrayList;
import java.util.List;

public class Economy implements EconomyAPI {
    public final List<MarketAPI> markets = new ArrayList<>();

    @Override
    public void addMarket(MarketAPI market, boolean withJunkAndChatter) {
        // Ignores the flag; the game adds junk and chatter if set.
        markets.add(market);
    }

    public void advance(float amount) {
        for (MarketAPI market : markets) if (market instanceof Market m) m.advance(amount);
    }

    @Override
    public List<MarketAPI> getMarketsCopy() {
        return new ArrayList<>(markets);
    }
}
