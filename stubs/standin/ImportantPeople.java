// Stand-in for the game engine's important people: the people added, by id, and who is checked out.
package standin;

import com.fs.starfarer.api.characters.ImportantPeopleAPI;
import com.fs.starfarer.api.characters.PersonAPI;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ImportantPeople implements ImportantPeopleAPI {
    public final Map<String, PersonDataAPI> people = new LinkedHashMap<>();
    public final Set<PersonAPI> checkedOut = new HashSet<>();

    @Override public void addPerson(PersonAPI person) { people.put(person.getId(), () -> person); }
    /**
     * The reason is ignored, so one returnPerson clears the person whatever they were checked out
     * for, unlike the game, which tracks each reason.
     */
    @Override public void checkOutPerson(PersonAPI person, String reason) { checkedOut.add(person); }
    @Override public void returnPerson(PersonAPI person, String reason) { checkedOut.remove(person); }
    @Override public boolean isCheckedOutForAnything(PersonAPI person) { return checkedOut.contains(person); }
    @Override public boolean containsPerson(PersonAPI person) { return people.containsKey(person.getId()); }
    @Override public PersonDataAPI getData(String id) { return people.get(id); }
    @Override public PersonAPI getPerson(String id) { return people.containsKey(id) ? people.get(id).getPerson() : null; }
}
