// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign.listeners;

public interface ListenerManagerAPI {
    boolean hasListenerOfClass(Class<?> c);

    void addListener(Object listener);

    void removeListener(Object listener);
}
