// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.AICoreOfficerPlugin;
import com.fs.starfarer.api.characters.PersonAPI;

import java.util.Random;

public class BaseAICoreOfficerPluginImpl implements AICoreOfficerPlugin {
    @Override
    public PersonAPI createPerson(String aiCoreId, String factionId, Random random) {
        return null;
    }
}
