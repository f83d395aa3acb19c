// Stand-in for the game engine's reports to the campaign listeners (the host tells them of what happens).
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;

import java.util.function.Consumer;

public final class Events {
    /** Gives the report to every listener of the sector. */
    public static void tell(Consumer<CampaignEventListener> report) {
        for (CampaignEventListener listener : ((Sector) Global.getSector()).getAllListeners()) report.accept(listener);
    }

    /** The player opens the market: its submarkets' plugins update their stock, then the listeners hear of it. */
    public static void openMarket(MarketAPI market) {
        for (SubmarketAPI submarket : ((Market) market).submarkets.values()) {
            if (((Submarket) submarket).plugin != null) ((Submarket) submarket).plugin.updateCargoPrePlayerInteraction();
        }
        tell(listener -> listener.reportPlayerOpenedMarket(market));
    }
}
