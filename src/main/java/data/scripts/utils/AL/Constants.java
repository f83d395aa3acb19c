/*
 * Shared constants: the mod and faction ids, item ids, a palette of named colors and I18nUtils
 * sections. Colors named TRANSPARENT carry an alpha below 255, while the SOLID ones are opaque;
 * alpha is left at 255 or given as 255 outright. Each I18nSection wraps one named section, so text
 * lookups through the same constant always address the same section. All fields are static final
 * and built once when the class loads.
 */
package data.scripts.utils.AL;

import data.scripts.utils.AL.string.I18nUtils;

import java.awt.Color;

/**
 * Holds only static final fields and is never meant to carry state.
 */
public final class Constants {
    /**
     * Other code compares or looks up against these exact strings, so changing one changes every
     * lookup that uses it.
     */
    public static final String MOD_ID = "ApproLight";
    public static final String FACTION_AL = "approlight";
    public static final String FACTION_IL = "immortallight";
    public static final String FACTION_BC = "bladeofconviction";
    
    //==============Campaign Items==============
    public static final String PRIME_BP_ID = "AL_prime_bp";
    /**
     * Item ids for special items; they must match the ids the game data defines for these items,
     * or lookups find nothing.
     */
    public static final String ITEM_PRIME_CORE = "AL_primecore";
    public static final String ITEM_PRIME_MATERIAL = "AL_primematerial";
    public static final String ITEM_PRIME_PERIPHERAL = "AL_primeperipheral";
    public static final String ITEM_CONTAMINATED_WRECK = "AL_contaminated_wreck";
    //===========================================
    
    // Color
    public static final Color
            SOLID_GRAY_0 = new Color(152, 152, 152),
            
            TRANSPARENT_CYAN_0 = new Color(0, 200, 255, 100),
            TRANSPARENT_CYAN_1 = new Color(155, 255, 255, 125),
            
            SOLID_SLATE_BLUE_0 = new Color(131, 152, 255),
            SOLID_BLUE_0 = new Color(50, 50, 255),
            SOLID_CYAN_0 = new Color(0, 200, 255, 255),
            SOLID_LIGHT_BLUE_0 = new Color(125, 180, 255, 255),
            SOLID_LIGHT_BLUE_1 = new Color(200, 200, 255, 255),
            SOLID_PURPLE_0 = new Color(100, 55, 255),
            SOLID_PURPLE_1 = new Color(120, 0, 255),
            SOLID_PURPLE_2 = new Color(150, 50, 255),
            SOLID_DARK_PURPLE_0 = new Color(55, 31, 143),
            
            SOLID_DARK_PINK_0 = new Color(255, 0, 180),
            SOLID_PINK_0 = new Color(255, 106, 207),
            SOLID_BRIGHT_LILAC = new Color(200, 80, 255),
            
            SOLID_RED_0 = new Color(255, 50, 50),
            SOLID_ORANGE_0 = new Color(255, 150, 50),
            SOLID_GOLDEN_0 = new Color(255, 196, 0);

    // I18n
    public static final I18nUtils.I18nSection
            agustin_i18n = new I18nUtils.I18nSection("Agustin"),
            hullMod_i18n = new I18nUtils.I18nSection("AL_hullmod"),
            intel_i18n = new I18nUtils.I18nSection("AL_intel"),
            item_i18n = new I18nUtils.I18nSection("AL_item"),
            skill_i18n = new I18nUtils.I18nSection("AL_skill"),
            fleet_i18n = new I18nUtils.I18nSection("AL_fleet"),
            sys_i18n = new I18nUtils.I18nSection("AL_system"),
            misc_i18n = new I18nUtils.I18nSection("AL_misc"),
            bar_i18n = new I18nUtils.I18nSection("AL_bar"),
            // Factions
            bc_i18n = new I18nUtils.I18nSection("AL_blade_of_conviction"),
            
            // Quests
            ds_i18n = new I18nUtils.I18nSection("AL_dynastySeeker");
}
