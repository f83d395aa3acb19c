// Stand-in for the game engine's bar: offers the events of the registered bar event creators at a market.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;
import com.fs.starfarer.api.impl.campaign.intel.bar.PortsideBarEvent;
import com.fs.starfarer.api.impl.campaign.intel.bar.events.BarEventManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Opening it asks each creator not timed out (after an accepted event, for the creator's accepted timeout) for an event and
 * adds the prompts of those shown at the market; choosing a prompt starts that event, which gets the later options.
 */
public class Bar implements InteractionDialogPlugin {
    public final List<PortsideBarEvent> shown = new ArrayList<>();
    public PortsideBarEvent active;
    private Dialog dialog;

    @Override
    public void init(InteractionDialogAPI dialog) {
        this.dialog = (Dialog) dialog;
        MarketAPI market = dialog.getInteractionTarget().getMarket();
        BarEventManager manager = BarEventManager.getInstance();
        for (BarEventManager.GenericBarEventCreator creator : manager.getCreators()) {
            if (manager.timeouts.getOrDefault(creator, 0f) > ((Sector) Global.getSector()).clock.getElapsedDays()) continue;
            PortsideBarEvent event = creator.createBarEvent();
            manager.eventCreators.put(event, creator);
            if (!event.shouldShowAtMarket(market)) continue;
            event.addPromptAndOption(dialog, getMemoryMap());
            shown.add(event);
        }
    }

    @Override
    public void optionSelected(String optionText, Object optionData) {
        if (optionData instanceof PortsideBarEvent) {
            active = (PortsideBarEvent) optionData;
            active.init(dialog, getMemoryMap());
        } else {
            active.optionSelected(optionText, optionData);
        }
    }

    @Override public void optionMousedOver(String optionText, Object optionData) {}
    @Override public void advance(float amount) {}
    @Override public void backFromEngagement(EngagementResultAPI battleResult) {}
    @Override public Object getContext() { return null; }
    @Override public Map<String, MemoryAPI> getMemoryMap() { return dialog.memoryMap; }
}
