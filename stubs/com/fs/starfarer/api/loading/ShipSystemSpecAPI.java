// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.loading;

import org.json.JSONObject;

public interface ShipSystemSpecAPI {
    String getIconSpriteName();

    JSONObject getSpecJson();
}
