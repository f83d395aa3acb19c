// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign.comm;

import com.fs.starfarer.api.campaign.TextPanelAPI;

public interface IntelManagerAPI {
    void addIntel(IntelInfoPlugin intel);

    void addIntel(IntelInfoPlugin intel, boolean forceNoMessage, TextPanelAPI textPanel);

    void queueIntel(IntelInfoPlugin intel);

    IntelInfoPlugin getFirstIntel(Class<?> c);

    int getIntelCount(Class<?> c, boolean includeEnded);
}
