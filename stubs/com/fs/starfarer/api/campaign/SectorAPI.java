// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;

import java.util.Map;

public interface SectorAPI {
    void registerPlugin(CampaignPlugin plugin);

    boolean hasScript(Class<?> scriptClass);

    void addScript(EveryFrameScript script);

    void addTransientScript(EveryFrameScript script);

    void removeScript(EveryFrameScript script);

    void removeTransientScript(EveryFrameScript script);

    void addListener(CampaignEventListener listener);

    void addTransientListener(CampaignEventListener listener);

    ListenerManagerAPI getListenerManager();

    Map<String, Object> getPersistentData();

    CampaignClockAPI getClock();
}
