// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public interface SettingsAPI {
    String getString(String category, String id);

    JSONArray getMergedSpreadsheetDataForMod(String idColumn, String path, String modId) throws IOException, JSONException;

    JSONObject loadJSON(String path) throws IOException, JSONException;

    String loadText(String path) throws IOException;

    ModManagerAPI getModManager();

    CommoditySpecAPI getCommoditySpec(String commodityId);

    boolean isDevMode();
}
