// Stand-in for the game engine's campaign UI: the messages shown, kept as text; dialogs are confirmed at once.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.MessageDisplayAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.comm.CommMessageAPI.MessageClickAction;
import com.fs.starfarer.api.impl.campaign.intel.MessageIntel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class CampaignUI implements CampaignUIAPI, MessageDisplayAPI {
    public final List<Object> messages = new ArrayList<>();

    /** A message intel plays its sound when shown. */
    @Override
    public void addMessage(IntelInfoPlugin intel) {
        messages.add(intel);
        if (intel instanceof MessageIntel message && message.getSound() != null) Global.getSoundPlayer().playUISound(message.getSound(), 1f, 1f);
    }

    @Override public void addMessage(IntelInfoPlugin intel, MessageClickAction action) { addMessage(intel); }
    @Override public void addMessage(String text, Color color) { messages.add(text); }
    @Override public void addMessage(String text, Color color, String highlight, Color highlightColor) { messages.add(text); }
    @Override public void addMessage(String text) { messages.add(text); }
    @Override public MessageDisplayAPI getMessageDisplay() { return this; }
    /** Whether a dialog is open; a dialog sets it while it shows. */
    public boolean showingDialog;

    @Override public boolean isShowingDialog() { return showingDialog; }

    /**
     * No dialog appears and onOk runs at once while onCancel never does, unlike the game, which
     * waits for the player's choice.
     */
    @Override
    public boolean showConfirmDialog(String message, String ok, String cancel, Script onOk, Script onCancel) {
        messages.add(message);
        if (onOk != null) onOk.run();
        return true;
    }
}
