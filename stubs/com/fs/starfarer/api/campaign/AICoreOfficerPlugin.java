// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.characters.PersonAPI;

import java.util.Random;

public interface AICoreOfficerPlugin {
    PersonAPI createPerson(String aiCoreId, String factionId, Random random);
}
