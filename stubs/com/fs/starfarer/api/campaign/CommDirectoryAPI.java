// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.characters.PersonAPI;

public interface CommDirectoryAPI {
    String addPerson(PersonAPI person);

    void removePerson(PersonAPI person);
}
