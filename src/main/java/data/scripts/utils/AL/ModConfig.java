/*
 * Keeps the mod's runtime options in static fields. load() first sets the companion-mod flags from
 * the mod manager, then reads the settings file, and the getters return the stored values
 * afterwards. Until load() runs, every getter returns its field's initial value, which is also the
 * fallback for any key missing from the file. checkShaderValidation is a separate OpenGL helper
 * that reports whether a shader program validates.
 */
package data.scripts.utils.AL;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.ModManagerAPI;
import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * The mod's settings and the installed mods it works with, loaded once on application load.
 */
public final class ModConfig {
    public static final String CONFIG_PATH = "data/config/approlight/AL_settings.json";
    public static final String NEXERELIN_ID = "nexerelin";
    public static final String DIABLE_ID = "diableavionics";
    public static final String PLUS_ID = "ApproLightPlus";
    public static final String SHADER_LIB_ID = "shaderLib";

    private static final Logger LOG = Global.getLogger(ModConfig.class);

    /**
     * All false until load() runs, which overwrites each of them.
     */
    private static boolean nexerelinExists = false;
    private static boolean diableExists = false;
    private static boolean plusExists = false;
    private static boolean shaderEnabled = false;
    /**
     * These initial values are the defaults: each optDouble below falls back to the field's
     * current value when its key is absent or not a number.
     */
    private static float IL_spawnMinInterval = 30f;
    private static float IL_spawnMaxInterval = 60f;
    private static float IL_spawnBaseShipCount = 10f;
    private static float IL_difficultyMultiplier = 1f;
    private static float BOCEncounterRate = 1f;

    public static void load() throws Exception {
        ModManagerAPI mods = Global.getSettings().getModManager();
        nexerelinExists = mods.isModEnabled(NEXERELIN_ID);
        diableExists = mods.isModEnabled(DIABLE_ID);
        plusExists = mods.isModEnabled(PLUS_ID);

        // If reading or parsing the file fails, the failure propagates out of load(). By then the
        // three mod flags are already set, but no setting has changed.
        JSONObject config = Global.getSettings().loadJSON(CONFIG_PATH);
        // Shaders need GraphicsLib as well as the user's toggle.
        shaderEnabled = mods.isModEnabled(SHADER_LIB_ID) && config.optBoolean("enableShader", true);
        // Because each key falls back to its field's current value, a second load() leaves absent
        // keys at whatever they last held.
        IL_spawnMinInterval = (float) config.optDouble("IL_spawnMinInterval", IL_spawnMinInterval);
        IL_spawnMaxInterval = (float) config.optDouble("IL_spawnMaxInterval", IL_spawnMaxInterval);
        IL_spawnBaseShipCount = (float) config.optDouble("IL_spawnBaseShipCount", IL_spawnBaseShipCount);
        IL_difficultyMultiplier = (float) config.optDouble("IL_difficultyMultiplier", IL_difficultyMultiplier);
        BOCEncounterRate = (float) config.optDouble("BOCEncounterRate", BOCEncounterRate);
    }

    public static boolean isNexerelinExists() {
        return nexerelinExists;
    }

    public static boolean isDiableExists() {
        return diableExists;
    }

    public static boolean isPlusExists() {
        return plusExists;
    }

    public static boolean isShaderEnabled() {
        return shaderEnabled;
    }

    /**
     * Validates a linked shader program; logs its info log and returns false when it fails.
     */
    public static boolean checkShaderValidation(int program) {
        // Validation is checked against the current GL state, so it needs a current context and an
        // already linked program id.
        GL20.glValidateProgram(program);
        if (GL20.glGetProgrami(program, GL20.GL_VALIDATE_STATUS) == GL11.GL_FALSE) {
            // The info log length query sizes the buffer for the log text that is written out.
            LOG.error(GL20.glGetProgramInfoLog(program, GL20.glGetProgrami(program, GL20.GL_INFO_LOG_LENGTH)));
            return false;
        }
        return true;
    }

    public static float getIL_spawnMinInterval() {
        return IL_spawnMinInterval;
    }

    public static float getIL_spawnMaxInterval() {
        return IL_spawnMaxInterval;
    }

    public static float getIL_spawnBaseShipCount() {
        return IL_spawnBaseShipCount;
    }

    public static float getIL_difficultyMultiplier() {
        return IL_difficultyMultiplier;
    }

    public static float getBOCEncounterRate() {
        return BOCEncounterRate;
    }
}
