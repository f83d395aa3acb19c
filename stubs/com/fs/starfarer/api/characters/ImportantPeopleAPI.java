// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.characters;

public interface ImportantPeopleAPI {
    interface PersonDataAPI {
        PersonAPI getPerson();
    }

    void addPerson(PersonAPI person);

    void checkOutPerson(PersonAPI person, String reason);

    void returnPerson(PersonAPI person, String reason);

    boolean isCheckedOutForAnything(PersonAPI person);

    boolean containsPerson(PersonAPI person);

    PersonDataAPI getData(String id);

    PersonAPI getPerson(String id);
}
