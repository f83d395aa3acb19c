// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.intel.bar.events;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.impl.campaign.intel.bar.PortsideBarEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the bar event creators in the sector's persistent data, which creator made each event offered, and until which day
 * (of the stand-in clock) a creator whose event was accepted (interacted with) is timed out.
 */
public class BarEventManager {
    public static final String KEY = "$core_barEventManager";

    public interface GenericBarEventCreator {
        PortsideBarEvent createBarEvent();

        float getBarEventAcceptedTimeoutDuration();
    }

    protected final List<GenericBarEventCreator> creators = new ArrayList<>();
    protected final List<PortsideBarEvent> interactedWith = new ArrayList<>();
    public final Map<PortsideBarEvent, GenericBarEventCreator> eventCreators = new HashMap<>();
    public final Map<GenericBarEventCreator, Float> timeouts = new HashMap<>();

    public static BarEventManager getInstance() {
        Object manager = Global.getSector().getPersistentData().get(KEY);
        if (manager == null) {
            manager = new BarEventManager();
            Global.getSector().getPersistentData().put(KEY, manager);
        }
        return (BarEventManager) manager;
    }

    public void addEventCreator(GenericBarEventCreator creator) {
        creators.add(creator);
    }

    public boolean hasEventCreator(Class<?> c) {
        for (GenericBarEventCreator creator : creators) {
            if (creator.getClass() == c) return true;
        }
        return false;
    }

    public void notifyWasInteractedWith(PortsideBarEvent event) {
        interactedWith.add(event);
        GenericBarEventCreator creator = eventCreators.get(event);
        if (creator != null) timeouts.put(creator, ((standin.Clock) Global.getSector().getClock()).getElapsedDays() + creator.getBarEventAcceptedTimeoutDuration());
    }

    public List<GenericBarEventCreator> getCreators() {
        return creators;
    }
}
