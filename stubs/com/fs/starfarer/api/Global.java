// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import org.apache.log4j.Logger;

/** The getters return what the launcher or a test set. */
public class Global {
    private static SettingsAPI settings;
    private static SectorAPI sector;
    private static CombatEngineAPI combatEngine;

    public static SettingsAPI getSettings() {
        return settings;
    }

    public static void setSettings(SettingsAPI settings) {
        Global.settings = settings;
    }

    public static SectorAPI getSector() {
        return sector;
    }

    public static void setSector(SectorAPI sector) {
        Global.sector = sector;
    }

    public static CombatEngineAPI getCombatEngine() {
        return combatEngine;
    }

    public static void setCombatEngine(CombatEngineAPI combatEngine) {
        Global.combatEngine = combatEngine;
    }

    public static Logger getLogger(Class<?> type) {
        return Logger.getLogger(type);
    }
}
