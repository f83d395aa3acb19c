// Stand-in for the game engine's listener manager: the listeners added to it and the sector's campaign listeners.
package standin;

import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;

import java.util.ArrayList;
import java.util.List;

public class ListenerManager implements ListenerManagerAPI {
    public final List<Object> listeners = new ArrayList<>();
    private final Sector sector;

    public ListenerManager(Sector sector) {
        this.sector = sector;
    }

    @Override
    public void addListener(Object listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean hasListenerOfClass(Class<?> c) {
        List<Object> all = new ArrayList<>(listeners);
        all.addAll(sector.getAllListeners());
        for (Object listener : all) {
            if (c.isInstance(listener)) return true;
        }
        return false;
    }
}
