// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.loading;

public interface HullModSpecAPI {
    String getId();

    String getDisplayName();

    String getSpriteName();

    boolean hasTag(String tag);
}
