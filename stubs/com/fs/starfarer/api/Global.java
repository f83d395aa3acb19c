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
    private static SoundPlayerAPI soundPlayer;
    private static FactoryAPI factory;
    private static GameState currentState;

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

    public static SoundPlayerAPI getSoundPlayer() {
        return soundPlayer;
    }

    public static void setSoundPlayer(SoundPlayerAPI soundPlayer) {
        Global.soundPlayer = soundPlayer;
    }

    public static FactoryAPI getFactory() {
        return factory;
    }

    public static void setFactory(FactoryAPI factory) {
        Global.factory = factory;
    }

    public static GameState getCurrentState() {
        return currentState;
    }

    public static void setCurrentState(GameState currentState) {
        Global.currentState = currentState;
    }

    public static Logger getLogger(Class<?> type) {
        return Logger.getLogger(type);
    }
}
