// Stand-in for the game engine's comm directory: the people listed in it.
package standin;

import com.fs.starfarer.api.campaign.CommDirectoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;

import java.util.ArrayList;
import java.util.List;

public class CommDirectory implements CommDirectoryAPI {
    public final List<PersonAPI> people = new ArrayList<>();

    @Override
    public String addPerson(PersonAPI person) {
        people.add(person);
        return person.getId();
    }

    @Override
    public void removePerson(PersonAPI person) {
        people.remove(person);
    }
}
