// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.ids;

public class Skills {
    public static final String HELMSMANSHIP = "helmsmanship";
    public static final String TARGET_ANALYSIS = "target_analysis";
    public static final String IMPACT_MITIGATION = "impact_mitigation";
    public static final String GUNNERY_IMPLANTS = "gunnery_implants";
    public static final String DAMAGE_CONTROL = "damage_control";
    public static final String POINT_DEFENSE = "point_defense";
    public static final String SYSTEMS_EXPERTISE = "systems_expertise";
    public static final String ENERGY_WEAPON_MASTERY = "energy_weapon_mastery";
}
