// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign;

public class AICoreOfficerPluginImpl extends BaseAICoreOfficerPluginImpl {
    public static float ALPHA_MULT = 4f;
}
