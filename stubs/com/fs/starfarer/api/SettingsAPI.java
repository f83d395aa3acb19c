// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.characters.SkillSpecAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.AbilitySpecAPI;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.loading.PersonMissionSpec;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.plugins.OfficerLevelupPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

public interface SettingsAPI {
    String getString(String category, String id);

    JSONArray getMergedSpreadsheetDataForMod(String idColumn, String path, String modId) throws IOException, JSONException;

    JSONObject loadJSON(String path) throws IOException, JSONException;

    String loadText(String path) throws IOException;

    ModManagerAPI getModManager();

    CommoditySpecAPI getCommoditySpec(String commodityId);

    boolean isDevMode();

    SpriteAPI getSprite(String path);

    SpriteAPI getSprite(String category, String id);

    SpriteAPI getSprite(String category, String id, boolean emptySpriteIfMissing);

    String getSpriteName(String category, String id);

    HullModSpecAPI getHullModSpec(String modId);

    ShipHullSpecAPI getHullSpec(String hullId);

    WeaponSpecAPI getWeaponSpec(String weaponId);

    AbilitySpecAPI getAbilitySpec(String abilityId);

    FactionAPI createBaseFaction(String factionId);

    List<String> getAllVariantIds();

    String getControlStringForEnumName(String name);

    float getScreenWidth();

    float getScreenHeight();

    float getScreenWidthPixels();

    float getScreenHeightPixels();

    float getFloat(String key);

    OfficerLevelupPlugin getLevelupPlugin();

    int getMaxShipsInFleet();

    PersonMissionSpec getMissionSpec(String missionId);

    Object getPlugin(String id);

    String getRoman(int number);

    SkillSpecAPI getSkillSpec(String skillId);

    List<String> getSortedSkillIds();

    FighterWingSpecAPI getFighterWingSpec(String wingId);

    void loadTexture(String path) throws IOException;
}
