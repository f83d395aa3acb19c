// Stand-in for the game engine's sector: scripts, listeners, campaign plugins, persistent data and clock.
package standin;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Sector implements SectorAPI {
    public final List<EveryFrameScript> scripts = new ArrayList<>();
    public final List<EveryFrameScript> transientScripts = new ArrayList<>();
    public final List<CampaignEventListener> listeners = new ArrayList<>();
    public final List<CampaignEventListener> transientListeners = new ArrayList<>();
    public final List<CampaignPlugin> plugins = new ArrayList<>();
    public final Map<String, Object> persistentData = new LinkedHashMap<>();
    public final Clock clock = new Clock();

    /** Runs every script once for this frame, drops the done ones, then moves the clock. */
    public void advance(float amount) {
        for (List<EveryFrameScript> list : List.of(scripts, transientScripts)) {
            for (EveryFrameScript script : new ArrayList<>(list)) {
                if (!script.isDone()) script.advance(amount);
                if (script.isDone()) list.remove(script);
            }
        }
        clock.advance(amount);
    }

    public List<CampaignEventListener> getAllListeners() {
        List<CampaignEventListener> all = new ArrayList<>(listeners);
        all.addAll(transientListeners);
        return all;
    }

    @Override
    public void registerPlugin(CampaignPlugin plugin) {
        plugins.add(plugin);
    }

    @Override
    public boolean hasScript(Class<?> scriptClass) {
        for (EveryFrameScript script : scripts) {
            if (script.getClass() == scriptClass) return true;
        }
        for (EveryFrameScript script : transientScripts) {
            if (script.getClass() == scriptClass) return true;
        }
        return false;
    }

    @Override
    public void addScript(EveryFrameScript script) {
        scripts.add(script);
    }

    @Override
    public void addTransientScript(EveryFrameScript script) {
        transientScripts.add(script);
    }

    @Override
    public void removeScript(EveryFrameScript script) {
        scripts.remove(script);
    }

    @Override
    public void removeTransientScript(EveryFrameScript script) {
        transientScripts.remove(script);
    }

    @Override
    public void addListener(CampaignEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addTransientListener(CampaignEventListener listener) {
        transientListeners.add(listener);
    }

    @Override
    public ListenerManagerAPI getListenerManager() {
        return c -> {
            for (CampaignEventListener listener : getAllListeners()) {
                if (c.isInstance(listener)) return true;
            }
            return false;
        };
    }

    @Override
    public Map<String, Object> getPersistentData() {
        return persistentData;
    }

    @Override
    public Clock getClock() {
        return clock;
    }
}
