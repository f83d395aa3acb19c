// Stand-in for the game engine's type, holding only what the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.comm.CommMessageAPI.MessageClickAction;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;

import java.awt.Color;

public interface CampaignUIAPI {
    void addMessage(IntelInfoPlugin intel);

    void addMessage(IntelInfoPlugin intel, MessageClickAction action);

    void addMessage(String text, Color color);

    MessageDisplayAPI getMessageDisplay();

    boolean isShowingDialog();

    boolean showConfirmDialog(String message, String ok, String cancel, Script onOk, Script onCancel);
}
