// Stand-in for the game engine's dialog visual panel: keeps the person shown, draws nothing.
package standin;

import com.fs.starfarer.api.InteractionDialogImageVisual;
import com.fs.starfarer.api.campaign.VisualPanelAPI;
import com.fs.starfarer.api.characters.PersonAPI;

public class VisualPanel implements VisualPanelAPI {
    public PersonAPI person;

    @Override public void showImagePortion(String category, String id, float x, float y, float w, float h, float xOffset, float yOffset) {}
    @Override public void showImageVisual(InteractionDialogImageVisual visual) {}
    @Override public void showPersonInfo(PersonAPI person) { this.person = person; }
    @Override public void showPersonInfo(PersonAPI person, boolean minimalMode) { this.person = person; }
}
