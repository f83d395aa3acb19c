// Stand-in for the game engine's campaign UI: the messages shown, kept as text; dialogs are confirmed at once.
package standin;

import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.MessageDisplayAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.comm.CommMessageAPI.MessageClickAction;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class CampaignUI implements CampaignUIAPI, MessageDisplayAPI {
    public final List<Object> messages = new ArrayList<>();

    @Override public void addMessage(IntelInfoPlugin intel) { messages.add(intel); }
    @Override public void addMessage(IntelInfoPlugin intel, MessageClickAction action) { messages.add(intel); }
    @Override public void addMessage(String text, Color color) { messages.add(text); }
    @Override public void addMessage(String text, Color color, String highlight, Color highlightColor) { messages.add(text); }
    @Override public void addMessage(String text) { messages.add(text); }
    @Override public MessageDisplayAPI getMessageDisplay() { return this; }
    @Override public boolean isShowingDialog() { return false; }

    @Override
    public boolean showConfirmDialog(String message, String ok, String cancel, Script onOk, Script onCancel) {
        messages.add(message);
        if (onOk != null) onOk.run();
        return true;
    }
}
