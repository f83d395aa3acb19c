/*
 * A base mod plugin with helpers that add campaign plugins, every-frame scripts, campaign event
 * listeners and bar event creators to the current sector. Each "IfNeeded" helper first checks
 * whether one of the given class is already present, which keeps repeated calls from adding
 * duplicates. It then builds the instance by reflection with newInstance, so the class needs an
 * accessible no-argument constructor. Reflection failures are rethrown as RuntimeException.
 */
package data.scripts.utils.AL.advanced;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.impl.campaign.intel.bar.events.BarEventManager;

public abstract class MyBaseModPlugin extends BaseModPlugin {

    protected void registerCampaignPlugin(final CampaignPlugin plugin) {
        // No presence check is made here, unlike the other helpers.
        Global.getSector().registerPlugin(plugin);
    }

    protected void addEveryFrameScriptIfNeeded(Class<? extends EveryFrameScript> script, boolean isTransient) {
        try {
            // The check is by class, so any existing script of that class stops another from being
            // added. Transient scripts are not kept in the save.
            if (!Global.getSector().hasScript(script)) {
                if (isTransient) Global.getSector().addTransientScript(script.newInstance());
                else Global.getSector().addScript(script.newInstance());
            }
        } catch (IllegalAccessException | InstantiationException e) {
            // The checked reflection exceptions are wrapped, so a class without a usable
            // constructor fails loudly.
            throw new RuntimeException(e);
        }
    }

    /**
     * 如果没有监听器则添加
     */
    protected void addCampaignEventListenerIfNeeded(Class<? extends CampaignEventListener> listener, boolean isTransient) {
        try {
            if (!Global.getSector().getListenerManager().hasListenerOfClass(listener)) {
                if (isTransient) Global.getSector().addTransientListener(listener.newInstance());
                else Global.getSector().addListener(listener.newInstance());
            }
        } catch (IllegalAccessException | InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    protected void addBarEventIfNeeded(final BarEventManager eventManger, final Class<? extends BarEventManager.GenericBarEventCreator> event) {
        try {
            // Works on the manager passed in and checks by creator class before adding a fresh
            // instance.
            if (!eventManger.hasEventCreator(event)) {
                eventManger.addEventCreator(event.newInstance());
            }
        } catch (IllegalAccessException | InstantiationException e) {
            throw new RuntimeException(e);
        }
    }
}
