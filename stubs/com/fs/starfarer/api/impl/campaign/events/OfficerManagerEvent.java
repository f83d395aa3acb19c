// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.impl.campaign.events;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.characters.PersonAPI;

import java.util.Random;

public class OfficerManagerEvent {
    /** A person of the faction at the level; the skill preference is not applied. */
    public static PersonAPI createOfficer(FactionAPI faction, int level, String skillPref, Random random) {
        PersonAPI person = Global.getFactory().createPerson();
        person.setFaction(faction.getId());
        // The real method also picks skills; this stub ignores skillPref and random.
        person.getStats().setLevel(level);
        return person;
    }
}
