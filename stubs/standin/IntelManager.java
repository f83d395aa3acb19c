// Stand-in for the game engine's intel manager: the intel added or queued, in order, until it has ended.
package standin;

import com.fs.starfarer.api.campaign.TextPanelAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.comm.IntelManagerAPI;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;

import java.util.ArrayList;
import java.util.List;

public class IntelManager implements IntelManagerAPI {
    public final List<IntelInfoPlugin> intel = new ArrayList<>();

    /** Drops the intel that has ended, as the host does as time passes. */
    public void advance() {
        intel.removeIf(plugin -> plugin instanceof BaseIntelPlugin && ((BaseIntelPlugin) plugin).isEnded());
    }

    @Override
    public void addIntel(IntelInfoPlugin plugin) {
        intel.add(plugin);
    }

    @Override
    public void addIntel(IntelInfoPlugin plugin, boolean forceNoMessage, TextPanelAPI textPanel) {
        // The message flag and text panel are ignored and no message is shown.
        intel.add(plugin);
    }

    @Override
    public void queueIntel(IntelInfoPlugin plugin) {
        // Added at once, unlike the game, which holds queued intel back and adds it later.
        intel.add(plugin);
    }

    @Override
    public IntelInfoPlugin getFirstIntel(Class<?> c) {
        for (IntelInfoPlugin plugin : intel) {
            if (c.isInstance(plugin)) return plugin;
        }
        return null;
    }

    @Override
    public int getIntelCount(Class<?> c, boolean includeEnded) {
        int count = 0;
        for (IntelInfoPlugin plugin : intel) {
            if (!c.isInstance(plugin)) continue;
            if (includeEnded || !(plugin instanceof BaseIntelPlugin) || !((BaseIntelPlugin) plugin).isEnded()) count++;
        }
        return count;
    }
}
