// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.CampaignPlugin.PickPriority;

/** A plugin offered with the priority it is offered at. */
public class PluginPick<T> {
    public T plugin;
    public PickPriority priority;

    public PluginPick(T plugin, PickPriority priority) {
        this.plugin = plugin;
        this.priority = priority;
    }
}
